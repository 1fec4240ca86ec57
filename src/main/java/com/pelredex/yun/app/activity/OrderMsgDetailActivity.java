/*
 * Shows one order message. The intent's OrderBO is kept while asynPostRequest looks up the order
 * by its id. If the reply has resultId 1, the intent's id and push fields are copied into the
 * fetched order, and that order is shown and kept. Any other reply shows the intent's order with a
 * toast. onClick reads the kept order to open the store page, call the store, or open the order
 * detail screen and close this one.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderStateEnum;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;
import com.pelredex.yun.common.cache.Httprequest;

import java.util.HashMap;

/**
 * 
 * 功能：消息详情
 * 
 * 
 */
public class OrderMsgDetailActivity extends BaseActivity {
	/** 标题栏 */
	private MstoreTitleBar mtitleBar;
	/** 动画 */
	private LinearLayout progressLayout;
	/** 详情布局 */
	private LinearLayout ordermsgLayout;
	/** 商店店名 */
	private LinearLayout storeLayout;
	/** 商店名字 */
	private TextView orderStoreNameTv;
	/** 订单号 */
	private TextView orderNoTv;
	/** 消息描述 */
	private TextView pushDescTv;
	/** 订单状态 */
	private TextView orderStateTv;
	/** 下单时间 */
	private TextView orderTimeTv;
	/** 重新点餐定 */
	private RelativeLayout doConfirmLayout;
	/** 重新拨打电话 */
	private RelativeLayout doTelLayout;
	/**
	 * Starts as the intent's order and is replaced by the merged lookup result on success; a click
	 * made before the reply arrives uses the intent's fields.
	 */
	private OrderBO intentOrderBo;
	/** 订单非成功取消 */
	private LinearLayout hadCancelDescLayout;
	/** 取消原因 */
	private TextView hadCancelDescTv;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.msgdetail_layout);

		// The extra must be present, since asynPostRequest reads its orderId right away.
		intentOrderBo = (OrderBO) this.getIntent().getSerializableExtra(
				OrderBO.TAG);
		// 初始化标题
		initTitleBar();
		initWidget();
		// Runs after initWidget because the callback writes into the widgets looked up there.
		asynPostRequest();
	}

	public void asynPostRequest() {
		// The lookup sends only the order id.
		paramMap = new HashMap<String, Object>();
		paramMap.put("orderId", intentOrderBo.orderId);
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this,
				Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest,
				ServerInterEnum.DO_SEARCHORDERBYID, paramMap, this);

		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String retJsonOld) {
				// The progress view is hidden whatever the reply turns out to be.
				progressLayout.setVisibility(View.GONE);

				String retJson = retJsonOld;
				if (!TextUtils.isEmpty(retJsonOld)) {
					retJson = ParamUtil.unicodeToChinese(retJsonOld);
				}

				OrderBO searchOrderBo = GsonUtil.getObjectFromGson(retJson,
						OrderBO.class);
				if (searchOrderBo != null && searchOrderBo.resultId == 1) {

					// The detail layout is made visible here only on success.
					ordermsgLayout.setVisibility(View.VISIBLE);
					// The id and push fields come from the intent order, overriding whatever the
					// reply holds for them, and the merged object becomes the state onClick uses.
					searchOrderBo.orderId = intentOrderBo.orderId;
					searchOrderBo.pushMsg = intentOrderBo.pushMsg;
					searchOrderBo.pushTime = intentOrderBo.pushTime;
					intentOrderBo = searchOrderBo;
					initWidgetData(intentOrderBo);

				} else {
					// On failure the intent's own fields are still shown.
					initWidgetData(intentOrderBo);
					UIHelperUtil.showMsg(OrderMsgDetailActivity.this,
							"暂无消息实体,请联系客服");
				}
			}
		});

	}

	private void initWidget() {
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		ordermsgLayout = (LinearLayout) findViewById(R.id.ordermsg_layout);
		storeLayout = (LinearLayout) findViewById(R.id.store_layout);

		orderStoreNameTv = (TextView) findViewById(R.id.order_storename_tv);
		pushDescTv = (TextView) findViewById(R.id.pushdesc_tv);
		orderNoTv = (TextView) findViewById(R.id.orderno_tv);
		orderStateTv = (TextView) findViewById(R.id.orderstate_tv);
		orderTimeTv = (TextView) findViewById(R.id.ordertime_tv);
		hadCancelDescTv = (TextView) findViewById(R.id.hascancel_desc_tv);

		hadCancelDescLayout = (LinearLayout) findViewById(R.id.hascancel_desc_layout);
		doConfirmLayout = (RelativeLayout) findViewById(R.id.doconfirm_layout);
		doTelLayout = (RelativeLayout) findViewById(R.id.dotel_layout);

		doConfirmLayout.setOnClickListener(this);
		doTelLayout.setOnClickListener(this);
		storeLayout.setOnClickListener(this);
	}

	/**
	 * 功能描述：填充数据
	 * 
	 * @param retBo
	 */
	private void initWidgetData(OrderBO retBo) {

		// Empty strings leave the layout's existing text in place. The cancel-reason block is only
		// ever made visible, never hidden, so it appears only for HAD_CANCEL orders.
		if (retBo != null) {
			if (!TextUtils.isEmpty(retBo.pushMsg)) {
				pushDescTv.setText(retBo.pushMsg);
			}

			if (retBo.orderState == OrderStateEnum.HAD_CANCEL.getStateId()) {
				hadCancelDescLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(retBo.orderStateDesc)) {
					hadCancelDescTv.setText(retBo.orderStateDesc);
				}
			}

			if (!TextUtils.isEmpty(retBo.storeName)) {
				orderStoreNameTv.setText(retBo.storeName);
			}

			if (!TextUtils.isEmpty(retBo.orderNo)) {
				orderNoTv.setText(retBo.orderNo);
			}

			// Unlike the other fields, the state text is set every time, from the enum entry for
			// orderState.
			orderStateTv.setText(OrderStateEnum.getEnum(retBo.orderState)
					.getStateDesc());

			if (!TextUtils.isEmpty(retBo.orderTime)) {
				orderTimeTv.setText(retBo.orderTime);
			}
		}
	}

	private void initTitleBar() {
		mtitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mtitleBar.setTitle("消息详情", this);
		mtitleBar.addBackTitleBtn(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {

		case R.id.store_layout:
			// The store page gets a StoreBO holding only the id and the name.
			StoreBO searchBo = new StoreBO();
			searchBo.storeId = intentOrderBo.storeId;
			searchBo.storeName = intentOrderBo.storeName;

			intent = new Intent(OrderMsgDetailActivity.this,
					StoreDetailHasProductActivity.class);
			intent.putExtra(StoreBO.TAG, searchBo);
			UIHelperUtil.startActivity(OrderMsgDetailActivity.this, intent);
			break;

		case R.id.dotel_layout:
			// 重新拨打电话
			if (intentOrderBo != null
					&& !TextUtils.isEmpty(intentOrderBo.storeTel)) {
				UIHelperUtil.doCallByTel(this, intentOrderBo.storeTel);
			} else {
				UIHelperUtil.showMsg(this, "暂无收录该商户电话");
			}
			break;

		case R.id.doconfirm_layout:
			// 重新点餐

			if (intentOrderBo.orderId > 0) {
				intent = new Intent(OrderMsgDetailActivity.this,
						WaitOrderDetailActivity.class);

				intent.putExtra("MyOrderActivity", "MyOrderActivity");

				intent.putExtra(OrderBO.TAG, intentOrderBo);

				UIHelperUtil.startAndFinishActivity(OrderMsgDetailActivity.this,
						intent);
			}
			break;

		default:
			break;
		}

	}
}
