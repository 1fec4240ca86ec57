/*
 * Shows one order's details and lets the user cancel it, mark it received, call the store or open
 * the store's page. Startup reads the order passed in the intent, sets the action button from its
 * state, then requests the order by id; only a successful reply triggers the second request for
 * its line items. Those fill a list that shares one backing list with its adapter. Button taps
 * open a yes/no dialog whose yes handler posts a new order state and closes the screen on success.
 * A vertical swipe, enabled only when the screen was opened with the "MyOrderActivity" marker,
 * fades the order-state bar in or out.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.SubmitOrderDetailAdapter;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderDetailBO;
import com.pelredex.yun.app.model.OrderStateEnum;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.pelredex.yun.common.widget.listview.CornerListView;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;
import com.pelredex.yun.common.cache.Httprequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WaitOrderDetailActivity extends BaseActivity implements GestureDetector.OnGestureListener {

    private MstoreTitleBar mtitleBar;
    private LinearLayout orderLayout; // 整个订单的主路
    private LinearLayout orderProgressLayout; // progresslayout
    private LinearLayout orderInfoLayout; // 订单信息
    private RelativeLayout orderStateLayout; //订单状态
    private LinearLayout progressLayout; // 加载等待
    private RelativeLayout promptLayout;//空数据提示
    private LinearLayout storeLayout; // 商家整行
    private Button confirmOrderBtn; // 确认订单按钮
    private TextView orderStoreNameTv; // 商家名称
    private RelativeLayout orderBtnLayout; // 最右边的图片
    private TextView orderStateTv; // 订单状态信息
    private TextView orderTimeTv; // 下单时间信息
    private TextView orderNoTv; // 订单号码信息
    private TextView orderAddrTv; // 送货地址信息
    private TextView orderTelphoneTv; // 送货电话信息
    private TextView totalPriceTv; // 总价信息
    private TextView orderDescTv; // 留言描述
    private OrderBO intentOrderBo;// 跳转意图
    /**
     * Backing list handed to the adapter in initWidget; it is refilled in place and the adapter
     * notified, so the adapter must keep pointing at this same instance.
     */
    private List<OrderDetailBO> orderDetailList = new ArrayList<OrderDetailBO>();
    private CornerListView orderDetailListView; // 订单详情列表
    private SubmitOrderDetailAdapter orderDetailAdapter; // 订单详情列表
    private GestureDetector detector; // 手势
    /**
     * Both flags start at 0, so the first long swipe in either direction is accepted; afterwards
     * they flip together so each direction fires once until the other one runs.
     */
    private int openFlag;//=0不显示订单状态信息 、=1显示订单状态信息
    private int closeFlag;//=0显示订单状态信息 、=1不显示订单状态信息
    /**
     * Value of the intent extra keyed "MyOrderActivity"; only the exact string "MyOrderActivity"
     * enables the swipe, and it is forwarded to OrderStateActivity so the marker survives that
     * screen.
     */
    private String openedFrom;
    /**
     * Holds whichever cancel or finish dialog was built last; the request callbacks dismiss it
     * through this field, so it must be assigned before doConfirmOrder or doDeleteOrder runs.
     */
    private CustomDialog customDialog;
	private LinearLayout hadCancelDescLayout;
	private TextView hadCancelDescTv;
    
    
    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // The layout must be set before initTitleBar and initWidget look up views, and the widgets
        // must exist before asynOrderInfoRequest, whose callback writes into them.
        setContentView(R.layout.wait_orderinfo_layout);
        detector = new GestureDetector(this);
        openedFrom = getIntent().getStringExtra("MyOrderActivity");
        // The order received here drives the request id, the button label, the dial number and the
        // store page; the request below reads its orderId without a null check, so callers must
        // pass an OrderBO.
        intentOrderBo = (OrderBO) getIntent().getSerializableExtra(OrderBO.TAG);
        initTitleBar();
        initWidget();
        asynOrderInfoRequest();
    }

    /**
     * 加载订单信息
     */
    public void asynOrderInfoRequest() {
        // Reassigns a new map on each call rather than reusing the previous parameters.
        paramMap = new HashMap<String, Object>();
        paramMap.put("orderId", intentOrderBo.orderId);
        GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
        ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_SEARCHORDERBYID, paramMap, this);
        mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

            @Override
            public void textLoaded(String result) {
                // Hides the loading panel whichever way the reply goes, including an empty or
                // unparsable one.
                orderProgressLayout.setVisibility(View.GONE);
                // Empty replies skip the unicode conversion and go straight to the parser as they
                // are.
                String retJson = TextUtils.isEmpty(result) ? result : ParamUtil.unicodeToChinese(result);
                OrderBO orderBo = GsonUtil.getObjectFromGson(retJson, OrderBO.class);
                if (orderBo != null && orderBo.resultId == 1) {
                    orderInfoLayout.setVisibility(View.VISIBLE);
                    // The id that was requested is written back onto the parsed order, so the
                    // displayed object carries the same orderId as the intent.
                    orderBo.orderId =  intentOrderBo.orderId;
                    initWidgetData(orderBo);
                    // Line items are only requested after the order itself loaded with resultId 1,
                    // so a failed first call never shows a detail list.
                    asynPostRequest();
                } else {
                    // initWidgetData ignores a null order, so a reply that does not parse leaves
                    // the fields as laid out and only the message below appears.
                    initWidgetData(orderBo);
                    UIHelperUtil.showMsg(WaitOrderDetailActivity.this, "暂无消息实体,请联系客服");
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        orderLayout = (LinearLayout) findViewById(R.id.order_layout);
        orderProgressLayout = (LinearLayout) findViewById(R.id.order_progress_layout);
        orderInfoLayout = (LinearLayout) findViewById(R.id.orderinfo_layout);
        orderBtnLayout = (RelativeLayout) findViewById(R.id.order_btn_layout);
        orderStateLayout = (RelativeLayout) findViewById(R.id.order_state_layout);
        // The activity is the click listener for every view registered here; onClick tells them
        // apart by view id.
        orderBtnLayout.setOnClickListener(this);
        orderStateLayout.setOnClickListener(this);

        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        promptLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        storeLayout = (LinearLayout) findViewById(R.id.store_layout);
        confirmOrderBtn = (Button) findViewById(R.id.confirmorder_btn);
        orderStoreNameTv = (TextView) findViewById(R.id.order_storename_tv);
        orderStateTv = (TextView) findViewById(R.id.orderstate_tv);
        orderTimeTv = (TextView) findViewById(R.id.ordertime_tv);
        orderNoTv = (TextView) findViewById(R.id.orderno_tv);
        orderAddrTv = (TextView) findViewById(R.id.orderaddress_tv);
        orderTelphoneTv = (TextView) findViewById(R.id.ordertelphone_tv);
        totalPriceTv = (TextView) findViewById(R.id.order_totalprice_tv);
        orderDescTv = (TextView) findViewById(R.id.orderdesc_tv);
        hadCancelDescTv = (TextView) findViewById(R.id.hascancel_desc_tv);
        hadCancelDescLayout = (LinearLayout) findViewById(R.id.hascancel_desc_layout);

        orderDetailListView = (CornerListView) findViewById(R.id.orderdetail_lv);
        // Disabled so rows take no taps; the list is resized after each fill so all rows show in
        // the page.
        orderDetailListView.setEnabled(false);
        orderDetailAdapter = new SubmitOrderDetailAdapter(this, orderDetailList);

        if (intentOrderBo != null) {
            // The label comes from the raw state of the intent's order: states 1, 2, 3 and 11 read
            // as cancel, 5, 6 and 7 as confirm receipt, and every other state hides the button.
            // onClick decides the real action separately through OrderStateEnum.
            if (intentOrderBo.orderState == 1
                    || intentOrderBo.orderState == 2
                    || intentOrderBo.orderState == 3
                    || intentOrderBo.orderState == 11) {
                confirmOrderBtn.setText("取消订单");
            } else if (intentOrderBo.orderState == 5
                    || intentOrderBo.orderState == 6
                    || intentOrderBo.orderState == 7) {
                confirmOrderBtn.setText("确认收货");
            } else {
                confirmOrderBtn.setVisibility(View.GONE);
            }
        }
        storeLayout.setOnClickListener(this);
        confirmOrderBtn.setOnClickListener(this);
    }

    /**
     * 初始化控件数据
     */
    private void initWidgetData(OrderBO orderBo) {
        if (orderBo != null) {
            // A cancelled order shows the reason panel and hides the action button, overriding the
            // label chosen in initWidget; when the server gave no reason a fixed fallback text is
            // shown.
            if(orderBo.orderState == OrderStateEnum.HAD_CANCEL.getStateId()){
            	hadCancelDescLayout.setVisibility(View.VISIBLE);
            	confirmOrderBtn.setVisibility(View.GONE);
            	if(!TextUtils.isEmpty(orderBo.orderStateDesc)){
            		hadCancelDescTv.setText(orderBo.orderStateDesc);
            	} else{
            		hadCancelDescTv.setText("店家木有给拒绝理由，请电话联系");
            	}
            }
            
            // Each text field is only overwritten when the server value is non-empty, so missing
            // values keep whatever the layout already shows.
            if (!TextUtils.isEmpty(orderBo.storeName)) {
                orderStoreNameTv.setText(orderBo.storeName);
            }
            if (!TextUtils.isEmpty(orderBo.orderNo)) {
                orderNoTv.setText(orderBo.orderNo);
            }
            orderStateTv.setText(OrderStateEnum.getEnum(orderBo.orderState).getStateDesc());
            if (!TextUtils.isEmpty(orderBo.orderTime)) {
                orderTimeTv.setText(orderBo.orderTime);
            }
            if (orderBo.addrBo != null && !TextUtils.isEmpty(orderBo.addrBo.address)) {
                orderAddrTv.setText(orderBo.addrBo.address);
            }
            if (orderBo.addrBo != null && !TextUtils.isEmpty(orderBo.addrBo.telphone)) {
                orderTelphoneTv.setText(orderBo.addrBo.telphone);
            }
            String orderDesc = "";
            // The reach time is left out when empty or when it contains "0000"; the free-text note
            // is appended after a space.
            if (!TextUtils.isEmpty(orderBo.orderReachTime) && !orderBo.orderReachTime.contains("0000")) {
                orderDesc += "送达时间:" + orderBo.orderReachTime;
            }
            if (!TextUtils.isEmpty(orderBo.orderDesc)) {
                orderDesc += " " + orderBo.orderDesc;
            }
            // Example: a reach time plus an empty note gives "送达时间:<time>"; a note alone gives "
            // <note>", which trim turns into "<note>"; neither gives "暂无".
            orderDescTv.setText(TextUtils.isEmpty(orderDesc) ? "暂无" : orderDesc.trim());
            // The price is shown with String.valueOf, so its digits and decimals follow the
            // field's own type with no extra formatting, then the yuan suffix.
            totalPriceTv.setText(String.valueOf(orderBo.totalPrice) + "元");
        }

    }

    /**
     * 加载订单详情
     */
    public void asynPostRequest() {
        paramMap = new HashMap<String, Object>();
        paramMap.put("orderId", intentOrderBo.orderId);
        GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
        ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_ORDERDETAILLIST, paramMap, this);
        mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
            @Override
            public void textLoaded(String result) {
                // Hides the detail loading panel before the outcome is checked.
                progressLayout.setVisibility(View.GONE);
                String retJson = TextUtils.isEmpty(result) ? result : ParamUtil.unicodeToChinese(result);
                OrderDetailBO orderDetailbo = GsonUtil.getObjectFromGson(retJson, OrderDetailBO.class);
                // Only a parsed reply with at least one row fills the list: old rows are cleared,
                // the new ones added, the adapter attached and the height recomputed.
                if (orderDetailbo != null && orderDetailbo.data != null
                        && orderDetailbo.data.size() > 0) {
                    orderDetailListView.setVisibility(View.VISIBLE);
                    promptLayout.setVisibility(View.GONE);
                    orderDetailList.clear();
                    orderDetailList.addAll(orderDetailbo.data);
                    orderDetailAdapter.notifyDataSetChanged();
                    orderDetailListView.setAdapter(orderDetailAdapter);
                    UIHelperUtil.setListViewHeightBasedOnChildren(orderDetailListView);
                } else {
                	// Reached only when the outer condition failed, so the same test here is false
                	// and the empty prompt is what shows.
                	if(orderDetailbo != null && orderDetailbo.data != null && orderDetailbo.data.size() > 0){
                		orderDetailListView.setVisibility(View.VISIBLE);
                        promptLayout.setVisibility(View.GONE);
                        orderDetailAdapter.notifyDataSetChanged();
                        orderDetailListView.setAdapter(orderDetailAdapter);
                        UIHelperUtil.setListViewHeightBasedOnChildren(orderDetailListView);
                	} else{
                		orderDetailListView.setVisibility(View.GONE);
                        promptLayout.setVisibility(View.VISIBLE);
                	}
                }
            }
        });
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        mtitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
        mtitleBar.setTitle("订单详情", this);
        mtitleBar.addBackTitleBtn(this);
        // The right-hand title button also reports to this activity; its clicks arrive in onClick
        // as right_titlebar_layout.
        mtitleBar.addRightTitleBtn(this, this, R.drawable.tel_style);
    }
    
    /**
     * 确认订单校验
     */
	private void doConfirmOrder() {
		// Posts the finished state for this order on behalf of the logged-in user;
		// MstoreApplication.userBo must already be set.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("orderId", intentOrderBo.orderId);
		paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
		paramMap.put("orderState", OrderStateEnum.HAD_FINISH.getStateId());
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(WaitOrderDetailActivity.this, Httprequest.BASE_REQUEST_URL);
        ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_UPDATEORDERSTATE, paramMap, WaitOrderDetailActivity.this);
        mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

            @Override
            public void textLoaded(String result) {
                String retJson = TextUtils.isEmpty(result) ? result : ParamUtil.unicodeToChinese(result);
                BaseBO baseBo = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
                // resultId 1 shows the server message and closes the screen; any other parsed
                // reply only shows the message, and an unparsable reply shows nothing.
                if (baseBo != null && baseBo.resultId == 1) {
                	UIHelperUtil.showMsg(WaitOrderDetailActivity.this, baseBo.resultMsg);
                	UIHelperUtil.finishActivity(WaitOrderDetailActivity.this);
                } else if (baseBo != null) {
                	UIHelperUtil.showMsg(WaitOrderDetailActivity.this, baseBo.resultMsg);
                }
                // The dialog is dismissed in every outcome, so its progress view never stays on
                // screen after a reply.
                customDialog.dismiss();
            }
        });
	}
    
    /**
     * 取消订单校验
     */
	private void doDeleteOrder() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("orderId", intentOrderBo.orderId);
		paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
		// Same request as doConfirmOrder, but the new state sent is HAD_DELETE, which is how this
		// screen cancels an order.
		paramMap.put("orderState", OrderStateEnum.HAD_DELETE.getStateId());
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(WaitOrderDetailActivity.this, Httprequest.BASE_REQUEST_URL);
        ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_UPDATEORDERSTATE, paramMap, WaitOrderDetailActivity.this);
        mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

            @Override
            public void textLoaded(String result) {
                String retJson = TextUtils.isEmpty(result) ? result : ParamUtil.unicodeToChinese(result);
                BaseBO baseBo = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
                if (baseBo != null && baseBo.resultId == 1) {
                	UIHelperUtil.showMsg(WaitOrderDetailActivity.this, baseBo.resultMsg);
                	UIHelperUtil.finishActivity(WaitOrderDetailActivity.this);
                } else if (baseBo != null) {
                	UIHelperUtil.showMsg(WaitOrderDetailActivity.this, baseBo.resultMsg);
                }
                customDialog.dismiss();
            }
        });
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_titlebar_layout:
                Intent telintent;
                // ACTION_DIAL opens the dialer with the store's number filled in; the user still
                // places the call. With no number only a notice is shown.
                if(!TextUtils.isEmpty(intentOrderBo.storeTel)){
                	if (!TextUtils.isEmpty(intentOrderBo.storeTel)) {
                		telintent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+intentOrderBo.storeTel));
                		UIHelperUtil.startActivity(this, telintent);
                	}
                } else{
                	UIHelperUtil.showMsg(this, "暂无电话");
                }
                break;
            case R.id.confirmorder_btn:
                // Orders that OrderStateEnum accepts as confirmable get the finish dialog;
                // otherwise only WAIT_READ, HAD_SUBMIT or raw state 3 may be cancelled, and every
                // other state just shows the call-the-store notice.
                if (OrderStateEnum.isConfirmOrder(intentOrderBo.orderState)) {
                	customDialog = new CustomDialog(this, R.style.CustomDialog,"您确定要完成此订单么？", null,
							null, "是", "否", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Hiding the yes/no buttons and showing the dialog's progress
									// view keeps the user from sending a second request while the
									// first is pending.
									customDialog.submitBtnLayout.setVisibility(View.GONE);
									customDialog.submitPregrossLayout.setVisibility(View.VISIBLE);
									doConfirmOrder();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									customDialog.dismiss();
								}
							});
                    customDialog.show();
                } else {
                	if (intentOrderBo.orderState == OrderStateEnum.WAIT_READ.getStateId()
                            || intentOrderBo.orderState == OrderStateEnum.HAD_SUBMIT.getStateId()
                            || intentOrderBo.orderState == 3) {
                    	 
                    	customDialog = new CustomDialog(this, R.style.CustomDialog,"您确定要取消此订单么？", null,
      							null, "是", "否", new View.OnClickListener() {
      								@Override
      								public void onClick(View v) {
      									customDialog.submitBtnLayout.setVisibility(View.GONE);
      									customDialog.submitPregrossLayout.setVisibility(View.VISIBLE);
      									doDeleteOrder();
      								}
      							}, new View.OnClickListener() {
      								@Override
      								public void onClick(View v) {
      									customDialog.dismiss();
      								}
      							});
                          customDialog.show();
                    }else{
                    	UIHelperUtil.showMsg(this, "正处于等待状态，请电话联系商家");
                    }
                }
                break;
            case R.id.store_layout:
                // Copies the store fields from the order so the store page can open without its
                // own lookup.
                StoreBO storeBo = new StoreBO();
                storeBo.storeId = intentOrderBo.storeId;
                storeBo.storeName = intentOrderBo.storeName;
                storeBo.isHadDiscount = intentOrderBo.isHadDiscount;
                storeBo.isHadGood = intentOrderBo.isHadGood;
                storeBo.storeType = intentOrderBo.storeType;
                
				Intent intent = new Intent();
				// The target page follows the order's flags: isHadGood 0 with isHadDiscount 2
				// opens the discount page, 0 with 0 the info-only page, and isHadGood 1 the
				// product page whatever the discount count.
				if(intentOrderBo.isHadGood == 0 && intentOrderBo.isHadDiscount > 0){
					intent.setClass(this, StoreDetailHasDiscount.class);
				} else if(intentOrderBo.isHadGood == 0 && intentOrderBo.isHadDiscount == 0){
					intent.setClass(this, StoreDetailOnlyInfoActivity.class);
				} else if(intentOrderBo.isHadGood == 1){
					intent.setClass(this, StoreDetailHasProductActivity.class);
				}
				intent.putExtra(StoreBO.TAG, storeBo);
				UIHelperUtil.startActivity(this, intent);
                 break;
            
            case R.id.order_state_layout:
                Intent orderStateIntent = new Intent(this, OrderStateActivity.class);
                orderStateIntent.putExtra(OrderBO.TAG, intentOrderBo);
                orderStateIntent.putExtra("MyOrderActivity", openedFrom);
                // Passes the order and the opening marker on, then finishes this screen.
                UIHelperUtil.startAndFinishActivity(this, orderStateIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 确定完成订单提示框
     */
    class ConfirmOrderDialog extends LoadingDialog<Object, BaseBO> {

        public ConfirmOrderDialog(Context context, int dialogStyleId, int msgId) {
            super(context, dialogStyleId, msgId);
        }

        @SuppressWarnings("static-access")
        @Override
        protected BaseBO doInBackground(Object... params) {
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("orderId", intentOrderBo.orderId);
            paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
            paramMap.put("orderState", OrderStateEnum.HAD_FINISH.getStateId());
            retJson = MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.DO_UPDATEORDERSTATE, paramMap);
            BaseBO baseBo = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
            return baseBo;
        }

        @Override
        public void doStuffWithResult(BaseBO result) {
            // Only resultId 1 counts as success; it shows a message and replaces this screen with
            // the finished-order list, while failure or null does nothing visible.
            if (result != null && result.resultId == 1) {
                UIHelperUtil.showMsg(WaitOrderDetailActivity.this, "完成订单");
                Intent intent = new Intent(WaitOrderDetailActivity.this, EndOrderListActivity.class);
                UIHelperUtil.startAndFinishActivity(WaitOrderDetailActivity.this, intent);
            }
        }
    }

    /**
     * 确定完成订单请求
     */
    public void asynConfirmOrderRequest() {
        // Callback-based variant of the finish request; unlike doConfirmOrder it ends on the
        // finished-order list and reports failure, including a reply that does not parse.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("orderId", intentOrderBo.orderId);
        paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
        paramMap.put("orderState", OrderStateEnum.HAD_FINISH.getStateId());
        GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
        ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_UPDATEORDERSTATE, paramMap, this);
        mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
            @Override
            public void textLoaded(String result) {
                progressLayout.setVisibility(View.GONE);
                String retJson = TextUtils.isEmpty(result) ? result : ParamUtil.unicodeToChinese(result);
                BaseBO baseBo = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
                if (baseBo != null && baseBo.resultId == 1) {
                    UIHelperUtil.showMsg(WaitOrderDetailActivity.this, "成功确认订单");
                    Intent intent = new Intent(WaitOrderDetailActivity.this, EndOrderListActivity.class);
                    UIHelperUtil.startAndFinishActivity(WaitOrderDetailActivity.this, intent);
                } else {
                    UIHelperUtil.showMsg(WaitOrderDetailActivity.this, "确认订单失败");
                }
            }
        });
    }

    // 屏幕监听
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every touch before normal dispatch, so a swipe still registers when it
        // starts on a button or list row that consumes the event.
        detector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * The detector callbacks below consume nothing, so taps, flings and long presses reach the
     * views as usual; only onScroll can act.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Swiping works only when the screen was opened with the "MyOrderActivity" marker;
        // otherwise scrolls are ignored.
        if (!TextUtils.isEmpty(openedFrom) && openedFrom.equals("MyOrderActivity")) {
            // e1 is where the gesture began and e2 the current point, so a positive difference
            // means the finger moved up. Example: start at y 600, now at 450, gives 150, more than
            // 100, so the bar fades in, provided it is not already open.
            if ((e1.getY() - e2.getY()) > 100 && openFlag == 0) {
                orderStateLayout.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
                orderStateLayout.startAnimation(anim);
                closeFlag = 0;
                openFlag = 1;
                return true;
            } else if ((e1.getY() - e2.getY()) < -100 && closeFlag == 0) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
                orderStateLayout.startAnimation(anim);
                // INVISIBLE rather than GONE keeps the bar's space in the layout, so the content
                // does not jump when it hides.
                orderStateLayout.setVisibility(View.INVISIBLE);
                closeFlag = 1;
                openFlag = 0;
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
