/*
 * Shows one order passed in the launching Intent: its status history, plus a bottom button and
 * reminder text chosen from the order's numeric state. The order object read in initActivity is
 * used by every later step: the title, the history list, the phone button, the detail link and the
 * state update request. The history rows are copied from that order into the adapter's list, with
 * no fetch of their own. The button's label decides which new state the confirm dialog sends, so
 * the label text and the request are tied together.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.OrderStateAdapter;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderStateBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;
import com.pelredex.yun.common.cache.Httprequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
  *@function: 订单状态
  *@fileName: OrderStateActivity
 */
public class OrderStateActivity extends BaseActivity {

	/**
	 * Wraps the content; asynGetData makes it visible and hides progressLayout once the list is
	 * filled.
	 */
	private LinearLayout orderSataeLayout;
	/*标题*/
	private MstoreTitleBar mTitlebar;
	/*进度条*/
	private LinearLayout progressLayout;
	/*友情提醒*/
	private TextView friendshipRemindTxt;
	/*底部布局*/
	private RelativeLayout orderLayout;
	/*确认收货*/
	private Button actionBtn;
	/*list*/
	private ListView orderStateLv;
	/*adapter*/
	private OrderStateAdapter orderStateAdapter;
	/**
	 * The adapter is built around this same list instance, so adding to it and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<OrderStateBO> stateList = new ArrayList<OrderStateBO>();
	/*intent传过来的订单详情*/
	private OrderBO intentOrderBo;
	
	/*订单详情 布局*/
	private RelativeLayout orderInfoLayout;
	
	/*标记*/
	private String openedFrom;
	
	/*dialog*/
	private CustomDialog customDialog;
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// The extra key and the value compared below are the same string; when they match, the
		// order-detail link is hidden.
		openedFrom = getIntent().getStringExtra("MyOrderActivity");
		intentOrderBo = (OrderBO) getIntent().getSerializableExtra(OrderBO.TAG);
		// The layout must be set before any findViewById lookup below, including the ones in
		// initTitleBar.
		setContentView(R.layout.order_state);
		initTitleBar();
		orderSataeLayout = (LinearLayout) findViewById(R.id.order_satae_layout);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		friendshipRemindTxt = (TextView) findViewById(R.id.friendship_remind_txt);
		orderLayout = (RelativeLayout) findViewById(R.id.order_layout);
		// The action button has the id login_btn, which is the case onClick matches for cancel or
		// confirm.
		actionBtn = (Button) findViewById(R.id.login_btn);
		orderStateLv = (ListView) findViewById(R.id.order_state_lv);
		orderStateAdapter = new OrderStateAdapter(this, stateList);
		orderStateLv.setAdapter(orderStateAdapter);
		orderStateLv.setDivider(null);
		orderInfoLayout = (RelativeLayout) findViewById(R.id.order_info_layout);
		// The activity itself is the click listener; onClick routes each click by view id.
		orderInfoLayout.setOnClickListener(this);
		actionBtn.setOnClickListener(this);
		/*按订单状态设置按钮和提醒文字*/
		if (intentOrderBo != null) {
			// States 1, 2, 3 and 11 get the cancel label. Example: state 2 shows 取消订单, and
			// confirming then sends orderState 9; state 5 shows 确认收货 and sends 8.
			if (intentOrderBo.orderState == 1 || intentOrderBo.orderState == 2
					|| intentOrderBo.orderState == 3 || intentOrderBo.orderState == 11) {
				actionBtn.setText("取消订单");
				friendshipRemindTxt.setText("您已下单成功，请等待商家确认订单");
			} else if (intentOrderBo.orderState == 5) {
				actionBtn.setText("确认收货");
				friendshipRemindTxt.setText("店家已接受您的订单，请等待商家送货");
			} else if (intentOrderBo.orderState == 6 || intentOrderBo.orderState == 7) {
				actionBtn.setText("确认收货");
				friendshipRemindTxt.setText("店家正在给您送货，请注意收货");
			} else if (intentOrderBo.orderState == 11) {
				actionBtn.setText("确认收货");
				friendshipRemindTxt.setText("店家未响应您的订单，建议电话联系");
			} else if (intentOrderBo.orderState == 4) {
				// States 4, 8, 9, 10 and 0 hide the whole bottom bar, so no action can be sent;
				// any state not listed keeps the layout's default button text.
				orderLayout.setVisibility(View.GONE);
				friendshipRemindTxt.setText("店家已拒绝您的订单");
			} else if (intentOrderBo.orderState == 8) {
				orderLayout.setVisibility(View.GONE);
				friendshipRemindTxt.setText("您的订单已完成");
			} else if (intentOrderBo.orderState == 9) {
				orderLayout.setVisibility(View.GONE);
				friendshipRemindTxt.setText("您的订单已取消");
			} else if (intentOrderBo.orderState == 10) {
				orderLayout.setVisibility(View.GONE);
				friendshipRemindTxt.setText("您的订单已完成");
			} else if (intentOrderBo.orderState == 0) {
				orderLayout.setVisibility(View.GONE);
				friendshipRemindTxt.setText("待提交");
			}
		}
		
		/*带有 MyOrderActivity 标记时   将 订单详情 隐藏*/
		if (!TextUtils.isEmpty(openedFrom) && openedFrom.equals("MyOrderActivity")) {
			orderInfoLayout.setVisibility(View.GONE);
		}
		
		// Runs after the adapter is attached, because it fills stateList and refreshes the
		// adapter.
		asynGetData();
	}

	/**
	  * @function:初始化标题
	 */
	private void initTitleBar() {
		/*添加自定义标题*/
		mTitlebar = (MstoreTitleBar) findViewById(R.id.titlebar);
		/*添加返回按钮*/
		mTitlebar.addBackTitleBtn(this);
		/*添加标题内容*/
		if (!TextUtils.isEmpty(intentOrderBo.storeName)) {
			// The store name is the title; an empty or null name falls back to fixed text.
			mTitlebar.setTitle(intentOrderBo.storeName, this);
		} else {
			mTitlebar.setTitle("我的消息", this);
		}
		/*右边的添加电话按钮*/
		mTitlebar.addRightTitleBtn(this, this, R.drawable.tel_style);
	}

	/**
	  * @function: 数据初始化
	 */
	private void asynGetData() {
		// Entries are copied only when the order has a non-empty history; stateList starts empty,
		// so this single call does not duplicate rows.
		if (intentOrderBo.orderStateBo != null && intentOrderBo.orderStateBo.size() > 0) {
			stateList.addAll(intentOrderBo.orderStateBo);
			orderStateAdapter.notifyDataSetChanged();
		}
		UIHelperUtil.setListViewHeightBasedOnChildren(orderStateLv);
		orderStateAdapter.notifyDataSetChanged();
		// Content is shown and the progress view hidden even when the history is empty.
		orderSataeLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/*电话*/
		case R.id.right_titlebar_layout:
			// ACTION_DIAL opens the dialer with the number filled in and places no call; an empty
			// or null number only shows a message.
			if (!TextUtils.isEmpty(intentOrderBo.storeTel)) {
				if (!TextUtils.isEmpty(intentOrderBo.storeTel)){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + intentOrderBo.storeTel));
					UIHelperUtil.startActivity(this,intent);
				}
			} else {
				UIHelperUtil.showMsg(this, "暂无电话");
			}
			
			break;
			
		/*取消订单/确认收货*/
		case R.id.login_btn:
			// The question is built from the current label, e.g. 取消订单 gives "是否取消订单?".
			customDialog = new CustomDialog(this, R.style.CustomDialog,"是否"+actionBtn.getText().toString()+"?",null,null , "是", "否",
					new View.OnClickListener() {
						public void onClick(View view) {
							/*隐藏按钮，显示进度*/
							customDialog.submitBtnLayout.setVisibility(View.GONE);
							customDialog.submitPregrossLayout.setVisibility(View.VISIBLE);
							HashMap<String, Object> paramMap = new HashMap<String, Object>();
							// Reads the logged-in user from the application, so userBo must be set
							// before this screen is used.
							paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
							paramMap.put("orderId", intentOrderBo.orderId);
							// The trimmed label selects the target state: 确认收货 gives 8 and 取消订单
							// gives 9; any other label sends no orderState.
							if (actionBtn.getText().toString().trim().equals("确认收货")) {
								paramMap.put("orderState",8);
							} else if (actionBtn.getText().toString().trim().equals("取消订单")) {
								paramMap.put("orderState",9);
							}
							// Builds an asynchronous POST to the base URL; textLoaded receives the
							// raw response text.
							GalHttpRequest mRequest = GalHttpRequest.requestWithURL(OrderStateActivity.this, Httprequest.BASE_REQUEST_URL);
							ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_UPDATEORDERSTATE, paramMap, OrderStateActivity.this);
				            mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
								@Override
								public void textLoaded(String json) {
									if (!TextUtils.isEmpty(json)) {
										// Escape sequences are turned into Chinese text before
										// Gson parsing; an empty response skips this step.
										json = ParamUtil.unicodeToChinese(json);
									}
									BaseBO baseBo = GsonUtil.getObjectFromGson(json, BaseBO.class);
									// Only resultId 1 counts as success; unparseable text leaves
									// baseBo null and falls into the failure message.
									if (baseBo != null && baseBo.resultId == 1) {
										UIHelperUtil.showMsg(OrderStateActivity.this,"操作成功");
										/*1=返回后 刷新页面*/
										MstoreApplication.Message = 1;
										UIHelperUtil.finishActivity(OrderStateActivity.this);
									} else {
										UIHelperUtil.showMsg(OrderStateActivity.this,"操作失败，请重试...");
									}
									// The dialog is dismissed after both success and failure.
									customDialog.dismiss();
								}
							}); 
						}
					},
					new View.OnClickListener() {
						public void onClick(View view) {
							customDialog.dismiss();
						}
					});
			customDialog.show();
			break;
			
		/*订单详情*/
		case R.id.order_info_layout:
			Intent intent = new Intent(OrderStateActivity.this, WaitOrderDetailActivity.class);
			intent.putExtra(OrderBO.TAG, intentOrderBo);
			// Opens the detail screen and closes this one in the same step.
			UIHelperUtil.startAndFinishActivity(this, intent);
			break;
			
		default:
			break;
		}
		
	}

}
