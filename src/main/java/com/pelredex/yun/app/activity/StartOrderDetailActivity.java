/*
 * Shows a locally stored pending order, collects its delivery address, note and reach time, and
 * submits it to the server. initActivity reads the order from the intent and restores the last
 * typed address from SharedPreferences. It then starts InitOrderData, which loads the order from
 * the local database and fills the totals, address fields and item list. Item taps raise a row's
 * buy count in the database, and the chosen address or note comes back through onActivityResult.
 * Submitting saves the typed address, then validateForm reloads the order into submitOrderBo. A
 * confirmation dialog then posts it asynchronously; on success the local order is deleted and the
 * waiting-order screen opens.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.OrderDetailAdapter;
import com.pelredex.yun.app.model.AddrBO;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderDetailBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.StringUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.pelredex.yun.common.widget.listview.CornerListView;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Clicks on the button and layouts registered in initWidget arrive in onClick, which works because
 * BaseActivity lets this activity be passed as a View.OnClickListener; taps on list rows arrive in
 * onItemClick.
 */
public class StartOrderDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Shared with detailAdapter by reference, so InitOrderData refills this same list in place
     * instead of replacing it, and onItemClick indexes it by the tapped row position.
     */
    private List<OrderDetailBO> detailList = new ArrayList<OrderDetailBO>();

    private OrderDetailAdapter detailAdapter;

    private MstoreTitleBar mtitleBar;

    // 订单对象
    private OrderBO intentOrderBo;
    /**
     * Address last returned by SelectAddressListActivity; it is only used to fill the input
     * fields.
     */
    private AddrBO selectAddrBo;
    /**
     * Order reloaded from the database by validateForm; the confirm listener writes the note and
     * reach time onto it and sends it, so validateForm must succeed before the dialog can use it.
     */
    private OrderBO submitOrderBo;

    /**
     * When true, the go and shop-again actions just finish this screen instead of opening the
     * store page.
     */
    private boolean finishAfterDo = false;

    public RelativeLayout orderDetailLayout;

    public LinearLayout progressLayout;
    public RelativeLayout promptLayout;

    public TextView nopromptTv;

    private RelativeLayout addAddressLayout;

    private RelativeLayout orderDescLayout;

    private RelativeLayout shopAgainLayout;

    private RelativeLayout submitOrderLayout;

    public TextView totalNumTv;
    public TextView totalPriceTv;

    /**
     * Note and reach time are changed only in onActivityResult, handed back to
     * AddReachDescActivity when it is reopened, and copied onto submitOrderBo at submit; an empty
     * reachTime means no reach time is set.
     */
    private String orderDesc = "";
    private String reachTime = "";

    /**
     * Holds the chosen address id as text, "0" when none was saved; validateForm parses it into
     * submitOrderBo.addrBo.id.
     */
    private TextView addrIdTv;
    private EditText contractEdt;
    private EditText telphoneEdt;
    private EditText addressEdt;

    private String retJson;
    private HashMap<String, Object> paramMap;

    public Button goBtn;

    public CornerListView detailListView;

    /**
     * Kept in a field so the anonymous listeners below can swap its buttons for a progress view
     * and dismiss it after the response.
     */
    private CustomDialog customDialog;

    @Override
    protected void initActivity(Bundle savedInstanceState) {

        // The layout must be set before initWidget looks up its views.
        setContentView(R.layout.orderinfo_layout);

        // The caller must supply this extra: its orderId is used right away for loading, and its
        // storeBo for the store page.
        intentOrderBo = (OrderBO) getIntent().getSerializableExtra(OrderBO.TAG);

        finishAfterDo = getIntent().getBooleanExtra("finishAfterDo", false);

        initWidget();

        // 读取上次提交订单时保存在本地的地址
        SharedPreferences lastAddressSp = getSharedPreferences(AddrBO.TAG, 0);
        // Defaults match what LogOrderAddress writes for empty fields; InitOrderData may later
        // overwrite these fields with non-empty values from the stored order.
        addrIdTv.setText(lastAddressSp.getString(AddrBO.ID, "0"));
        contractEdt.setText(lastAddressSp.getString(AddrBO.CONTRACT, ""));
        telphoneEdt.setText(lastAddressSp.getString(AddrBO.TELPHONE, ""));
        addressEdt.setText(lastAddressSp.getString(AddrBO.ADDRESS, ""));

        initTitleBar();

        // Created now but attached to the list only in InitOrderData, once details exist.
        detailAdapter = new OrderDetailAdapter(this, detailList);

        // The order id travels as an Object and doInBackground parses its text back to an int,
        // e.g. 42 becomes "42" and then 42.
        new InitOrderData(this, R.string.loading_data, R.string.loading_fail).execute(intentOrderBo.orderId);

    }

    /**
     * Binds every view field and routes all click targets to this activity; must run before any
     * field is read.
     */
    private void initWidget() {

        orderDetailLayout = (RelativeLayout) findViewById(R.id.orderdetail_layout);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        promptLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        nopromptTv = (TextView) findViewById(R.id.no_prompt_tv);

        totalNumTv = (TextView) findViewById(R.id.order_totalnum_tv);
        totalPriceTv = (TextView) findViewById(R.id.order_totalprice_tv);

        goBtn = (Button) findViewById(R.id.go_btn);
        goBtn.setOnClickListener(this);

        addAddressLayout = (RelativeLayout) findViewById(R.id.addaddr_layout);
        orderDescLayout = (RelativeLayout) findViewById(R.id.orderdesc_layout);

        addrIdTv = (TextView) findViewById(R.id.addrid_tv);
        contractEdt = (EditText) findViewById(R.id.contract_edt);
        telphoneEdt = (EditText) findViewById(R.id.telphone_edt);
        addressEdt = (EditText) findViewById(R.id.address_edt);

        shopAgainLayout = (RelativeLayout) findViewById(R.id.shopagain_layout);
        submitOrderLayout = (RelativeLayout) findViewById(R.id.submitorder_layout);

        detailListView = (CornerListView) findViewById(R.id.orderdetail_lv);

        addAddressLayout.setOnClickListener(this);
        orderDescLayout.setOnClickListener(this);
        shopAgainLayout.setOnClickListener(this);
        submitOrderLayout.setOnClickListener(this);
        detailListView.setOnItemClickListener(this);

    }

    /**
     * The id is always replaced, but blank text fields in the chosen address leave the current
     * input alone, e.g. an address with an empty phone keeps the typed phone.
     */
    public void initWidgetData(AddrBO addrBo) {

        if (addrBo != null) {
            addrIdTv.setText(String.valueOf(addrBo.id));
            if (!TextUtils.isEmpty(addrBo.contract)) {
                contractEdt.setText(addrBo.contract);
            }
            if (!TextUtils.isEmpty(addrBo.telphone)) {
                telphoneEdt.setText(addrBo.telphone);
            }
            if (!TextUtils.isEmpty(addrBo.address)) {
                addressEdt.setText(addrBo.address);
            }
        }

    }

    /*
     * 初始化标题栏
     */

    private void initTitleBar() {
        // Sets the title text and adds a back button, both handled with this activity as listener.
        mtitleBar = (MstoreTitleBar) this.findViewById(R.id.titlebar);
        mtitleBar.setTitle("订单详情", this);
        mtitleBar.addBackTitleBtn(this);
    }

    class SubmitOrderDialog extends LoadingDialog<Object, BaseBO> {

        public SubmitOrderDialog(Context activity, int messageRsid, int failuremessage) {
            super(activity, messageRsid, failuremessage);
        }

        @Override
        protected BaseBO doInBackground(Object... params) {
            Httprequest request = Httprequest.getInstance(StartOrderDetailActivity.this);

            paramMap = new HashMap<String, Object>();
            paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);

            submitOrderBo.orderDesc = orderDesc;
            if (!TextUtils.isEmpty(reachTime)) {
                submitOrderBo.orderReachTime = StringUtils.formatDate(new Date()) + " " + reachTime;
            }

            OrderBO.initSubmitOrderData(submitOrderBo, paramMap);

            retJson = request.syncRequestString(ServerInterEnum.DO_SUBMITORDER, paramMap);

            BaseBO baseBo = GsonUtil.getObjectFromGson(retJson, BaseBO.class);

            return baseBo;
        }

        @Override
        public void doStuffWithResult(BaseBO result) {

            if (result != null && result.resultId > 0) {

                OrderBO.doDeleteOrder(submitOrderBo.orderId, MstoreApplication.dbHelper);

                UIHelperUtil.showMsg(StartOrderDetailActivity.this, "订单已发送成功，请等待店家送货！");

                Intent intent = new Intent(StartOrderDetailActivity.this, WaitOrderListActivity.class);
                UIHelperUtil.startAndFinishActivity(StartOrderDetailActivity.this, intent);

            } else {
                UIHelperUtil.showServerErrorMsg(StartOrderDetailActivity.this);
            }

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        // Same target as shop-again, but without saving the typed address first.
        case R.id.go_btn:
            if (finishAfterDo) {
                UIHelperUtil.finishActivity(StartOrderDetailActivity.this);
            } else {
                Intent intent = new Intent(StartOrderDetailActivity.this, StoreDetailHasProductActivity.class);
                intent.putExtra(StoreBO.TAG, intentOrderBo.storeBo);
                UIHelperUtil.startAndFinishActivity(StartOrderDetailActivity.this, intent);

            }

            break;

        case R.id.addaddr_layout:

            // Saves the typed fields before leaving, so initActivity restores them the next time
            // this screen is created.
            LogOrderAddress();

            // Signed-in users pick an address and the result arrives in onActivityResult as
            // SELECT_ADDRESS_OK; others are sent to the login screen.
            if (MstoreApplication.userBo != null && SharedPreferencesUtils.isLogined(this)) {
                Intent intent = new Intent(StartOrderDetailActivity.this, SelectAddressListActivity.class);
                // 选择地址的请求码
                startActivityForResult(intent, ConstantBO.SELECT_ADDRESS);
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            } else {
                Intent intent = new Intent(StartOrderDetailActivity.this, UserLoginActivity.class);
                UIHelperUtil.startActivity(StartOrderDetailActivity.this, intent);
            }

            break;

        case R.id.orderdesc_layout:

            if (MstoreApplication.userBo != null && SharedPreferencesUtils.isLogined(this)) {

                Intent intent = new Intent(StartOrderDetailActivity.this, AddReachDescActivity.class);
                // Current note and reach time are passed so the editor opens with them; results
                // come back as ADD_ORDERDESC_OK.
                intent.putExtra("orderDesc", orderDesc);
                intent.putExtra("orderReachTime", reachTime);
                // 填写送达时间和备注的请求码
                startActivityForResult(intent, ConstantBO.ADD_ORDERDESC);
                overridePendingTransition(R.anim.incoming, R.anim.outgoing);
            } else {
                Intent intent = new Intent(StartOrderDetailActivity.this, UserLoginActivity.class);
                UIHelperUtil.startActivity(StartOrderDetailActivity.this, intent);
            }

            break;

        case R.id.shopagain_layout:

            LogOrderAddress();

            if (finishAfterDo) {
                UIHelperUtil.finishActivity(StartOrderDetailActivity.this);
            } else {
                Intent intent = new Intent(StartOrderDetailActivity.this, StoreDetailHasProductActivity.class);
                intent.putExtra(StoreBO.TAG, intentOrderBo.storeBo);
                UIHelperUtil.startAndFinishActivity(StartOrderDetailActivity.this, intent);

            }

            break;

        // Order of steps: save the fields, validate and load submitOrderBo, check login, then ask
        // for confirmation before sending.
        case R.id.submitorder_layout:

            LogOrderAddress();
            
            if (validateForm()) {
                if (MstoreApplication.userBo != null && SharedPreferencesUtils.isLogined(this)) {
                    String orderDescChars = "您确定提交订单，是么？";
                    customDialog = new CustomDialog(StartOrderDetailActivity.this, R.style.CustomDialog, orderDescChars,
                            null, null, "是", "否", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Replaces the yes/no buttons with a progress view while the
                                    // request runs, so the user cannot send it again.
                                    customDialog.submitBtnLayout.setVisibility(View.GONE);
                                    customDialog.submitPregrossLayout.setVisibility(View.VISIBLE);

                                    GalHttpRequest mRequest;

                                    // A fresh parameter map is built for each send; it starts with
                                    // the user id and initSubmitOrderData adds the order's fields.
                                    HashMap<String, Object> paramMap = new HashMap<String, Object>();
                                    paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);

                                    submitOrderBo.orderDesc = orderDesc;
                                    // The reach time is prefixed with today's formatted date, e.g.
                                    // "18:30" becomes formatDate(today) + " 18:30"; when empty,
                                    // orderReachTime keeps the value loaded from the database.
                                    if (!TextUtils.isEmpty(reachTime)) {
                                        submitOrderBo.orderReachTime = StringUtils.formatDate(new Date()) + " "
                                                + reachTime;
                                    }

                                    OrderBO.initSubmitOrderData(submitOrderBo, paramMap);

                                    // The request goes to the base URL, and initPostRequest sets
                                    // it up as the DO_SUBMITORDER call with these parameters.
                                    mRequest = GalHttpRequest.requestWithURL(StartOrderDetailActivity.this,
                                            Httprequest.BASE_REQUEST_URL);
                                    ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_SUBMITORDER, paramMap,
                                            StartOrderDetailActivity.this);
                                    mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

                                        @Override
                                        public void textLoaded(String url) {

                                            // The callback argument holds the response text;
                                            // unicode escapes are converted only when it is
                                            // non-empty.
                                            String json = url;
                                            if (!TextUtils.isEmpty(json)) {
                                                json = ParamUtil.unicodeToChinese(url);
                                            }

                                            OrderBO orderBo = GsonUtil.getObjectFromGson(json, OrderBO.class);

                                            // Only resultId exactly 1 counts as success. The local
                                            // order is then deleted so it no longer shows as
                                            // pending, and the server's returned order, not
                                            // submitOrderBo, is passed on.
                                            if (orderBo != null && orderBo.resultId == 1) {

                                                OrderBO.doDeleteOrder(submitOrderBo.orderId, MstoreApplication.dbHelper);

                                                UIHelperUtil.showMsg(StartOrderDetailActivity.this,
                                                        "发送订单成功，等待店家发货");

                                                Intent intent = new Intent(StartOrderDetailActivity.this,
                                                        WaitOrderDetailActivity.class);
                                                intent.putExtra(OrderBO.TAG, orderBo);
                                                UIHelperUtil.startAndFinishActivity(StartOrderDetailActivity.this,
                                                        intent);
                                            } else {
                                                UIHelperUtil.showServerErrorMsg(StartOrderDetailActivity.this);
                                            }

                                            // The dialog closes on both success and failure.
                                            customDialog.dismiss();

                                        }
                                    });

                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    customDialog.dismiss();
                                }
                            });

                    customDialog.show();

                } else {
                    // Passes finishAfterDo as true to the login screen.
                    Intent intent = new Intent(StartOrderDetailActivity.this, UserLoginActivity.class);
                    intent.putExtra("finishAfterDo", true);
                    UIHelperUtil.startActivity(StartOrderDetailActivity.this, intent);
                }
            }

            break;

        }

    }

    /**
     * Clears the preference file and rewrites all four keys, so initActivity always finds each
     * one. An empty field is stored as "0" for the id and "" for the others. commit writes
     * synchronously before the screen is left.
     */
    private void LogOrderAddress() {

        SharedPreferences userLocationData = getSharedPreferences(AddrBO.TAG, 0);
        SharedPreferences.Editor editor = userLocationData.edit();
        editor.clear();

        if (addrIdTv.getText() != null && !TextUtils.isEmpty(addrIdTv.getText().toString())) {
            editor.putString(AddrBO.ID, addrIdTv.getText().toString());
        } else {
            editor.putString(AddrBO.ID, "0");
        }

        if (contractEdt.getText() != null && !TextUtils.isEmpty(contractEdt.getText().toString())) {
            editor.putString(AddrBO.CONTRACT, contractEdt.getText().toString());
        } else {
            editor.putString(AddrBO.CONTRACT, "");
        }

        if (telphoneEdt.getText() != null && !TextUtils.isEmpty(telphoneEdt.getText().toString())) {
            editor.putString(AddrBO.TELPHONE, telphoneEdt.getText().toString());
        } else {
            editor.putString(AddrBO.TELPHONE, "");
        }

        if (addressEdt.getText() != null && !TextUtils.isEmpty(addressEdt.getText().toString())) {
            editor.putString(AddrBO.ADDRESS, addressEdt.getText().toString());
        } else {
            editor.putString(AddrBO.ADDRESS, "");
        }

        editor.commit();

    }

    /**
     * Reloads the order from the database by id rather than using intentOrderBo, so buy counts
     * changed by onItemClick are included. It fails with a message when the order is missing, its
     * id is not positive or it has no detail rows. Checks stop at the first failure, so a missing
     * phone is flagged before a missing address.
     */
    private boolean validateForm() {
        boolean isValid = false;

        OrderBO retOrder = OrderBO.getOrderInfoById(intentOrderBo.orderId, MstoreApplication.dbHelper);
        if (retOrder != null && retOrder.orderId > 0 && retOrder.detailList != null && retOrder.detailList.size() > 0) {
            submitOrderBo = retOrder;
        } else {
            UIHelperUtil.showMsg(StartOrderDetailActivity.this, "暂无明细信息");
            return isValid;
        }

        if (addrIdTv.getText() != null || !TextUtils.isEmpty(addrIdTv.getText().toString().trim())) {
            submitOrderBo.addrBo.id = Integer.parseInt(addrIdTv.getText().toString().trim());
        }

        // The contact field is optional; when blank, the value loaded from the database is kept.
        if (contractEdt.getText() != null && !TextUtils.isEmpty(contractEdt.getText().toString().trim())) {
            submitOrderBo.addrBo.contract = contractEdt.getText().toString().trim();
        }

        // Phone is required: a blank value after trimming sets an error on the field, shakes it,
        // and returns false.
        if (telphoneEdt.getText() != null && !TextUtils.isEmpty(telphoneEdt.getText().toString().trim())) {
            submitOrderBo.addrBo.telphone = telphoneEdt.getText().toString().trim();
        } else {
            telphoneEdt.setError("请填写电话");

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
            telphoneEdt.startAnimation(anim);

            return isValid;
        }

        // Address is required in the same way as the phone.
        if (addressEdt.getText() != null && !TextUtils.isEmpty(addressEdt.getText().toString().trim())) {
            submitOrderBo.addrBo.address = addressEdt.getText().toString().trim();
        } else {
            addressEdt.setError("请填写地址");

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
            addressEdt.startAnimation(anim);

            return isValid;
        }

        isValid = true;
        return isValid;
    }

    /**
     * Each tap adds one to that row's buy count and writes it to the database, e.g. 2 becomes 3.
     * The increment is made on the list element itself, so the adapter shows it once notified.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        OrderDetailBO orderDetail = detailList.get(position);
        orderDetail.buycount += 1;

        OrderDetailBO retDetail = OrderDetailBO.doUpdateOrderDetail(orderDetail, true, MstoreApplication.dbHelper);

        if (retDetail != null) {

            if (retDetail != null || retDetail.id > 0) {
                detailList.get(position).id = orderDetail.id;
                detailList.get(position).name = orderDetail.name;
                detailList.get(position).standard = orderDetail.standard;
                detailList.get(position).unit = orderDetail.unit;
                detailList.get(position).price = orderDetail.price;
                detailList.get(position).buycount = orderDetail.buycount;

                detailList.get(position).orderBo = orderDetail.orderBo;

                if (orderDetail.orderBo != null) {

                    // Totals are re-read from the database rather than computed here, so they
                    // reflect the new count, e.g. one more item at 5 adds 5 to the price.
                    OrderBO retOrder = OrderBO.getOrderBo(orderDetail.orderBo.orderId, MstoreApplication.dbHelper);

                    totalPriceTv.setText(String.valueOf(retOrder.totalPrice) + "元");
                    totalNumTv.setText(String.valueOf(retOrder.totalNum) + "件");

                }
            }

            detailAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Cases are chosen by resultCode, not requestCode; any other code, such as from pressing back,
     * changes nothing, and data is read only in the two handled cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 按 resultCode 区分返回的页面
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case ConstantBO.SELECT_ADDRESS_OK:
            // 获取选择的地址
            selectAddrBo = (AddrBO) data.getSerializableExtra(AddrBO.TAG);
            initWidgetData(selectAddrBo);

            break;
        case ConstantBO.ADD_ORDERDESC_OK:

            // Note and reach time are only stored here, not shown; they are used at the next
            // submit or the next opening of the editor.
            orderDesc = data.getStringExtra("orderDesc");
            reachTime = data.getStringExtra("orderReachTime");

            break;
        }

    }

    /**
     * Loads the order off the UI thread with a loading message, then updates the views in
     * doStuffWithResult.
     */
    class InitOrderData extends LoadingDialog<Object, OrderBO> {

        public InitOrderData(Context activity, int messageRsid, int failuremessage) {
            super(activity, messageRsid, failuremessage);
        }

        @Override
        protected OrderBO doInBackground(Object... params) {
            // Reads the full order, with its address and detail rows, from the local database.
            OrderBO retOrder = OrderBO.getOrderInfoById(Integer.parseInt(params[0].toString()),
                    MstoreApplication.dbHelper);
            return retOrder;
        }

        @Override
        public void doStuffWithResult(OrderBO result) {

            // The progress view is hidden in every outcome, including a missing order.
            progressLayout.setVisibility(View.GONE);

            if (result != null) {

                totalPriceTv.setText(String.valueOf(result.totalPrice) + "元");
                totalNumTv.setText(String.valueOf(result.totalNum) + "件");

                // Only non-empty stored values replace the fields restored from preferences;
                // addrIdTv is not changed here.
                if (result.addrBo != null) {

                    if (!TextUtils.isEmpty(result.addrBo.contract)) {
                        contractEdt.setText(result.addrBo.contract);
                    }

                    if (!TextUtils.isEmpty(result.addrBo.telphone)) {
                        telphoneEdt.setText(result.addrBo.telphone);
                    }

                    if (!TextUtils.isEmpty(result.addrBo.address)) {
                        addressEdt.setText(result.addrBo.address);
                    }
                }

                if (result.detailList != null && result.detailList.size() > 0) {

                    orderDetailLayout.setVisibility(View.VISIBLE);
                    promptLayout.setVisibility(View.GONE);

                    // Refilled in place so detailAdapter, which holds this list, sees the new
                    // rows.
                    detailList.clear();
                    detailList.addAll(result.detailList);
                    detailAdapter.notifyDataSetChanged();

                    detailListView.setAdapter(detailAdapter);
                    // Sets the list height from its rows, so it must follow setAdapter.
                    UIHelperUtil.setListViewHeightBasedOnChildren(detailListView);

                } else {

                    nopromptTv.setText(R.string.no_orderdetail_prompt);
                    orderDetailLayout.setVisibility(View.GONE);
                    promptLayout.setVisibility(View.VISIBLE);
                }
            } else {

                // A missing order shows the same prompt as an order with no detail rows.
                nopromptTv.setText(R.string.no_orderdetail_prompt);
                orderDetailLayout.setVisibility(View.GONE);
                promptLayout.setVisibility(View.VISIBLE);
            }

        }
    }

}
