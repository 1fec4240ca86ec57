/*
 * Shows each NewsFeedBO as a single line of its desc text in the new_feed_list_item layout,
 * recycling rows through a ViewHolder tag. The list is kept by reference and must not be null,
 * because getCount calls size on it directly.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredex.yun.R;
import com.pelredex.yun.app.model.NewsFeedBO;

import java.util.List;

public class MakeMoneyAdapter extends BaseAdapter {
	private LayoutInflater mLayout;
	private Context mContext;
	private List<NewsFeedBO> mNewFeedList;

	public MakeMoneyAdapter(Context context, List<NewsFeedBO> newFeedList) {
		mContext = context;
		mNewFeedList = newFeedList;
		mLayout = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mNewFeedList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewFeedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsFeedBO newFeedBo = mNewFeedList.get(position);
		ViewHolder viewHolder;
		// Only a newly inflated row needs the trends_desc_tv lookup; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			convertView = mLayout.inflate(R.layout.new_feed_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.descTv = (TextView) convertView.findViewById(R.id.trends_desc_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (newFeedBo != null) {
			// desc is set as plain text here, with no HTML parsing.
			viewHolder.descTv.setText(newFeedBo.desc);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView descTv;
	}
}
