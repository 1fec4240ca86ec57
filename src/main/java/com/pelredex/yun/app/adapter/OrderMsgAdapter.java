/*
 * Builds the rows of an order-message list from OrderBO items, mixing two row kinds: items whose
 * orderId is -1 become separator rows showing a friendly-formatted orderTime, and all others
 * become message rows with store image, name, order number, push time and message text. getView
 * inflates a fresh view and holder on each call, picks image options by storeType, then fills the
 * row. isEnabled makes separator rows non-clickable. A message row's background depends on whether
 * the row before it is a separator. Store images come from the shared image loader only when
 * MstoreApplication.isShowPhoto is set; otherwise they come from logo bitmaps held by the
 * application.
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
import com.pelredex.yun.app.model.OrderStateEnum;
import com.pelredex.yun.common.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class OrderMsgAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so changes the caller makes to this list appear after the list is told
	 * the data changed.
	 */
	private List<OrderBO> orderMsgList;

	private Context context;
	/**
	 * Rebuilt in getView before it is read, so it always matches the storeType of the row being
	 * bound.
	 */
	private DisplayImageOptions options;
	public OrderMsgAdapter(Context context, List<OrderBO> orderList) {
		this.context=context;
		this.orderMsgList = orderList;
	}

	@Override
	public int getCount() {
		return orderMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Separator rows (orderId -1) return false, so the list ignores clicks on them.
		return orderMsgList.get(position).orderId != -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderBO orderBoMsg = orderMsgList.get(position);
		View view;
		// convertView is not used: each call inflates a new layout and fills a new holder, so no
		// text or image carries over from an earlier row.
		OrderMsgAdapter.ViewHolder viewHolder = new ViewHolder();

		if (orderBoMsg.orderId == -1) {
			view = LayoutInflater.from(context).inflate(
					R.layout.date_listitem, null);
			viewHolder.mPushMsgTv = (TextView) view
					.findViewById(R.id.trends_desc_tv);
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.ordermsglist_item, null);
			viewHolder.mStoreIv = (ImageView) view
					.findViewById(R.id.store_iv);
			viewHolder.mStoreNameTv=(TextView)view
					.findViewById(R.id.storename_tv);
			viewHolder.mOrderTimeTv = (TextView) view
					.findViewById(R.id.pushtime_tv);
			viewHolder.mPushMsgTv = (TextView) view
					.findViewById(R.id.pushmsg_tv);
			viewHolder.mOrderNoTv=(TextView)view
					.findViewById(R.id.orderno_tv);
			viewHolder.mStoreTelTv=(TextView)view
					.findViewById(R.id.storetel_tv);
		}
		//判断店铺的类型
		if(orderBoMsg.storeType==1){
			// storeType 1 and 2 each get their own logo as stub, empty-URI and failure image. Any
			// other value, including 0, falls to the third logo. Images are cached in memory and
			// on disk and decoded as RGB_565.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bld_logo)
			.showImageForEmptyUri(R.drawable.bld_logo)
			.showImageOnFail(R.drawable.bld_logo).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}else if(orderBoMsg.storeType==2){
			//默认图片
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.cyd_logo)
			.showImageForEmptyUri(R.drawable.cyd_logo)
			.showImageOnFail(R.drawable.cyd_logo).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		}else{
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ypd_logo)
			.showImageForEmptyUri(R.drawable.ypd_logo)
			.showImageOnFail(R.drawable.ypd_logo).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		if (orderBoMsg != null) {
			if (orderBoMsg.orderId == -1) {
				if (!TextUtils.isEmpty(orderBoMsg.orderTime)) {
					viewHolder.mPushMsgTv
							.setText(StringUtils.friendly_date(orderBoMsg.orderTime));
				}
			} else {
				//处理圆角
				if (position > 0) {
					// A message row directly after a separator gets the "first" background, and
					// every other message row after position 0 gets the middle one. A message row
					// at position 0 keeps the layout's own background.
					if (orderMsgList.get(position - 1).orderId == -1) {
						view.setBackgroundResource(R.drawable.ordermsg_first);
					} else if (position == (orderMsgList.size() - 1)) {
						view.setBackgroundResource(R.drawable.ordermsg_middle);
					} else {
						view.setBackgroundResource(R.drawable.ordermsg_middle);
					}
				}

				// With photos off, no load is started and the logo bitmap for storeType is set
				// directly, using the same 1 / 2 / other split as the options above.
				if(MstoreApplication.isShowPhoto){
					MstoreApplication.imageLoader.displayImage(orderBoMsg.storePhoto, viewHolder.mStoreIv, options);
				}else{
					if(orderBoMsg.storeType==1){
						viewHolder.mStoreIv.setImageBitmap(MstoreApplication.bld_logo);
					}else if(orderBoMsg.storeType==2){
						viewHolder.mStoreIv.setImageBitmap(MstoreApplication.cyd_logo);
					}else{
						viewHolder.mStoreIv.setImageBitmap(MstoreApplication.ypd_logo);
					}
				}
				if (!TextUtils.isEmpty(orderBoMsg.storeName)) {
					viewHolder.mStoreNameTv.setText(orderBoMsg.storeName);
				}
				if (!TextUtils.isEmpty(orderBoMsg.orderNo)) {
					viewHolder.mOrderNoTv
							.setText("订单编号：" + orderBoMsg.orderNo);
				}
				if (!TextUtils.isEmpty(orderBoMsg.pushTime)) {
					viewHolder.mOrderTimeTv.setText(orderBoMsg.pushTime);
				}

				if (!TextUtils.isEmpty(orderBoMsg.pushMsg)) {
					// For the HAD_ORDER and HAD_SEND states the message is shown alone. For any
					// other state the store phone is appended, e.g. pushMsg "X" and storeTel "123"
					// give "X123". When storeTel is empty, the text keeps the layout's default.
					if(orderBoMsg.orderState==OrderStateEnum.HAD_ORDER.getStateId()||orderBoMsg.orderState==OrderStateEnum.HAD_SEND.getStateId()){
						viewHolder.mPushMsgTv
						.setText(orderBoMsg.pushMsg);
					}else{
						if(!TextUtils.isEmpty(orderBoMsg.storeTel)){
							viewHolder.mPushMsgTv.setText(orderBoMsg.pushMsg+orderBoMsg.storeTel);
						}
					}
				}
			}

		}

		return view;
	}

	static class ViewHolder {
		public ImageView mStoreIv;
		public TextView mStoreNameTv;
		public TextView mPushMsgTv;
		public TextView mOrderTimeTv;
		public TextView mOrderNoTv;
		public TextView mStoreTelTv;
	}
}
