/*
 * Binds discount offers to list rows, each showing a photo, title, description, a start-to-end
 * period and, when the store has coordinates, the distance to the store. Photos are loaded only
 * while MstoreApplication.isShowPhoto is set; otherwise a default drawable is used. Row views are
 * recycled through a ViewHolder kept in the view tag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.DiscountBO;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class DiscountAdapter extends BaseAdapter {

	private List<DiscountBO> mDiscountList;
	private LayoutInflater mlayout;
	private DisplayImageOptions options;
	public DiscountAdapter(Context context,List<DiscountBO> discoutList) {
		mDiscountList=discoutList;
		mlayout=LayoutInflater.from(context);
		// The default discount image is shown while a photo loads, when the URI is empty and when
		// loading fails. Loaded images are cached in memory and on disk.
		options=new DisplayImageOptions.Builder()
		        .showStubImage(R.drawable.discount_default)//设置图片在下载期间显示的图片
		        .showImageForEmptyUri(R.drawable.discount_default)//设置图片Uri为空或是错误的时候显示的图片
		        .showImageOnFail(R.drawable.discount_default)//设置图片加载/解码过程中错误时候显示的图片
		        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
		        .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .build();
	}

	public int getCount() {
		return mDiscountList!=null?mDiscountList.size():0;
	}

	public Object getItem(int index) {
		// A null or empty list gives null instead of an exception. With a non-empty list, an
		// out-of-range index still throws from List.get.
		return (mDiscountList!=null&&mDiscountList.size()>0)?mDiscountList.get(index):null;
	}


	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View convertView, ViewGroup parent){
		ViewHolder viewHolder;
		DiscountBO discountBo = mDiscountList.get(index);
		if (convertView == null) {
			convertView = mlayout.inflate(R.layout.discountlist_item, null);
			viewHolder = new ViewHolder();	
			viewHolder.discountPhotoIv = (ImageView)convertView.findViewById(R.id.discountphoto_iv);
			viewHolder.discountTitleTv = (TextView)convertView.findViewById(R.id.discounttitle_tv);
			viewHolder.discountDescTv = (TextView)convertView.findViewById(R.id.discountdesc_tv);
			viewHolder.discountPhotoLayout = (LinearLayout) convertView.findViewById(R.id.discountphoto_layout);
			viewHolder.discountTimeTv = (TextView)convertView.findViewById(R.id.discounttime_tv);
			viewHolder.storeRangeTv = (TextView)convertView.findViewById(R.id.storerange_tv);
			viewHolder.storeRangeLayout = (LinearLayout) convertView.findViewById(R.id.storerange_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(discountBo != null){
			// When photos are off, the default is set as the background rather than the image, and
			// no load is started.
			if(MstoreApplication.isShowPhoto){
				MstoreApplication.imageLoader.displayImage(discountBo.discountPhoto, viewHolder.discountPhotoIv, options);
			}else{
				viewHolder.discountPhotoIv.setBackgroundResource(R.drawable.discount_default);
			}	
			if(!TextUtils.isEmpty(discountBo.discountTitle)){
				viewHolder.discountTitleTv.setText(discountBo.discountTitle);
			}		
			if(!TextUtils.isEmpty(discountBo.discountDesc)){
				viewHolder.discountDescTv.setText(discountBo.discountDesc);
			}			
			// Both times must be non-empty for the period to be written, otherwise the recycled
			// row keeps its old text. For example, start A and end B give A, the separator, then
			// B.
			if(!TextUtils.isEmpty(discountBo.startTime) && !TextUtils.isEmpty(discountBo.endTime)){
				String discountTime = discountBo.startTime+"至" + discountBo.endTime;
				viewHolder.discountTimeTv.setText(discountTime);
			}	
			
			// If storeBo is null, the distance layout keeps the visibility it had in the recycled
			// row.
			if(discountBo.storeBo != null){
				// The distance row is shown only when both coordinates are non-empty. Both must
				// also parse as doubles, or Double.parseDouble throws NumberFormatException out of
				// getView.
				if(!TextUtils.isEmpty(discountBo.storeBo.storeLat) && !TextUtils.isEmpty(discountBo.storeBo.storeLng)){
					viewHolder.storeRangeLayout.setVisibility(View.VISIBLE);
					// When both parsed values are below 0.000001, the text is "0m" and no distance
					// is computed. For example, lng 0 and lat 0 give 0 - 0 = 0 < 0.000001.
					// Otherwise UIHelperUtil computes the range from longitude and latitude and
					// formats it.
					if((Double.parseDouble(discountBo.storeBo.storeLng) - 0.000000) < 0.000001 && (Double.parseDouble(discountBo.storeBo.storeLat) - 0.000000)< 0.000001){
						viewHolder.storeRangeTv.setText("0m");
					}else{
						double range = UIHelperUtil.getRangeByLngAndLat(Double.parseDouble(discountBo.storeBo.storeLng), Double.parseDouble(discountBo.storeBo.storeLat));
						viewHolder.storeRangeTv.setText(UIHelperUtil.getDistanceStr(range));
					 }
				}else{
					viewHolder.storeRangeLayout.setVisibility(View.GONE);
				}
			}						
		}			
		return convertView;
	}
	
	static class ViewHolder{
		ImageView discountPhotoIv;
		public LinearLayout discountPhotoLayout;
		TextView discountTitleTv;
		TextView discountDescTv;
		TextView discountTimeTv;
		TextView storeRangeTv;
		LinearLayout storeRangeLayout;
	}
}
