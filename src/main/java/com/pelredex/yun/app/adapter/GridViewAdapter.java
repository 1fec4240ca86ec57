/*
 * Feeds a grid whose cells are described by maps from the GV_ITEM_IV and GV_ITEM_TV keys to
 * resource ids. getView inflates gridview_item, caches its icon and label in a holder, and applies
 * whichever of the two ids the map holds.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredex.yun.R;

import java.util.List;
import java.util.Map;

public class GridViewAdapter extends BaseAdapter {

	/**
	 * Map keys under which the caller puts a drawable id and a string resource id for each cell.
	 */
	public static final String GV_ITEM_IV = "gvitem_iv";//图标
	public static final String GV_ITEM_TV = "gvitem_tv";//文本
	
	private LayoutInflater mlayout;
	/**
	 * The Integer values are resource ids, not text.
	 */
	private List<Map<String, Integer>> mlist;
	
	public GridViewAdapter(Context context,List<Map<String,Integer>> list){
		mlayout = LayoutInflater.from(context);
		mlist = list;
	}
	
	public int getCount() {
		return (mlist != null) ? mlist.size():0;
	}

	public Object getItem(int position) {
		return (mlist != null && mlist.size() > 0)?mlist.get(position):null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		Map<String, Integer> gvItemMap = mlist.get(position);
		GirdViewHolder gvHolder;
		if(convertView == null){
			convertView = mlayout.inflate(R.layout.gridview_item, null);
			gvHolder = new GirdViewHolder();
			gvHolder.gvitemIv = (ImageView) convertView.findViewById(R.id.gvitem_iv);
			gvHolder.gvitemTv = (TextView) convertView.findViewById(R.id.gvitem_tv);
			convertView.setTag(gvHolder);
		}else{
			gvHolder = (GirdViewHolder) convertView.getTag();
		}
		if(gvItemMap != null){
			// A missing key leaves that part of the cell as it was, because only non-null ids are
			// applied.
			if(gvItemMap.get(GV_ITEM_IV) != null){
				gvHolder.gvitemIv.setBackgroundResource(gvItemMap.get(GV_ITEM_IV));
			}
			if(gvItemMap.get(GV_ITEM_TV) != null){
				// The Integer unboxes to an int, so setText treats it as a string resource id
				// rather than printing the number.
				gvHolder.gvitemTv.setText(gvItemMap.get(GV_ITEM_TV));
			}
		}
		return convertView;
	}

	/**
	 * Inner class holding a cell's two views, stored as the cell's tag.
	 */
	class GirdViewHolder{
		ImageView gvitemIv;
		TextView gvitemTv;
	}
}
