/*
 * Looks up a product by the barcode in the intent. initActivity starts a ProductInfoLoadingDialog
 * task, whose doInBackground requests GET_PRODUCTINFO and parses a ProductBO. doStuffWithResult
 * then stores the product and fills the product layout, shows the no-data layout with the server's
 * message, or shows the server error message. The correct and book buttons both read the stored
 * productBo.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.ProductBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.HashMap;

/************************************************************
 商品信息：按条码查询扫到的商品，可纠错，书籍可看简介
 **********************************************************/
public class ProductInfoActivity extends BaseActivity {
	private MstoreTitleBar mTitleBar;
	private View productLayout;
	private View noDataLayout;
	private ProductBO productBo;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.product_info_layout);
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("商品信息", this);
		productLayout = findViewById(R.id.product_layout);
		noDataLayout = findViewById(R.id.no_data_layout);
		findViewById(R.id.correct_btn).setOnClickListener(this);
		findViewById(R.id.book_btn).setOnClickListener(this);
		String barcode = getIntent().getStringExtra(ProductBO.PRODUCTBARCODE);
		// The barcode is sent as received, even when the extra is missing and it is null.
		new ProductInfoLoadingDialog(this, R.string.loading_data, R.string.loading_fail).execute(barcode);
	}

	/** 条码以978/979开头（ISBN）的是书籍 */
	private boolean isBook() {
		// 978 and 979 are the ISBN-13 prefixes, e.g. "9787111213826" counts as a book and
		// "6901234567892" does not; a null barcode is never a book.
		return productBo.barcode != null && (productBo.barcode.startsWith("978") || productBo.barcode.startsWith("979"));
	}

	private void initData() {
		productLayout.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(productBo.photo)) {
			MstoreApplication.imageLoader.displayImage(productBo.photo, (ImageView) findViewById(R.id.product_photo));
		}
		((TextView) findViewById(R.id.product_name_tv)).setText(productBo.name);
		// The unit becomes a suffix on the price, e.g. price 3.5 with unit "瓶" shows "￥3.5/瓶", and
		// an empty unit shows "￥3.5".
		String unit = TextUtils.isEmpty(productBo.unit) ? "" : "/" + productBo.unit;
		((TextView) findViewById(R.id.product_price_tv)).setText("￥" + productBo.price + unit);
		if (!TextUtils.isEmpty(productBo.standard)) {
			((TextView) findViewById(R.id.product_standard_tv)).setText("规格：" + productBo.standard);
		}
		((TextView) findViewById(R.id.product_desc_tv)).setText(productBo.desc);
		// The book button becomes visible only for books, so its click handler runs only after
		// productBo has been set.
		if (isBook()) {
			findViewById(R.id.book_btn).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.correct_btn:
			Intent intent = new Intent(this, ProductCorrectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ProductBO.TAG, productBo);
			intent.putExtras(bundle);
			UIHelperUtil.startActivity(this, intent);
			break;
		case R.id.book_btn:
			Intent bookIntent = new Intent(this, WebViewBookActivity.class);
			// The product id is passed as a string under "bookId".
			bookIntent.putExtra("bookId", String.valueOf(productBo.id));
			UIHelperUtil.startActivity(this, bookIntent);
			break;
		}
	}

	/****************************************************
	 按条码查询商品信息
	 ***************************************************/
	class ProductInfoLoadingDialog extends LoadingDialog<String, ProductBO> {

		public ProductInfoLoadingDialog(Context context, int loading, int loadFail) {
			super(context, loading, loadFail);
		}

		@Override
		protected ProductBO doInBackground(String... params) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(ProductBO.PRODUCTBARCODE, params[0]);
			// Runs off the UI thread; the raw response is kept in retJson as well as parsed for
			// the return value.
			retJson = MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.GET_PRODUCTINFO, paramMap);
			return GsonUtil.getObjectFromGson(retJson, ProductBO.class);
		}

		@Override
		public void doStuffWithResult(ProductBO result) {
			// null means the response could not be parsed; any resultId other than 1 is a business
			// failure, and its resultMsg is shown to the user.
			if (result == null) {
				UIHelperUtil.showServerErrorMsg(ProductInfoActivity.this);
			} else if (result.resultId == 1) {
				productBo = result;
				initData();
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
				UIHelperUtil.showMsg(ProductInfoActivity.this, result.resultMsg);
			}
		}
	}
}
