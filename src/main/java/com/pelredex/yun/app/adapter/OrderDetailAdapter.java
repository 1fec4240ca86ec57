/*
 * Lists the products of an order with a count badge and a delete area on each row, and lets the
 * user lower a product's bought count one step at a time. Each tap writes to the database through
 * OrderDetailBO and DBHelper; when the count reaches zero, the detail is deleted and removed from
 * the shared list. After each change, the order is read back with OrderBO.getOrderBo and its
 * totals are written to StartOrderDetailActivity views. When the last product is deleted, that
 * activity also switches to its empty prompt.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredex.yun.R;
import com.pelredex.yun.app.activity.StartOrderDetailActivity;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderDetailBO;
import com.pelredex.yun.common.database.DBHelper;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.util.List;

/**
 * 订单明细列表展示Adapter
 *
 */
public class OrderDetailAdapter extends BaseAdapter {

	private List<OrderDetailBO> mOrderDetailList;
	private LayoutInflater mlayout;
	/**
	 * Created once per adapter from the constructor's context and used by every tap handler for
	 * its database calls.
	 */
	private DBHelper dbHelper;
	/**
	 * Kept so the tap handler can reach the total, prompt and list views of
	 * StartOrderDetailActivity.
	 */
	private Context context;

	public OrderDetailAdapter(Context context, List<OrderDetailBO> orderDetailList) {
		mOrderDetailList = orderDetailList;
		mlayout = LayoutInflater.from(context);
		dbHelper = new DBHelper(context);
		this.context = context;
	}

	public int getCount() {
		return (mOrderDetailList != null) ? mOrderDetailList.size() : 0;
	}

	public Object getItem(int position) {
		return (mOrderDetailList != null && mOrderDetailList.size() > 0) ? mOrderDetailList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final OrderDetailBO orderDetailBo = mOrderDetailList.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mlayout.inflate(R.layout.productlist_type_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mDeleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_layout);
			viewHolder.mProductNameTv = (TextView) convertView.findViewById(R.id.productname_tv);
			viewHolder.mProductPriceTv = (TextView) convertView.findViewById(R.id.price_tv);
			viewHolder.mProductNumTv = (TextView) convertView.findViewById(R.id.productnum_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The count badge background is chosen by row position through UIHelperUtil.
		viewHolder.mProductNumTv.setBackgroundResource(UIHelperUtil.setOrderNumColor(position));
		if (orderDetailBo != null) {
			// The delete area and count start hidden on every bind, so a recycled row that showed
			// a bought product does not keep showing them.
			viewHolder.mDeleteLayout.setVisibility(View.GONE);
			viewHolder.mProductNumTv.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(orderDetailBo.name)) {
				viewHolder.mProductNameTv.setText(orderDetailBo.name);
			}
			// The label 价格： is put in front of the price value.
			viewHolder.mProductPriceTv.setText("价格：" + String.valueOf(orderDetailBo.price));

			// Only a stored detail (id above zero) with at least one bought unit shows its count
			// and gets a tap handler.
			if (orderDetailBo != null && orderDetailBo.id > 0 && orderDetailBo.buycount > 0) {
				viewHolder.mDeleteLayout.setVisibility(View.VISIBLE);
				viewHolder.mProductNumTv.setVisibility(View.VISIBLE);
				viewHolder.mProductNumTv.setText(String.valueOf(orderDetailBo.buycount));
				final ViewHolder holder = viewHolder;
				viewHolder.mDeleteLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap removes one unit: with buycount 2, the first tap leaves 1 and
						// updates the row, and the next tap reaches 0 and deletes it.
						orderDetailBo.buycount -= 1;
						if (orderDetailBo.buycount > 0) {
							// Returns the saved detail or null; on null, nothing on screen is
							// refreshed.
							OrderDetailBO retDetail = OrderDetailBO.doUpdateOrderDetail(orderDetailBo, false, dbHelper);
							if (retDetail != null) {
								holder.mProductNumTv.setText(String.valueOf(orderDetailBo.buycount));
								if (retDetail.orderBo != null) {
									// Totals are read back from the database rather than computed
									// here, so they show what was stored.
									OrderBO retOrder = OrderBO.getOrderBo(retDetail.orderBo.orderId, dbHelper);
									((StartOrderDetailActivity) context).totalPriceTv.setText(String.valueOf(retOrder.totalPrice) + "元");
									((StartOrderDetailActivity) context).totalNumTv.setText(String.valueOf(retOrder.totalNum) + "件");
								}
								notifyDataSetChanged();
							}
						} else {
							// At zero the detail is deleted instead of updated, and the list and
							// views change only if the delete reports success.
							boolean retBool = OrderDetailBO.doDeleteOrderDetailById(orderDetailBo, dbHelper);
							if (retBool) {
								holder.mDeleteLayout.setVisibility(View.GONE);
								holder.mProductNumTv.setVisibility(View.GONE);
								// Removing the detail from the shared list lowers getCount for the
								// next layout pass.
								mOrderDetailList.remove(orderDetailBo);
								if (context instanceof StartOrderDetailActivity) {
									OrderBO retOrder = OrderBO.getOrderBo(orderDetailBo.orderBo.orderId, dbHelper);
									((StartOrderDetailActivity) context).totalPriceTv.setText(String.valueOf(retOrder.totalPrice) + "元");
									((StartOrderDetailActivity) context).totalNumTv.setText(String.valueOf(retOrder.totalNum) + "件");
									// When the last product is gone, the detail block is hidden
									// and the empty-order prompt is shown in its place.
									if (mOrderDetailList != null && mOrderDetailList.size() == 0) {
										((StartOrderDetailActivity) context).nopromptTv.setText(R.string.no_orderdetail_prompt);
										((StartOrderDetailActivity) context).orderDetailLayout.setVisibility(View.GONE);
										((StartOrderDetailActivity) context).promptLayout.setVisibility(View.VISIBLE);
									}
									// The list view's height is recomputed from its remaining
									// children after a row is removed.
									UIHelperUtil.setListViewHeightBasedOnChildren(((StartOrderDetailActivity) context).detailListView);
									notifyDataSetChanged();
								} else {
									// Outside StartOrderDetailActivity, only the list is
									// refreshed.
									notifyDataSetChanged();
								}
							}
						}
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Holds a row's views; the tap handler captures the holder of the row it was set on.
	 */
	static class ViewHolder {
		LinearLayout mDeleteLayout;// 删除位
		TextView mProductNameTv;// 商品名称
		TextView mProductPriceTv; // 商品价格
		TextView mProductNumTv; // 商品数量
	}
}
