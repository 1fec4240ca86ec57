/*
 * Binds products (ProductBO) into list rows with an image, a filtered name and a price per unit,
 * and reuses recycled views through a holder kept in the view's tag. An isEatStore flag given at
 * construction selects the food layout and its view-detail button. Images load through the shared
 * image loader with a default product image as stub and fallback, or that default is shown
 * directly when MstoreApplication.isShowPhoto is off. The detail button opens FoodDetailActivity
 * with the product and the hosting activity's current order, so a food-layout adapter needs a
 * StoreDetailHasProductActivity as its context.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.pelredex.yun.app.activity.FoodDetailActivity;
import com.pelredex.yun.app.activity.StoreDetailHasProductActivity;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.ProductBO;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductAdapter extends BaseAdapter {

    private List<ProductBO> mProductList;
    private LayoutInflater mlayout;
    private Context context;
    private DisplayImageOptions options;
    /**
     * Fixed for the adapter's lifetime, so the layout it selects and the viewDetailIv lookup stay
     * in step for every row this adapter inflates.
     */
    private boolean isEatStore=false;

    public ProductAdapter(Context context, List<ProductBO> productList,boolean isEatStore) {
        this.context = context;
        mProductList = productList;
        mlayout = LayoutInflater.from(context);
        this.isEatStore=isEatStore;
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_product_image)
                .showImageForEmptyUri(R.drawable.default_product_image)
                .showImageOnFail(R.drawable.default_product_image).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for rows of a null list.
        return mProductList != null ? mProductList.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        // Returns null for a null or empty list instead of throwing. An out-of-range index on a
        // non-empty list still throws.
        return mProductList != null && mProductList.size() > 0 ? mProductList
                .get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        final ProductBO productBo = mProductList.get(index);
        ProductAdapter.ViewHolder viewHolder;
        if (convertView == null) {
        	if(isEatStore){
        		 convertView = mlayout.inflate(R.layout.productlist_type_item_for_eat, null);
        		 
        	}else{
        		 convertView = mlayout.inflate(R.layout.productlist_type_item, null);	
        	}
            viewHolder = new ViewHolder();
            viewHolder.productImageView = (ImageView) convertView
                    .findViewById(R.id.product_imageview);
            viewHolder.mDeleteLayout = (View) convertView
                    .findViewById(R.id.delete_layout);
            viewHolder.mProductNameTv = (TextView) convertView
                    .findViewById(R.id.productname_tv);
            viewHolder.mProductPriceTv = (TextView) convertView
                    .findViewById(R.id.price_tv);
            // viewDetailIv is only looked up for the food layout, and every later use is
            // guarded by the same flag.
            if(isEatStore){
            	viewHolder.viewDetailIv=(ImageView)convertView.findViewById(R.id.view_detail);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (productBo != null) {
            if(MstoreApplication.isShowPhoto){
            	MstoreApplication.imageLoader.displayImage(productBo.photo, viewHolder.productImageView, options);
            }else{
            	viewHolder.productImageView
            	.setImageDrawable(context.getResources()
            			.getDrawable(R.drawable.default_product_image));
            }
            if (!TextUtils.isEmpty(productBo.name)) {
            	// The name is shown after stringFilter, not as stored.
            	String name=stringFilter(productBo.name);
                viewHolder.mProductNameTv.setText(name);
            }
            if(isEatStore){
            	viewHolder.viewDetailIv.setVisibility(View.VISIBLE);
            	// A new listener is set on every bind, replacing the one from the view's previous
            	// row, and it captures this row's productBo. The context cast and the read of
            	// orderBo both happen at click time, so the order sent is whatever the activity
            	// holds when the button is tapped.
            	viewHolder.viewDetailIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,FoodDetailActivity.class);
						intent.putExtra(ProductBO.TAG,productBo);
						intent.putExtra(OrderBO.TAG,((StoreDetailHasProductActivity)context).orderBo);
						UIHelperUtil.startActivity((StoreDetailHasProductActivity)context,intent);
					}
				});
            }

            // The price is joined with the unit after a slash, e.g. unit "kg" gives "￥<price>/kg".
            // The price is printed through String.valueOf with no fixed-decimal formatting.
            viewHolder.mProductPriceTv.setText("￥"
                    + String.valueOf(productBo.price)+"/"+productBo.unit);
        }

        return convertView;
    }

    static class ViewHolder {
    	ImageView productImageView;
        View mDeleteLayout;
        TextView mProductNameTv;
        TextView mProductPriceTv;
        TextView mProductStandardTv;
        ImageView viewDetailIv;
        TextView mProductNumTv;

    }
    /**
     * 
     * 全角转半角
     * @param input String.
     * @return 半角字符串.
     */
    public static String ToDBC(String input) {
            // Works on a char copy of the input. The ideographic space (12288) becomes a plain
            // space (32). Each char strictly between 65280 and 65375, that is 65281 to 65374, is
            // shifted down by 65248, e.g. 65281 becomes 33, the ASCII '!'. All other chars are
            // kept as they are.
            char[] c = input.toCharArray();
            for (int i = 0; i < c.length; i++) {
                    if (c[i] == 12288) {
                            c[i] = (char) 32;
                            continue;
                    }

                    if (c[i] > 65280 && c[i] < 65375)
                       c[i] = (char) (c[i] - 65248);
            }
            return new String(c);
    }

    public static String stringFilter(String str){
    	// The full-width 【, 】, ！ and ： are swapped for their ASCII forms, then 『 and 』 are deleted
    	// and surrounding whitespace is trimmed, e.g. "【A】！ " becomes "[A]!". Other full-width
    	// characters pass through unchanged. str must not be null, and getView calls this only for
    	// non-empty names.
    	String afterStr=str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
        String regEx="[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(afterStr); 
        return m.replaceAll("").trim();
}
}
