/*
 * Lists past discounts, one row per DiscountBO with a coloured label, store name, distance,
 * description and period, reusing views through a ViewHolder kept in the tag. Unlike
 * DiscountAdapter it shows no photos and never changes the distance view's visibility.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredex.yun.R;
import com.pelredex.yun.app.model.DiscountBO;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.util.List;

public class DiscountHistoryAdapter extends BaseAdapter {

	private List<DiscountBO> mDiscountList;
	private LayoutInflater mLayout;
	
	public DiscountHistoryAdapter(Context context,List<DiscountBO> discountList) {
		this.mDiscountList = discountList;
		mLayout = LayoutInflater.from(context);
	}
	
	/**
	 * The list must not be null, because its size is read without a check.
	 */
	public int getCount() {
		return mDiscountList.size();
	}

	public Object getItem(int position) {
		return mDiscountList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final DiscountBO discountBo = mDiscountList.get(position);
		ViewHolder holder;
		
		if(convertView == null){
			convertView = mLayout.inflate(R.layout.discount_history_item,null);		
			holder = new ViewHolder();			
			holder.mColorLabelTv = (TextView)convertView.findViewById(R.id.color_label_tv); 	
			holder.mStoreNameTv = (TextView)convertView.findViewById(R.id.store_name_tv); 	
			holder.mStoreRangeTv = (TextView)convertView.findViewById(R.id.storerange_tv); 	
			holder.mDiscountDescTv = (TextView)convertView.findViewById(R.id.discountdesc_tv); 
			holder.mDiscountTimeTv = (TextView)convertView.findViewById(R.id.discounttime_tv); 
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The label background comes from UIHelperUtil.setYunposColor using the row position. Its
		// colour therefore follows the position, not the item, and it is set even when the item is
		// null.
		int colorLabelBg = UIHelperUtil.setYunposColor(position);
		holder.mColorLabelTv.setBackgroundResource(colorLabelBg);
		
		if(discountBo != null){
			if(discountBo.storeBo != null){
				if(!TextUtils.isEmpty(discountBo.storeBo.storeName)){
					holder.mStoreNameTv.setText(discountBo.storeBo.storeName);
				}
				// Both coordinates must be non-empty and must parse as doubles. If both are below
				// 0.000001 the text is "0m"; otherwise the distance is computed from them and
				// formatted by UIHelperUtil.getDistanceStr.
				if(!TextUtils.isEmpty(discountBo.storeBo.storeLat) && !TextUtils.isEmpty(discountBo.storeBo.storeLng)){
					if((Double.parseDouble(discountBo.storeBo.storeLng) - 0.000000) < 0.000001 && (Double.parseDouble(discountBo.storeBo.storeLat)- 0.000000)< 0.000001){
						holder.mStoreRangeTv.setText("0m");
					}else{
						double range = UIHelperUtil.getRangeByLngAndLat(Double.parseDouble(discountBo.storeBo.storeLng), Double.parseDouble(discountBo.storeBo.storeLat));
						String distance = UIHelperUtil.getDistanceStr(range);
						holder.mStoreRangeTv.setText(distance);
					 }
				}
			}
			if(!TextUtils.isEmpty(discountBo.discountDesc)){
				holder.mDiscountDescTv.setText(discountBo.discountDesc);
			}			
			if(!TextUtils.isEmpty(discountBo.startTime) && !TextUtils.isEmpty(discountBo.endTime)){
				// Start and end are joined with a space on each side of the separator, unlike in
				// DiscountAdapter.
				String discountTime = discountBo.startTime+" 至 " + discountBo.endTime;
				holder.mDiscountTimeTv.setText(discountTime);
			}
		}		
		return convertView;
	}	

	static class ViewHolder{
		/** 标志栏 */
		TextView mColorLabelTv;
		/** 店名 */
		TextView mStoreNameTv;
		/** 店铺范围 */
		TextView mStoreRangeTv;
		/** 活动内容 */
		TextView mDiscountDescTv;
		/** 活动时间 */
		TextView mDiscountTimeTv;
		
	}
}
