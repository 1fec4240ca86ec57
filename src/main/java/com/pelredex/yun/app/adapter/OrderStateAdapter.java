/*
 * Binds order-status history entries (OrderStateBO) into rows of icon, time and status text, and
 * reuses recycled views through a holder kept in the view's tag. The icon is picked in three
 * tiers. First, for storeType 0 when MstoreApplication.USER_PATH is set, the user's photo is read
 * from disk. Next, when photos are enabled, the entry's orderPhoto is loaded through
 * AsyncBitmapLoader, with a placeholder while nothing is returned. Last, a fixed image is chosen
 * by storeType. Every icon passes through UIHelperUtil.getRoundCornerImage before it is shown, and
 * the status text comes from a fixed mapping of orderState codes.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.OrderStateBO;
import com.pelredex.yun.common.util.AsyncBitmapLoader;
import com.pelredex.yun.common.util.ImageViewUtil;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.util.List;

public class OrderStateAdapter extends BaseAdapter {

	private List<OrderStateBO> mStateList;
	private LayoutInflater mlayout;
	private Context mContext;
	/**
	 * A single loader is created per adapter and shared by all of its rows.
	 */
	private AsyncBitmapLoader asyncBitmapLoader;

	public OrderStateAdapter(Context context, List<OrderStateBO> stateList) {
		mContext = context;
		mStateList = stateList;
		mlayout = LayoutInflater.from(context);
		asyncBitmapLoader = new AsyncBitmapLoader();
	}

	@Override
	public int getCount() {
		return mStateList.size();
	}

	@Override
	public Object getItem(int index) {
		return mStateList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		
		OrderStateBO orderStateBo = mStateList.get(index);
		ViewHolder viewHolder;
		// Child views are looked up only when a view is first inflated, and the holder is stored
		// in the view's tag for later binds.
		if (view == null) {
			view = mlayout.inflate(R.layout.order_state_item, null);
			viewHolder = new ViewHolder();
			viewHolder.stateIv = (ImageView) view.findViewById(R.id.state_iv);
			viewHolder.stateTimeTxt = (TextView) view
					.findViewById(R.id.state_time_txt);
			viewHolder.stateDescribeTxt = (TextView) view
					.findViewById(R.id.state_describe_txt);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		if (orderStateBo != null) {
			// For storeType 0 with a non-empty USER_PATH, the image file at that path is decoded
			// and rounded. If decoding yields null, the image view is left as it was.
			if(!TextUtils.isEmpty(MstoreApplication.USER_PATH)&&orderStateBo.storeType==0){
				Bitmap bm = ImageViewUtil.getDiskBitmap(MstoreApplication.USER_PATH);
				if (bm != null) {
					bm = UIHelperUtil.getRoundCornerImage(bm);
					viewHolder.stateIv.setImageBitmap(bm);
				}
			}else if (!TextUtils.isEmpty(orderStateBo.orderPhoto)&&MstoreApplication.isShowPhoto) {
					// A non-null return from loadBitmap is shown at once. The callback rounds
					// whatever bitmap it is given later and sets it on the image view it receives.
					Bitmap bitmap = asyncBitmapLoader.loadBitmap(
							viewHolder.stateIv, orderStateBo.orderPhoto,
							new AsyncBitmapLoader.ImageCallBack() {

								@Override
								public void imageLoad(ImageView imageView,
										Bitmap bitmap) {

									Bitmap roundImage = UIHelperUtil
											.getRoundCornerImage(bitmap);
									imageView.setImageBitmap(roundImage);
								}

							});
					// While loadBitmap returns null, a rounded placeholder is shown: the default
					// user photo resource for storeType 0, and the logos for 1, 2 and any other
					// value.
					if (bitmap == null) {
						if(orderStateBo.storeType==0){
							Bitmap defaultPhoto=BitmapFactory.decodeResource(mContext.getResources(),R.drawable.uc_userphoto);
							Bitmap roundImage=UIHelperUtil.getRoundCornerImage(defaultPhoto);
							viewHolder.stateIv.setImageBitmap(roundImage);
						}else if(orderStateBo.storeType==1){
							Bitmap roundImage=UIHelperUtil.getRoundCornerImage(MstoreApplication.bld_logo);
							viewHolder.stateIv.setImageBitmap(roundImage);
						}else if(orderStateBo.storeType==2){
							Bitmap roundImage=UIHelperUtil.getRoundCornerImage(MstoreApplication.cyd_logo);
							viewHolder.stateIv.setImageBitmap(roundImage);
						}else{
							Bitmap roundImage=UIHelperUtil.getRoundCornerImage(MstoreApplication.ypd_logo);
							viewHolder.stateIv.setImageBitmap(roundImage);
						}
					}else{
						Bitmap roundImage=UIHelperUtil.getRoundCornerImage(bitmap);
						viewHolder.stateIv.setImageBitmap(roundImage);
					}
			}else{
				// Reached when neither tier above applied, e.g. storeType 0 with an empty
				// USER_PATH, or any type with photos off or no orderPhoto. For storeType 0 the
				// user's stored bitmap path is tried. The default photo is used only when that
				// path is empty, and a path that fails to decode leaves the image unchanged.
				if(orderStateBo.storeType==0){
					if(!TextUtils.isEmpty(MstoreApplication.userBo.userBitmapPath)){
						Bitmap bm = ImageViewUtil.getDiskBitmap(MstoreApplication.userBo.userBitmapPath);
						if (bm != null) {
							bm = UIHelperUtil.getRoundCornerImage(bm);
							viewHolder.stateIv.setImageBitmap(bm);
						}
					}else{
						Bitmap defaultPhoto=BitmapFactory.decodeResource(mContext.getResources(),R.drawable.uc_userphoto);
						Bitmap roundImage=UIHelperUtil.getRoundCornerImage(defaultPhoto);
						viewHolder.stateIv.setImageBitmap(roundImage);
					}
				}else if(orderStateBo.storeType==1){
					Bitmap roundImage=UIHelperUtil.getRoundCornerImage(MstoreApplication.bld_logo);
					viewHolder.stateIv.setImageBitmap(roundImage);
				}else if(orderStateBo.storeType==2){
					Bitmap roundImage=UIHelperUtil.getRoundCornerImage(MstoreApplication.cyd_logo);
					viewHolder.stateIv.setImageBitmap(roundImage);
				}else{
					Bitmap roundImage=UIHelperUtil.getRoundCornerImage(MstoreApplication.ypd_logo);
					viewHolder.stateIv.setImageBitmap(roundImage);
				}
			
			}
			if (!TextUtils.isEmpty(orderStateBo.orderTime)) {
				viewHolder.stateTimeTxt.setText(orderStateBo.orderTime);
			} else {
				// Cleared explicitly because a recycled view would otherwise keep the previous
				// entry's time.
				viewHolder.stateTimeTxt.setText("");
			}
			// Only codes 1, 4, 5, 6, 9 and 11 have text; any other code shows none.
			if (orderStateBo.orderState == 1)
				viewHolder.stateDescribeTxt.setText("您已下单成功");
			else if (orderStateBo.orderState == 4)
				viewHolder.stateDescribeTxt.setText("店家已拒绝您的订单");
			else if (orderStateBo.orderState == 5)
				viewHolder.stateDescribeTxt.setText("店家已接受您的订单");
			else if (orderStateBo.orderState == 6)
				viewHolder.stateDescribeTxt.setText("店家正在给您送货");
			else if (orderStateBo.orderState == 9)
				viewHolder.stateDescribeTxt.setText("您的订单已取消");
			else if (orderStateBo.orderState == 11)
				viewHolder.stateDescribeTxt.setText("店家未响应您的订单");
			else
				viewHolder.stateDescribeTxt.setText("");
		}
		return view;
	}

	static class ViewHolder {
		public ImageView stateIv;
		public TextView stateTimeTxt;
		public TextView stateDescribeTxt;

	}

}
