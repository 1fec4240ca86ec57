/*
 * Base list adapter backed by mList: count, item lookup and id all come from the list, and
 * subclasses supply getView using mInflater.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以List为数据的Adapter基类，子类只需实现getView。
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected List<T> mList = new ArrayList<T>();

	public ArrayListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when items move.
		return position;
	}
}
