/*
 * Renders ListItemEntry rows into a layout and two view ids chosen by the caller, so one adapter
 * class can serve different item layouts. The inflater and the item list come from
 * ArrayListAdapter.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredex.yun.app.entry.ListItemEntry;

/**
 * Adapter类，用来装配自定义列表项中每一数据集合
 * */
public class ListItemAdapter extends ArrayListAdapter<ListItemEntry> {
	/**
	 * Layout resource inflated for each new row; the icon and text view ids are looked up inside
	 * it.
	 */
	private int mLayout;
	private int mImageViewId;
	private int mTextViewId;

	public ListItemAdapter(Context context, int layout, int imageViewId, int textViewId) {
		super(context);

		mLayout = layout;
		mImageViewId = imageViewId;
		mTextViewId = textViewId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, null);

			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(mImageViewId);
			holder.mTextView = (TextView) convertView.findViewById(mTextViewId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Literal text takes precedence over a string resource id; when both are null the text is
		// left as it is.
		if (mList.get(position).mText != null)
		{
			holder.mTextView.setText(mList.get(position).mText);
		}
		else if (mList.get(position).mTextId != null)
		{

			holder.mTextView.setText(mList.get(position).mTextId);
		}

		// Rows without a drawable hide the icon with GONE so the text takes its space, and rows
		// with one make it visible again, which matters for recycled views.
		if (mList.get(position).mDrawable != null) {
			holder.mImageView.setImageResource(mList.get(position).mDrawable);
			holder.mImageView.setVisibility(View.VISIBLE);
		} else {
			holder.mImageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
	}
}
