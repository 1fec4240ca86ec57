/*
 * Shows one discount from the intent together with its store. initActivity fills the photo, text,
 * time range, address, distance and phone, then records both the discount and the store in the
 * browse tables. onClick either dials the store or opens one of three store detail screens chosen
 * from the store's flags.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.DiscountBO;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

/**
 * 优惠详情：图片、标题、描述、起止时间，所属店铺（进入店铺页）和店铺电话；浏览记入优惠浏览记录
 */
public class DiscountInfoActivity extends BaseActivity {
	private DiscountBO discountBo;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.discount_info);
		discountBo = (DiscountBO) getIntent().getSerializableExtra(DiscountBO.TAG);
		// The store is nested inside the discount; onClick reads it again from discountBo rather
		// than keeping this local.
		StoreBO storeBo = discountBo.storeBo;
		MstoreTitleBar mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("优惠详情", this);
		// The photo is loaded only when the user's show-photo setting is on and the URL is
		// non-empty; otherwise the image view keeps its layout default.
		if (MstoreApplication.isShowPhoto && !TextUtils.isEmpty(discountBo.discountPhoto)) {
			MstoreApplication.imageLoader.displayImage(discountBo.discountPhoto,
					(ImageView) findViewById(R.id.discountphoto_iv));
		}
		((TextView) findViewById(R.id.discounttitle_tv)).setText(discountBo.discountTitle);
		((TextView) findViewById(R.id.discountdesc_tv)).setText(discountBo.discountDesc);
		((TextView) findViewById(R.id.discounttime_tv)).setText(discountBo.startTime + "至" + discountBo.endTime);
		((TextView) findViewById(R.id.store_name_tv)).setText(storeBo.storeName);
		((TextView) findViewById(R.id.store_addr_tv)).setText(storeBo.storeAddr);
		// The distance is shown only when both coordinates are present; getRangeByLngAndLat takes
		// longitude first, then latitude. When either is missing, the distance view keeps its
		// layout text.
		if (!TextUtils.isEmpty(storeBo.storeLat) && !TextUtils.isEmpty(storeBo.storeLng)) {
			double range = UIHelperUtil.getRangeByLngAndLat(Double.parseDouble(storeBo.storeLng),
					Double.parseDouble(storeBo.storeLat));
			((TextView) findViewById(R.id.storerange_tv)).setText(UIHelperUtil.getDistanceStr(range));
		}
		TextView storeTelTv = (TextView) findViewById(R.id.store_tel_tv);
		if (!TextUtils.isEmpty(storeBo.storeTel)) {
			storeTelTv.setText("电话：" + storeBo.storeTel);
			// The click listener is attached only when there is a number; otherwise the row is
			// hidden and cannot be tapped.
			storeTelTv.setOnClickListener(this);
		} else {
			storeTelTv.setVisibility(View.GONE);
		}
		findViewById(R.id.store_layout).setOnClickListener(this);
		// 浏览记录按storeId关联两张表，优惠和店铺都要记下
		DiscountBO.initBrowserDiscount(discountBo, MstoreApplication.dbHelper);
		StoreBO.initBrowserStore(storeBo, MstoreApplication.dbHelper, "m_discount_store_browse");
	}

	@Override
	public void onClick(View v) {
		StoreBO storeBo = discountBo.storeBo;
		switch (v.getId()) {
		case R.id.store_tel_tv:
			UIHelperUtil.doCallByTel(this, storeBo.storeTel);
			break;
		case R.id.store_layout:
			Intent intent = new Intent();
			// Goods take priority over discounts: isHadGood 1 with isHadDiscount 2 opens the
			// product page, isHadGood 0 with isHadDiscount 1 opens the discount page, and both 0
			// opens the info-only page.
			if (storeBo.isHadGood == 1) {
				intent.setClass(this, StoreDetailHasProductActivity.class);
			} else if (storeBo.isHadDiscount > 0) {
				intent.setClass(this, StoreDetailHasDiscount.class);
			} else {
				intent.setClass(this, StoreDetailOnlyInfoActivity.class);
			}
			intent.putExtra(StoreBO.TAG, storeBo);
			UIHelperUtil.startActivity(this, intent);
			break;
		default:
			break;
		}
	}
}
