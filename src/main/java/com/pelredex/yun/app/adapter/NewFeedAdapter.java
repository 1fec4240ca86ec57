/*
 * Shows a news feed in which entries with feedId -1 act as date headers and the other entries are
 * feed items grouped under them. getView picks the header or item layout for each entry, formats
 * header dates with StringUtils.friendly_date, and gives each item a background based on its
 * neighbours so that a group reads as one block. isEnabled makes headers unclickable.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredex.yun.R;
import com.pelredex.yun.app.model.NewsFeedBO;
import com.pelredex.yun.app.model.NewsFeedEnum;
import com.pelredex.yun.common.util.StringUtils;

import java.util.List;

/**
 * 动态列表的Adapter
 * 
 */
public class NewFeedAdapter extends BaseAdapter {

	private Context context;
	private List<NewsFeedBO> mNewFeedList;

	public NewFeedAdapter(Context context, List<NewsFeedBO> newFeedList) {
		this.context = context;
		mNewFeedList = newFeedList;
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
	public boolean isEnabled(int position) {
		// Header rows, marked by feedId -1, return false so the list ignores clicks on them.
		return mNewFeedList.get(position).feedId == -1 ? false : true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsFeedBO newFeedBo = mNewFeedList.get(position);
		// convertView is ignored; each call inflates the layout that matches the kind of row and
		// builds a new holder for it.
		ViewHolder holder = new ViewHolder();
		View view;

		if (newFeedBo.feedId == -1) {
			view = LayoutInflater.from(context).inflate(R.layout.date_listitem, null);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.new_feed_list_item, null);
			holder.mNewFeedIcon = (ImageView) view.findViewById(R.id.new_feed_icon);
		}

		// The text view is looked up under the same id in either layout, while the icon is looked
		// up only for items.
		holder.mTrendsDescTv = (TextView) view.findViewById(R.id.trends_desc_tv);
		view.setTag(holder);

		if (newFeedBo != null) {
			if (newFeedBo.feedId == -1) {
				if (!TextUtils.isEmpty(newFeedBo.datetime)) {
					holder.mTrendsDescTv.setText(StringUtils.friendly_date(newFeedBo.datetime));
				}
			} else {
				// Background follows the neighbours: for [H, A, B, C, H, D, E] with H a header, A
				// and D follow a header and get first, C precedes one and gets last, B gets
				// middle, and E, the final entry, also gets middle.
				if (mNewFeedList.get(position - 1).feedId == -1) {
					view.setBackgroundResource(R.drawable.newsfeed_first);
				} else if (position == (mNewFeedList.size() - 1)) {
					view.setBackgroundResource(R.drawable.newsfeed_middle);
				} else if (mNewFeedList.get(position + 1).feedId == -1) {
					view.setBackgroundResource(R.drawable.newsfeed_last);
				} else {
					view.setBackgroundResource(R.drawable.newsfeed_middle);
				}
				if (!TextUtils.isEmpty(newFeedBo.desc)) {
					// Item descriptions are parsed as HTML before display.
					holder.mTrendsDescTv.setText(Html.fromHtml(newFeedBo.desc));
				}
				// The icon drawable comes from NewsFeedEnum, looked up by the item's type.
				holder.mNewFeedIcon.setBackgroundResource(NewsFeedEnum.getEnumByTypeId(newFeedBo.type).getDrawableId());
			}
		}

		return view;
	}

	static class ViewHolder {
		public TextView mTrendsDescTv;
		public ImageView mNewFeedIcon;
	}
}
