/*
 * Binds product categories (ProductTypeBO) into rows with a colour label, type name and product
 * count, and reuses recycled views through a holder kept in the view's tag. The label colour comes
 * from UIHelperUtil.setProductListColor for the row's position, so a category's colour follows its
 * place in the list rather than its own data.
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
import com.pelredex.yun.app.model.ProductTypeBO;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.util.List;

public class ProductTypeAdapter extends BaseAdapter {

    private List<ProductTypeBO> mProductTypeList;

    private LayoutInflater mlayout;

    private ProductTypeBO selectedProductTypeBO;

    public ProductTypeAdapter(Context context,
                              List<ProductTypeBO> productTypeList, ProductTypeBO selectedProductTypeBo) {
        mProductTypeList = productTypeList;
        mlayout = LayoutInflater.from(context);
        this.selectedProductTypeBO = selectedProductTypeBo;
    }

    public int getCount() {
        // A null list counts as empty, so getView is never called for it.
        return mProductTypeList != null ? mProductTypeList.size() : 0;
    }

    public Object getItem(int index) {
        // Returns null for a null or empty list. An out-of-range index on a non-empty list still
        // throws.
        return mProductTypeList != null && mProductTypeList.size() > 0 ? mProductTypeList
                .get(index) : null;
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        ProductTypeBO productTypeBo = mProductTypeList.get(index);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mlayout.inflate(R.layout.producttypelist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mColorLabelTv = (TextView) convertView
                    .findViewById(R.id.color_label_tv);
            viewHolder.mTypeNameTv = (TextView) convertView
                    .findViewById(R.id.typename_tv);
            viewHolder.mProductCountTv = (TextView) convertView
                    .findViewById(R.id.productcount_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind and before the null check, so a recycled view always takes the colour
        // of its new position, even when the item at that position is null.
        viewHolder.mColorLabelTv
                .setBackgroundResource(UIHelperUtil.setProductListColor(index));

        if (productTypeBo != null) {
            // An empty typeName leaves the name view as it was, while the count is written for
            // every non-null item.
            if (!TextUtils.isEmpty(productTypeBo.typeName)) {
                viewHolder.mTypeNameTv.setText(productTypeBo.typeName);
            }
            viewHolder.mProductCountTv.setText(String
                    .valueOf(productTypeBo.productCount));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView mColorLabelTv;
        TextView mTypeNameTv;
        TextView mProductCountTv;
    }
}
