/*
 * Lists products with their name and price. For products already in the order, it also shows the
 * bought quantity and a minus control. Tapping minus lowers orderDetail.buycount by one and writes
 * the change through OrderDetailBO with the adapter's DBHelper, deleting the order detail once the
 * count reaches zero. Rows reuse views through a ViewHolder kept in the tag.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredex.yun.R;
import com.pelredex.yun.app.model.OrderDetailBO;
import com.pelredex.yun.app.model.ProductBO;
import com.pelredex.yun.common.database.DBHelper;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.util.List;

public class EatStoreProductAdapter extends BaseAdapter {

	private List<ProductBO> mProductList;
	private LayoutInflater mlayout;
	private DBHelper dbHelper;
	
	public EatStoreProductAdapter(Context context, List<ProductBO> productList) {
		mProductList = productList;
		mlayout = LayoutInflater.from(context);
		// One DBHelper is created per adapter and shared by every row's minus listener.
		dbHelper = new DBHelper(context);
	}

	public int getCount() {
		return mProductList!=null?mProductList.size():0;
	}

	public Object getItem(int index) {
		return (mProductList!=null&&mProductList.size()>0)?mProductList.get(index):null;
	}


	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final ProductBO productBo = mProductList.get(index);
		if (convertView == null) {
			convertView = mlayout.inflate(R.layout.productlist_type_item_for_eat, null);
			viewHolder = new ViewHolder();
			viewHolder.productImageView = (ImageView) convertView.findViewById(R.id.product_imageview);
			viewHolder.mDeleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_layout);
			viewHolder.mProductNameTv = (TextView) convertView.findViewById(R.id.productname_tv);
			viewHolder.mProductPriceTv = (TextView) convertView.findViewById(R.id.price_tv);		
			viewHolder.mProductNumTv = (TextView) convertView.findViewById(R.id.productnum_tv);				
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The count badge background is chosen from the row position by
		// UIHelperUtil.setOrderNumColor.
		int orderNumBg = UIHelperUtil.setOrderNumColor(index);
		viewHolder.mProductNumTv.setBackgroundResource(orderNumBg);
		
		if (productBo != null) {
			// Both controls start hidden and are shown only for items that have an order detail.
			// INVISIBLE keeps the space they take in the layout.
			viewHolder.mDeleteLayout.setVisibility(View.INVISIBLE);
			viewHolder.mProductNumTv.setVisibility(View.INVISIBLE);
			
			if(!TextUtils.isEmpty(productBo.name)){
				viewHolder.mProductNameTv.setText(productBo.name);
			}
			viewHolder.mProductPriceTv.setText("价格：" + String.valueOf(productBo.price));
					
			// This branch requires a saved detail, with an id above 0, and at least one item
			// bought. For example, id 5 with buycount 0 keeps the controls hidden.
			if(productBo.orderDetail != null && productBo.orderDetail.id > 0 && productBo.orderDetail.buycount > 0){
				viewHolder.mDeleteLayout.setVisibility(View.VISIBLE);
				viewHolder.mProductNumTv.setVisibility(View.VISIBLE);
				viewHolder.mProductNumTv.setText(String.valueOf(productBo.orderDetail.buycount));
				
				// A final copy of the holder lets the listener update this row's views.
				final ViewHolder holder = viewHolder;
				
				holder.mDeleteLayout.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {

						// The count is lowered in memory before the database write. Buycount 2
						// becomes 1, the detail is updated and the badge shows 1. Buycount 1
						// becomes 0, the detail is deleted and both controls are set to GONE,
						// which also frees their space.
						productBo.orderDetail.buycount --;
						if(productBo.orderDetail.buycount > 0){//更新详单购买数量
							OrderDetailBO retDetail = OrderDetailBO.doUpdateOrderDetail(productBo.orderDetail, false, dbHelper);
							if(retDetail != null){// 更新成功																		
								holder.mProductNumTv.setText(String.valueOf(productBo.orderDetail.buycount));
							}
						}else{
							//删除这个详单
							boolean retBool = OrderDetailBO.doDeleteOrderDetailById(productBo.orderDetail, dbHelper);
							if(retBool){														
								holder.mDeleteLayout.setVisibility(View.GONE);
								holder.mProductNumTv.setVisibility(View.GONE);
							}
						}									
					}
				});
			}
		}	
		return convertView;
	}

	
	static class ViewHolder {
		/** 商品图片 */
		ImageView productImageView;
		/** 减号按钮 */
		LinearLayout mDeleteLayout;
		/** 商品名称 */
		TextView mProductNameTv;
		/** 商品单价 */
		TextView mProductPriceTv;
		/** 商品规格 */
		TextView mProductStandardTv;
		/** 购买数量 */
		TextView mProductNumTv;
	}
}
