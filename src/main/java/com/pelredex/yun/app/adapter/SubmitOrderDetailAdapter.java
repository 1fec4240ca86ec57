/*
 * Lists the lines of an order being submitted, one row per OrderDetailBO, with product name, price
 * and buy count. Rows are recycled through a ViewHolder, and the count badge's background is
 * chosen from the row position by UIHelperUtil.setOrderNumColor.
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
import com.pelredex.yun.app.model.OrderDetailBO;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.util.List;

public class SubmitOrderDetailAdapter extends BaseAdapter {

	private List<OrderDetailBO> mOrderDetailList;
	private LayoutInflater mlayout;
	
	public SubmitOrderDetailAdapter(Context context,List<OrderDetailBO> orderDetailList) {
		mOrderDetailList = orderDetailList;
		mlayout = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return (mOrderDetailList != null) ? mOrderDetailList.size() : 0; 
	}

	@Override
	public Object getItem(int position) {
		return (mOrderDetailList != null && mOrderDetailList.size() > 0) ? mOrderDetailList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderDetailBO orderDetailBo = mOrderDetailList.get(position);
		ViewHolder viewHolder;
		// Inflates and caches the three text views only when no recycled row is given.
		if(convertView == null){
			convertView = mlayout.inflate(R.layout.submitorder_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mProductNameTv = (TextView) convertView.findViewById(R.id.productname_tv);
			viewHolder.mProductPriceTv = (TextView) convertView.findViewById(R.id.price_tv);
			viewHolder.mProductNumTv = (TextView) convertView.findViewById(R.id.productnum_tv); 
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The badge background depends only on the position, so the same product gets a different
		// background if its position changes.
		viewHolder.mProductNumTv.setBackgroundResource(UIHelperUtil.setOrderNumColor(position));
		if(orderDetailBo != null){
			// The name is written only when non-empty.
			if(!TextUtils.isEmpty(orderDetailBo.name)){
				viewHolder.mProductNameTv.setText(orderDetailBo.name);
			}
			// The price gets a label prefix; for example price 9.9 shows as "价格：9.9".
			viewHolder.mProductPriceTv.setText("价格：" + String.valueOf(orderDetailBo.price));
			// String.valueOf is needed because setText with a bare int would treat the count as a
			// string resource id.
			viewHolder.mProductNumTv.setText(String.valueOf(orderDetailBo.buycount));
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView mProductNameTv;
		TextView mProductPriceTv;
		TextView mProductNumTv;
	}

}
