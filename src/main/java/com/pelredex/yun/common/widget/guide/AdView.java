/*
 * Contract for an ad item: an image drawable, set by id or string, and a link URL.
 */
package com.pelredex.yun.common.widget.guide;

public interface AdView {

	void setAdDrawable(String drawableId);

	void setAdDrawable(int drawableId);

	int getAdDrawableId();
	
	void setAdUrl(String adUrl);
	
	String getAdUrl();
}
