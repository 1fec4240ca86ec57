/*
 * Callback that reports a view change by the new view's index.
 */
package com.pelredex.yun.common.widget.guide;

public interface OnViewChangeListener {
	public void OnViewChange(int index);
}
