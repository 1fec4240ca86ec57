/*
 * Holds one list row: an icon resource, its text given either as a resource id or as a literal
 * string, and an optional action callback.
 */
package com.pelredex.yun.app.entry;

import com.pelredex.yun.app.listener.ListItemListener;

public class ListItemEntry {
	
	public Integer mDrawable;
	public Integer mTextId;
	public String mText;
	public ListItemListener mListener;
	
	
	/**
	 * Each constructor fills either mTextId or mText and leaves the other null, so readers must
	 * check both.
	 */
	public ListItemEntry(Integer drawable, Integer textId) {
		this.mDrawable = drawable;
		this.mTextId = textId;
	}
	public ListItemEntry(Integer drawable, String text) {
		this.mDrawable = drawable;
		this.mText = text;
	}
	
	
	public ListItemEntry(Integer drawable, Integer textId, ListItemListener listener) {
		this.mDrawable = drawable;
		this.mTextId = textId;
		this.mListener = listener;
	}
	public ListItemEntry(Integer drawable, String text, ListItemListener listener) {
		this.mDrawable = drawable;
		this.mText = text;
		this.mListener = listener;
	}


}
