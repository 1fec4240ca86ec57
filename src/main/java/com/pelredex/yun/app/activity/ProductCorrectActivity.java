/*
 * Lets the user submit a correction for one product. The screen is prefilled from the ProductBO
 * passed in the launching intent. Clicking the submit layout first checks that the price, name and
 * standard are not empty, and only then does ProductCorrectLoadingDialog send them to the server,
 * along with the product's id, barcode, description and the phone number. A reply with resultId 1
 * thanks the user and closes the screen; any other non-null reply asks them to try again.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ProductBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.HashMap;

/************************************************************
 商品纠错
 **********************************************************/
public class ProductCorrectActivity extends BaseActivity {
	private MstoreTitleBar mTitleBar;
	private EditText mProductPriceEt;
	//商品名称
	private EditText mProductNameEt;
	private EditText mProductStandardEt;
	private EditText mTelEt;
	private ProductBO productBo;
	private RelativeLayout correctLayout;
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.product_correct);
		iniTitleBar();
		// The launching intent must carry extras, or getExtras() returns null here; a missing
		// product only leaves the fields empty in initData.
		productBo = (ProductBO) getIntent().getExtras().getSerializable(ProductBO.TAG);
		mProductPriceEt = (EditText) findViewById(R.id.product_price_et);
		mProductNameEt = (EditText) findViewById(R.id.product_name_et);
		mProductStandardEt = (EditText) findViewById(R.id.product_standard_et);
		mTelEt = (EditText) findViewById(R.id.tel_et);
		correctLayout = (RelativeLayout) findViewById(R.id.correct_layout);
		correctLayout.setOnClickListener(this);
		initData();
	}
	
	private void iniTitleBar(){
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("商品纠错", this);
	}
	
	private void initData(){
		if(productBo != null){
			String price = String.valueOf(productBo.price);
			// A price whose string form begins with "0", such as 0.0 or 0.5, leaves the field
			// empty with text size 14.47 so the user must type a price; 12.5 would be shown as
			// "12.5".
			if(price.startsWith("0")){
				mProductPriceEt.setText("");
				mProductPriceEt.setTextSize(14.47f);
			}else if(!TextUtils.isEmpty(price)){
				mProductPriceEt.setText(price);
			}
			
			if(!TextUtils.isEmpty(productBo.name)){
				mProductNameEt.setText(productBo.name);
			}
			
			if(!TextUtils.isEmpty(productBo.standard)){
				mProductStandardEt.setText(productBo.standard);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.correct_layout:
			if(validateForm()){
				new ProductCorrectLoadingDialog(this, R.string.loading_data, R.string.loading_fail).execute();
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 表单验证
	 * @return boolean 
	 *
	 */
	private boolean validateForm(){
		boolean valid = false;
		// Fields are checked in the order price, name, standard, after trimming, so
		// whitespace-only text counts as empty; the first empty one gets an error and a shake and
		// the rest are skipped. The phone field is never checked.
		if(TextUtils.isEmpty(mProductPriceEt.getText().toString().trim())){
			mProductPriceEt.setError("请填价格");
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			mProductPriceEt.startAnimation(shake);
		}else if(TextUtils.isEmpty(mProductNameEt.getText().toString().trim())){
			mProductNameEt.setError("请填品名");
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			mProductNameEt.startAnimation(shake);
		}else if(TextUtils.isEmpty(mProductStandardEt.getText().toString().trim())){
			mProductStandardEt.setError("请填规格");
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			mProductStandardEt.startAnimation(shake);
		}else{
			valid = true;
		}
		return valid;
	}
	
	
	/****************************************************
	 商品纠错
	 ***************************************************/
		class ProductCorrectLoadingDialog extends LoadingDialog<Object, BaseBO>{

			public ProductCorrectLoadingDialog(Context context, int loading,
					int loadFail) {
				super(context, loading, loadFail);
			}

			@Override
			protected BaseBO doInBackground(Object... params) {
				BaseBO baseBo = null;
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				// Id, barcode and description come unchanged from the product passed in; price,
				// name, standard and phone are the trimmed text the user entered.
				paramMap.put(ProductBO.ID, productBo.id);
				paramMap.put(ProductBO.PRICE, mProductPriceEt.getText().toString().trim());
				paramMap.put(ProductBO.NAME, mProductNameEt.getText().toString().trim());
				paramMap.put(ProductBO.PRODUCTBARCODE, productBo.barcode);
				paramMap.put(ProductBO.STANDARD, mProductStandardEt.getText().toString().trim());
				paramMap.put(ProductBO.DESC, productBo.desc);
				paramMap.put(ProductBO.USERTEL, mTelEt.getText().toString().trim());
				retJson = MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.DO_CORRECTPRODUCT, paramMap);
				baseBo = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
				return baseBo;
			}

			@Override
			public void doStuffWithResult(BaseBO result) {
				// A null result shows no message and keeps the screen open.
				if(result == null){
					return;
				}else if(result.resultId == 1 && !"".equals(result.resultMsg)){
					UIHelperUtil.showMsg(ProductCorrectActivity.this, "感谢您参加有奖纠错活动，我们会第一时间审核。");
					UIHelperUtil.finishActivity(ProductCorrectActivity.this);
				}else{
					UIHelperUtil.showMsg(ProductCorrectActivity.this, "请重新纠错");
				}
			}
			
		}
}
