/*
 * Shows waiting orders, one row per OrderBO, with a store photo or type logo, store name, order
 * time, item count and total price. Each getView builds DisplayImageOptions from the order's
 * storeType, then either asks the shared image loader for storePhoto or, when
 * MstoreApplication.isShowPhoto is off, sets the matching logo directly. The adapter offers no row
 * actions and only reads the list it was given.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.OrderBO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class WaitOrderAdatper extends BaseAdapter {
	private LayoutInflater mlayout;
	private List<OrderBO> mOrderList;
	/**
	 * Rebuilt on every bind, so it holds the options for the most recently bound order's store
	 * type.
	 */
	private DisplayImageOptions options;
	
	public WaitOrderAdatper(Context context,List<OrderBO> orderList) {
		mlayout = LayoutInflater.from(context);
		mOrderList = orderList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return (mOrderList != null) ? mOrderList.size() : 0; 
	}

	@Override
	public Object getItem(int position) {
		return (mOrderList != null && mOrderList.size() > 0) ? mOrderList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderBO orderBo = mOrderList.get(position);
		ViewHolder viewHolder;
		// Inflates and caches the child views only when there is no recycled row to reuse.
		if(convertView == null){
			convertView = mlayout.inflate(R.layout.wait_orderlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.storePhotoIv = (ImageView)convertView.findViewById(R.id.store_photo_iv);
			viewHolder.storeNameTv = (TextView) convertView.findViewById(R.id.storename_tv);
			viewHolder.orderTimeTv = (TextView) convertView.findViewById(R.id.ordertime_tv);
			viewHolder.totalNumTv = (TextView) convertView.findViewById(R.id.totalnum_tv);
			viewHolder.totalPriceTv = (TextView) convertView.findViewById(R.id.totalprice_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
	
		//图片加载
		if(orderBo.storeType==1){
			// storeType 1 uses bld_logo for the stub, empty-URI and failure images, 2 uses
			// cyd_logo, and any other value uses ypd_logo. Images are cached in memory and on disc
			// and decoded as RGB_565.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bld_logo)
			.showImageForEmptyUri(R.drawable.bld_logo)
			.showImageOnFail(R.drawable.bld_logo).cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
		}else if(orderBo.storeType==2){
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.cyd_logo)
			.showImageForEmptyUri(R.drawable.cyd_logo)
			.showImageOnFail(R.drawable.cyd_logo).cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
		}else{
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ypd_logo)
			.showImageForEmptyUri(R.drawable.ypd_logo)
			.showImageOnFail(R.drawable.ypd_logo).cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
		}
		if(orderBo != null){
			// With isShowPhoto off, no network load is made and the logo chosen by the same
			// storeType rule is set directly.
			if(MstoreApplication.isShowPhoto){
				MstoreApplication.imageLoader.displayImage(orderBo.storePhoto, viewHolder.storePhotoIv,options);
			}else{
				if(orderBo.storeType==1){
					viewHolder.storePhotoIv.setImageResource(R.drawable.bld_logo);
				}else if(orderBo.storeType==2){
					viewHolder.storePhotoIv.setImageResource(R.drawable.cyd_logo);
				}else{
					viewHolder.storePhotoIv.setImageResource(R.drawable.ypd_logo);
				}
			}
			
			// The name is shown only when the order has a storeBo and its own storeName is
			// non-empty; otherwise a recycled row keeps its earlier text.
			if(orderBo.storeBo != null && !TextUtils.isEmpty(orderBo.storeName)){
				viewHolder.storeNameTv.setText(orderBo.storeName);
			}
			// The time is written only when non-empty, so a recycled row can keep an earlier time.
			if(!TextUtils.isEmpty(orderBo.orderTime)){
				viewHolder.orderTimeTv.setText(orderBo.orderTime);
			}
			// Count and price get unit suffixes; for example 2 and 30.0 show as "2件" and "30.0元".
			viewHolder.totalNumTv.setText(String.valueOf(orderBo.totalNum) + "件");
			viewHolder.totalPriceTv.setText(String.valueOf(orderBo.totalPrice) + "元");
			
		}
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	static class ViewHolder{
		ImageView  storeNameIv;
		TextView storeNameTv;
		TextView orderNoTv;
		TextView orderTimeTv;
		TextView totalNumTv;
		TextView totalPriceTv;
		ImageView storePhotoIv;
	}

}
