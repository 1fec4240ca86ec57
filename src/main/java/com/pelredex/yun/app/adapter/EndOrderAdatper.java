/*
 * Backs a list of finished orders: each OrderBO in the list given at construction becomes one
 * end_orderlist_item row showing store logo, store name, order number, time, item count, total
 * price and state text. The list is held by reference, so the caller changes it and then asks the
 * adapter to refresh. Rows are recycled through the ViewHolder kept in each view's tag.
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

import com.pelredex.yun.R;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderStateEnum;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.util.List;

/**
 * 结束订单列表的Adapter
 *
 */
public class EndOrderAdatper extends BaseAdapter {

	/**
	 * Shared with the caller rather than copied; a null list gives a count of zero.
	 */
	private List<OrderBO> mOrderList;
	private LayoutInflater mlayout;
	
	public EndOrderAdatper(Context context,List<OrderBO> orderlist){
		mlayout = LayoutInflater.from(context);
		mOrderList = orderlist;
	}
	
	public int getCount() {
		return (mOrderList != null) ? mOrderList.size() : 0;
	}

	public Object getItem(int position) {
		// Returns null for a null or empty list instead of indexing into it.
		return (mOrderList != null && mOrderList.size() > 0) ? mOrderList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		OrderBO orderBo = mOrderList.get(position);
		ViewHolder viewHolder;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder saved in its tag and skips findViewById.
		if(convertView == null){
			convertView = mlayout.inflate(R.layout.end_orderlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.storeNameIv = (ImageView) convertView.findViewById(R.id.storename_iv);
			viewHolder.storeNameTv = (TextView) convertView.findViewById(R.id.storename_tv);
			viewHolder.orderNoTv = (TextView) convertView.findViewById(R.id.orderno_tv);
			viewHolder.orderTimeTv = (TextView) convertView.findViewById(R.id.ordertime_tv);
			viewHolder.totalNumTv = (TextView) convertView.findViewById(R.id.totalnum_tv);
			viewHolder.totalPriceTv = (TextView) convertView.findViewById(R.id.totalprice_tv);
			viewHolder.orderStateTv = (TextView) convertView.findViewById(R.id.orderstate_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The logo resource depends only on the row position, not on the order's store.
		viewHolder.storeNameIv.setBackgroundResource(UIHelperUtil.setStoreLogo(position));
		if(orderBo != null){
			if(orderBo.storeBo != null && !TextUtils.isEmpty(orderBo.storeName)){
				viewHolder.storeNameTv.setText(orderBo.storeName);
			}
			if(!TextUtils.isEmpty(orderBo.orderNo)){
				viewHolder.orderNoTv.setText(orderBo.orderNo);
			}
			if(!TextUtils.isEmpty(orderBo.orderTime)){
				viewHolder.orderTimeTv.setText(orderBo.orderTime);
			}
			// A state of zero or less leaves the state text untouched; a positive code is mapped
			// to its description through OrderStateEnum.
			if(orderBo.orderState > 0){
				viewHolder.orderStateTv.setText(OrderStateEnum.getEnum(orderBo.orderState).getStateDesc());
			}
			// The count and the price get unit suffixes, so a totalNum of 3 shows as 3件.
			viewHolder.totalNumTv.setText(String.valueOf(orderBo.totalNum) + "件");
	        viewHolder.totalPriceTv.setText(String.valueOf(orderBo.totalPrice) + "元");
		}
		
		return convertView;
	}

	/**
	 * Caches a row's child views so that each inflated row looks them up only once.
	 */
	static class ViewHolder{
		ImageView storeNameIv;//店名logo
		TextView storeNameTv; //店名
		TextView orderNoTv;   //订单编号
		TextView orderTimeTv;//订单时间
		TextView totalNumTv;//商品总数量
		TextView totalPriceTv;//商品总额
		TextView orderStateTv;//订单状态
	}
}
