/*
 * Feeds a ListView with one row per order, showing a store logo picked by row position, the store
 * name, order time, item count and total price. The list passed in is the same object the adapter
 * reads and edits, so getCount and getView reflect any removal made by the delete task. When built
 * with isManager equal to 1, each row shows a delete icon instead of the arrow, and tapping it
 * runs DoDeleteOrderDialog. That task deletes the order through OrderBO.doDeleteOrder on the
 * application's dbHelper and, on success, removes it from the list and refreshes the rows. When
 * the last order goes and the context is a StartOrderListActivity, that activity's prompt layout
 * replaces the list.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.activity.StartOrderListActivity;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.util.List;

public class StartOrderAdatper extends BaseAdapter {
	private LayoutInflater mlayout;
	private List<OrderBO> mOrderList;
	private Context mContext;
	/**
	 * Only the value 1 switches rows into delete mode; the two-argument constructor leaves it at
	 * 0.
	 */
	private int isManager;
	
	public StartOrderAdatper(Context context,List<OrderBO> orderList) {
		mlayout = LayoutInflater.from(context);
		mContext = context;
		mOrderList = orderList;
	}
	
	public StartOrderAdatper(Context context,List<OrderBO> orderList,int isManager) {
		mlayout = LayoutInflater.from(context);
		mContext = context;
		mOrderList = orderList;
		this.isManager = isManager;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return (mOrderList != null) ? mOrderList.size() : 0; 
	}

	@Override
	public Object getItem(int position) {
		return (mOrderList != null && mOrderList.size() > 0) ? mOrderList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an order before it is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the delete click listener created below can capture this row's order.
		final OrderBO orderBo = mOrderList.get(position);
		ViewHolder viewHolder;
		// A row is inflated and its child views cached in a ViewHolder tag only when there is no
		// recycled view; otherwise the cached holder is reused, so findViewById is not repeated on
		// every scroll.
		if(convertView == null){
			convertView = mlayout.inflate(R.layout.start_orderlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.storeNameIv = (ImageView) convertView.findViewById(R.id.storename_iv);
			viewHolder.storeNameTv = (TextView) convertView.findViewById(R.id.storename_tv);
			viewHolder.orderTimeTv = (TextView) convertView.findViewById(R.id.ordertime_tv);
			viewHolder.totalNumTv = (TextView) convertView.findViewById(R.id.totalnum_tv);
			viewHolder.totalPriceTv = (TextView) convertView.findViewById(R.id.totalprice_tv);
			viewHolder.mIconArrowIv = (ImageView) convertView.findViewById(R.id.icon_arrow_iv);
			viewHolder.mDeleteIv = (ImageView) convertView.findViewById(R.id.delete_iv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The logo depends only on the row position, so an order's logo can change when an order
		// above it is deleted.
		viewHolder.storeNameIv.setBackgroundResource(UIHelperUtil.setStoreLogo(position));
		
		if(orderBo != null){
			// Fields that are empty are cleared, so a recycled row does not keep the previous
			// order's store name or time.
			if(orderBo.storeBo != null && !TextUtils.isEmpty(orderBo.storeBo.storeName)){
				viewHolder.storeNameTv.setText(orderBo.storeBo.storeName);
			}else{
				viewHolder.storeNameTv.setText("");
			}
			if(!TextUtils.isEmpty(orderBo.orderTime)){
				viewHolder.orderTimeTv.setText(orderBo.orderTime);
			}else{
				viewHolder.orderTimeTv.setText("");
			}
			// Count and price get unit suffixes; for example totalNum 3 and totalPrice 12.5 show
			// as "3件" and "12.5元".
			viewHolder.totalNumTv.setText(String.valueOf(orderBo.totalNum) + "件");
			viewHolder.totalPriceTv.setText(String.valueOf(orderBo.totalPrice) + "元");
			
			//判断是否为管理状态
			if(isManager == 1){
				// The arrow and delete icon swap visibility on every bind, so a recycled row
				// matches the current mode.
				viewHolder.mDeleteIv.setVisibility(View.VISIBLE);
				viewHolder.mIconArrowIv.setVisibility(View.GONE);
				// A new listener is set on each bind, replacing the one left by the row's previous
				// order.
				viewHolder.mDeleteIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new DoDeleteOrderDialog(mContext, R.string.loading_data, R.string.loading_fail,orderBo).execute();
					}
				});
			}else{
				viewHolder.mDeleteIv.setVisibility(View.GONE);
				viewHolder.mIconArrowIv.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	static class ViewHolder{
		ImageView  storeNameIv;
		TextView storeNameTv;
		TextView orderTimeTv;
		TextView totalNumTv;
		TextView totalPriceTv;
		ImageView mIconArrowIv;
		ImageView mDeleteIv;
	}
	
	/**
	 * 删除操作线程
	 */
	class DoDeleteOrderDialog extends LoadingDialog<Object, Boolean> {
		private OrderBO orderBo;
		
		public DoDeleteOrderDialog(Context context, int message, int failMessage,OrderBO orderBo) {
			super(context, message, failMessage);
			this.orderBo = orderBo;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Deletes by the order's orderId through the application-wide dbHelper and hands back
			// whether the delete succeeded.
			Boolean retBool = OrderBO.doDeleteOrder(orderBo.orderId, MstoreApplication.dbHelper);
			return retBool;
		}
		
		@Override
		public void doStuffWithResult(Boolean result) {
			if(result){//删除成功
				// Removal uses the list's remove(Object), which matches by equals, and the adapter
				// is then told to redraw.
				mOrderList.remove(orderBo);
				StartOrderAdatper.this.notifyDataSetChanged();
				// The instanceof check keeps the empty-state switch limited to
				// StartOrderListActivity; with any other context an empty list simply shows no
				// rows.
				if(mOrderList.size() == 0 && mContext instanceof StartOrderListActivity){
					((StartOrderListActivity) mContext).promptLayout.setVisibility(View.VISIBLE);
					((StartOrderListActivity) mContext).progressLayout.setVisibility(View.GONE);
					((StartOrderListActivity) mContext).orderListView.setVisibility(View.GONE);
				}
			}else{
				// A failed delete leaves the list untouched and only shows a message.
				UIHelperUtil.showMsg(context, "删除失败！");
			}
		}
	}
}
