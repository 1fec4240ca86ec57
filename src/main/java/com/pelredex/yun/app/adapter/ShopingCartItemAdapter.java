/*
 * Shows the shopping cart as one row per OrderBO (one store each), with a nested view for each
 * OrderDetailBO plus a remark field, all built by addDetailViewByDetailList. A click on the store
 * header opens StoreDetailHasProductActivity with the store; a click elsewhere in the row opens
 * StartOrderDetailActivity with the order. The quantity buttons and the quantity field write each
 * change to the database through the OrderDetailBO and OrderBO static helpers and DBHelper. They
 * then update the line subtotal and the total text on the hosting ShopingCartActivity. Bringing a
 * quantity to zero asks for confirmation before deleting the detail, and deletes the order too
 * once it has no details left.
 */
package com.pelredex.yun.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.activity.ShopingCartActivity;
import com.pelredex.yun.app.activity.StartOrderDetailActivity;
import com.pelredex.yun.app.activity.StoreDetailHasProductActivity;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderDetailBO;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.common.database.DBHelper;
import com.pelredex.yun.common.util.MathUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ShopingCartItemAdapter extends BaseAdapter {

	/**
	 * Shared with the caller by reference; removing an emptied order here removes it from the
	 * caller's list too.
	 */
	private List<OrderBO> orderList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * default_product_image stands in while loading, for an empty URI and on failure. Images are
	 * cached in memory and on disc and decoded as RGB_565, which uses 2 bytes per pixel instead of
	 * 4.
	 */
	private DisplayImageOptions options;

	/**
	 * A single DBHelper serves every cart read and write made by this adapter and its listeners.
	 */
	private DBHelper dbHelper;
	/**
	 * Holds the confirmation dialog last shown, so its button listeners can dismiss it; each new
	 * dialog replaces the reference.
	 */
	private Dialog dialog;

	public ShopingCartItemAdapter(Context context,
			List<OrderBO> orderList) {
		this.orderList = orderList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.dbHelper = new DBHelper(context);

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_product_image).showImageForEmptyUri(R.drawable.default_product_image).showImageOnFail(R.drawable.default_product_image).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return orderList == null ? 0 : orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList == null ? null : orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		final OrderBO orderBO = orderList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shoping_cart_item_layout, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.storeLayout = (LinearLayout) convertView.findViewById(R.id.store_layout);
			viewHolder.storeIconImageView = (ImageView) convertView.findViewById(R.id.store_icon_logo);
			viewHolder.storeNameTextView = (TextView) convertView.findViewById(R.id.order_storename_tv);
			viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Odd positions get the alternate store logo background; even positions are not set here.
		if (position % 2 == 1) {
			viewHolder.storeIconImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_store_logo2));
		}

		if (null != orderBO) {
			// storeBo must be non-null for every order, as it is dereferenced without a check.
			if (!TextUtils.isEmpty(orderBO.storeBo.storeName)) {
				viewHolder.storeNameTextView.setText(orderBO.storeBo.storeName);
			}
			// Detail views are rebuilt on every bind, not reused.
			if ((null != orderBO.detailList) && (orderBO.detailList.size() > 0)) {
				// 加入订单商品列表布局
				addDetailViewByDetailList(viewHolder.linearLayout, orderBO);
			}

			viewHolder.storeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, StoreDetailHasProductActivity.class);

					intent.putExtra(StoreBO.TAG, orderBO.storeBo);
					System.out.println(orderBO.storeBo);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.page_move_in_left,R.anim.page_move_out_left);
				}
			});
			// 点击店铺订单的其余部分打开该订单的详情（选择地址、备注和送达时间、单独提交）
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the whole OrderBO so the detail screen can pick the address, remark
					// and delivery time and submit this order alone.
					Intent intent = new Intent(context, StartOrderDetailActivity.class);
					intent.putExtra(OrderBO.TAG, orderBO);
					UIHelperUtil.startActivity((Activity) context, intent);
				}
			});
		}
		return convertView;
	}

	private void addDetailViewByDetailList(LinearLayout linearLayout, final OrderBO orderBO) {
		// Needed because a recycled row still holds the detail views of the order it showed
		// before.
		linearLayout.removeAllViews();
		for (int i = 0; i < orderBO.detailList.size(); i++) {
			final OrderDetailBO orderDetailBO = orderBO.detailList.get(i);
			final DetailViewHolder detailViewHolder = new DetailViewHolder();
			View detailView = inflater.inflate(R.layout.shoping_cart_item_detail_layout, null);
			detailViewHolder.productPhotoImageView = (ImageView) detailView.findViewById(R.id.product_image_view);
			detailViewHolder.subProductNumImageView = (ImageView) detailView.findViewById(R.id.sub_product_num_iv);
			detailViewHolder.addProductNumImageView = (ImageView) detailView.findViewById(R.id.add_product_num_iv);
			detailViewHolder.productNameTextView = (TextView) detailView.findViewById(R.id.product_name_tv);
			detailViewHolder.productNumEditText = (EditText) detailView.findViewById(R.id.product_num);
			detailViewHolder.priceTextView = (TextView) detailView.findViewById(R.id.detail_total_price);

			// A global switch; when it is off the default image is shown and no load is started.
			if (MstoreApplication.isShowPhoto) {
				MstoreApplication.imageLoader.displayImage(orderDetailBO.productPhoto, detailViewHolder.productPhotoImageView, options);
			} else {
				detailViewHolder.productPhotoImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_product_image));
			}

			if (!TextUtils.isEmpty(orderDetailBO.name)) {
				detailViewHolder.productNameTextView.setText(orderDetailBO.name);
			}
			detailViewHolder.productNumEditText.setText(String.valueOf(orderDetailBO.buycount));
			// The subtotal is count times unit price, e.g. buycount 3 at price 2.5 gives 7.5,
			// formatted by MathUtils.getTwoDecimal.
			detailViewHolder.priceTextView.setText("￥" + MathUtils.getTwoDecimal(orderDetailBO.buycount * orderDetailBO.price));

			detailViewHolder.subProductNumImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Counts below 1 are ignored by the minus button.
					if (orderDetailBO.buycount >= 1) {

						// At 1 a decrement would reach 0, so deletion is confirmed instead of
						// decrementing.
						if (orderDetailBO.buycount == 1) {
							dialog = new CustomDialog(
									context, R.style.CustomDialog, "是否删除该商品？",
									null, null, "删除","取消",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The detail is deleted in the database first, then
											// removed from memory; an order left empty is deleted
											// the same way and dropped from orderList.
											OrderDetailBO.doDeleteOrderDetailById(orderDetailBO, dbHelper);
											orderBO.detailList.remove(orderDetailBO);
											if (orderBO.detailList.size() <= 0) {
												OrderBO.doDeleteOrder(orderBO.orderId, dbHelper);
												orderList.remove(orderBO);
											}

											((ShopingCartActivity) context).shopingCartItemAdapter.notifyDataSetChanged();
											((ShopingCartActivity) context).refreshShopingCart();
											((ShopingCartActivity) context).totalPriceTextView.setText(String.valueOf(OrderBO.GetTotalOrderPrice(dbHelper)) + "元");
											dialog.dismiss();
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							dialog.show();
							// Touching outside dismisses without running either button, so the
							// count stays at 1.
							dialog.setCanceledOnTouchOutside(true);
						}else{
							// The count is decremented in memory, written to the database, and the
							// UI is refreshed from the same object.
							orderDetailBO.buycount--;
							OrderDetailBO.doUpdateOrderDetail(orderDetailBO, dbHelper);
							detailViewHolder.productNumEditText.setText(String.valueOf(orderDetailBO.buycount));
							// Select-all lets a typed number replace the old one at once.
							detailViewHolder.productNumEditText.setSelectAllOnFocus(true);
							// 小计更新
							detailViewHolder.priceTextView.setText("￥" + MathUtils.getTwoDecimal(orderDetailBO.buycount * orderDetailBO.price));
							((ShopingCartActivity) context).totalPriceTextView.setText(String.valueOf(OrderBO.GetTotalOrderPrice(dbHelper)) + "元");
						}

					}
				}
			});
			detailViewHolder.addProductNumImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The increment is applied in memory before the three-argument update; the UI
					// is then refreshed from the returned object, and only when it is non-null.
					orderDetailBO.buycount++;
					OrderDetailBO retDetail = OrderDetailBO.doUpdateOrderDetail(orderDetailBO, true, dbHelper);
					if (null != retDetail) {
						detailViewHolder.productNumEditText.setText(String.valueOf(retDetail.buycount));
						// 小计更新
						detailViewHolder.priceTextView.setText("￥" + MathUtils.getTwoDecimal(retDetail.buycount * retDetail.price));
						((ShopingCartActivity) context).totalPriceTextView.setText(String.valueOf(OrderBO.GetTotalOrderPrice(dbHelper)) + "元");
					}
				}
			});
			detailViewHolder.productNumEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus commits the typed quantity.
					if (!hasFocus) {
						// Empty input stays at 0 and so leads to the delete confirmation.
						int num = 0;
						if (null != detailViewHolder.productNumEditText.getText() && !TextUtils.isEmpty(detailViewHolder.productNumEditText.getText().toString())) {
							// Out-of-int-range input keeps the old count and shows it again; empty
							// input counts as 0.
							try {
								num = Integer.parseInt(detailViewHolder.productNumEditText.getText().toString());
							} catch (NumberFormatException e) {
								num = orderDetailBO.buycount;
								detailViewHolder.productNumEditText.setText(String.valueOf(num));
							}
						}

						// An unchanged value writes nothing.
						if (num != orderDetailBO.buycount) {//输入后两次不一样
							// Set before the dialog, so the cancel path below persists 0 instead
							// of the old count.
							orderDetailBO.buycount = num;
							if (num == 0) {
								// A typed 0 asks whether to delete the item, as the minus button
								// does at 1.
								dialog = new CustomDialog(
										context, R.style.CustomDialog, "是否删除该商品？",
										null, null, "删除","取消",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												OrderDetailBO.doDeleteOrderDetailById(orderDetailBO, dbHelper);
												orderBO.detailList.remove(orderDetailBO);
												((ShopingCartActivity) context).shopingCartItemAdapter.notifyDataSetChanged();
												// An order with no details left is deleted from the
												// database and the list.
												if (orderBO.detailList.size() <= 0) {
													OrderBO.doDeleteOrder(orderBO.orderId, dbHelper);
													orderList.remove(orderBO);
												}
												((ShopingCartActivity) context).refreshShopingCart();
												((ShopingCartActivity) context).totalPriceTextView.setText(String.valueOf(OrderBO.GetTotalOrderPrice(dbHelper)) + "元");
												dialog.dismiss();
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Cancel keeps the item in the cart with a stored
												// and shown count of 0.
												OrderDetailBO.doUpdateOrderDetail(orderDetailBO, dbHelper);
												detailViewHolder.productNumEditText.setText(String.valueOf(0));
												detailViewHolder.productNumEditText.setSelectAllOnFocus(true);

												((ShopingCartActivity) context).totalPriceTextView.setText(String.valueOf(OrderBO.GetTotalOrderPrice(dbHelper)) + "元");
												dialog.dismiss();
											}
										});
								dialog.show();
								dialog.setCanceledOnTouchOutside(true);
							} else {
								// A non-zero value is written and the field, subtotal and total
								// are refreshed from the returned object.
								OrderDetailBO retDetail = OrderDetailBO.doUpdateOrderDetail(orderDetailBO, dbHelper);
								if (null != retDetail) {
									detailViewHolder.productNumEditText.setText(String.valueOf(retDetail.buycount));
									// 小计更新
									detailViewHolder.priceTextView.setText("￥" + MathUtils.getTwoDecimal(retDetail.buycount * retDetail.price));
									((ShopingCartActivity) context).totalPriceTextView.setText(String.valueOf(OrderBO.GetTotalOrderPrice(dbHelper)) + "元");
								}
							}
						}
					} else {
						// Gaining focus only turns on select-all.
						detailViewHolder.productNumEditText.setSelectAllOnFocus(true);
					}
				}
			});
			linearLayout.addView(detailView);
			// A divider goes between details, never after the last one.
			if (i != (orderBO.detailList.size() - 1)) {
				View divideLineView = inflater.inflate(R.layout.shopcart_item_divide_line, null);
				linearLayout.addView(divideLineView);
			}

		}

		// getView calls this method only when the list is non-empty, so a remark row always
		// follows the details.
		if (orderBO.detailList.size() > 0) {
			View remarkView = inflater.inflate(R.layout.shoping_cart_remark_layout, null);
			final EditText remarkEditText = (EditText) remarkView.findViewById(R.id.remark);
			remarkEditText.setText(orderBO.orderDesc);
			remarkEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Only non-empty text is saved, so clearing the field keeps the stored remark.
					if (!hasFocus && (null != remarkEditText.getText()) && !TextUtils.isEmpty(remarkEditText.getText().toString())) {
						orderBO.orderDesc = remarkEditText.getText().toString();
						OrderBO.doUpdateOrder(orderBO, dbHelper);
					}
				}
			});
			linearLayout.addView(remarkView);
		}

	}

	class ViewHolder {
		public LinearLayout storeLayout;
		ImageView storeIconImageView;
		TextView storeNameTextView;
		LinearLayout linearLayout;
	}

	class DetailViewHolder {
		ImageView productPhotoImageView;
		ImageView subProductNumImageView;
		ImageView addProductNumImageView;
		TextView productNameTextView;
		EditText productNumEditText;
		TextView priceTextView;
	}
	
	class DivideLine{
		ImageView imageView;
	}
}
