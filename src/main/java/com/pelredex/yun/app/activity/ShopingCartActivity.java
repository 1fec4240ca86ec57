/*
 * Shows the cart stored in the local database as one order per store, and lets the user clear it,
 * pick or type a delivery address, and submit every order to the server. initActivity must load
 * orderList through initOrderList before initWidget, because the adapter keeps that list's
 * reference. Confirming needs a login and then opens the address dialog, which is built once and
 * reused; asynGetAddrList fills its list and preselects the default address. Submitting checks the
 * typed address and saves it in preferences, then SubmitOrders posts all orders in one request
 * and, on resultId 1, deletes them locally and opens the order list screen.
 */
package com.pelredex.yun.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.ReceiveAddrAdatper;
import com.pelredex.yun.app.adapter.ShopingCartItemAdapter;
import com.pelredex.yun.app.model.AddrBO;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderDetailBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;
import com.pelredex.yun.common.cache.Httprequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopingCartActivity extends BaseActivity{

	/**
	 * 目前订单的数据集
	 */
	public List<OrderBO> orderList = new ArrayList<OrderBO>();

	/**
	 * Recreated on every clear-cart tap, and both button listeners read this field to dismiss it,
	 * so it is assigned before show is called.
	 */
	private CustomDialog deleteOrderDialog;
	/**
	 * 商品订单的商品列表Listview
	 */
	public ListView orderListView;

	/**
	 * 购物车总金额
	 */
	public TextView totalPriceTextView;
	/**
	 * Part of the address dialog layout, so it stays null until showChooseAddressDialog first
	 * runs; the submit case in onClick can only fire after that.
	 */
	private RelativeLayout submitOrderLayout;
	private Button confirmButton;
	private LinearLayout loadingProgressLayout;
	/**
	 * Public and replaced in refreshShopingCart, because initOrderList swaps orderList for a new
	 * list object and an adapter built on the old list would keep showing stale orders.
	 */
	public ShopingCartItemAdapter shopingCartItemAdapter;
	/**
	 * 订单按钮布局，包括底部总价格和确定订单按钮
	 */
	private RelativeLayout orderBtnLayout;
	/**
	 * 购物车无商品时显示的布局
	 */
	private RelativeLayout noDataLayout;
	/**
	 * 从购物车内去首页购物按钮
	 */
	private Button goButton;
	/**
	 * Set when the address dialog is built; its click only dismisses the dialog.
	 */
	private RelativeLayout shopAgainLayout;
	/**
	 * 选择收货地址对话框
	 */
	private Dialog chooseAddressDialog;
	/**
	 * 当前的addrBo
	 */
	private AddrBO addrBO;
	/**
	 * addrbo TextView
	 */
	private TextView addrIdTv;
	/**
	 * 订单收货联系人
	 */
	private EditText contractEditText;
	/**
	 * 订单收货人电话
	 */
	private EditText telephonEditText;
	/**
	 * 订单收货地址
	 */
	private EditText addressEditText;
	/**
	 * 收货地址列表
	 */
	private List<AddrBO> addrList = new ArrayList<AddrBO>();
	/**
	 * Bound to receiveAddrAdatper, which wraps addrList itself, so asynGetAddrList only has to
	 * addAll into addrList and notify the adapter.
	 */
	private ListView recAddrListView;
	private ReceiveAddrAdatper receiveAddrAdatper;
	/**
	 * Gets the clear-cart button only when the cart has orders, and loses it once the cart has
	 * been cleared.
	 */
	private MstoreTitleBar mtitleBar;
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.shoping_cart_layout);
		// The title bar must exist before initWidget, which may add its right-hand button, and
		// initOrderList must run before the adapter is created on orderList.
		initTitleBar();
		initOrderList();
		initWidget();
	}
	private void initWidget(){
		noDataLayout = (RelativeLayout)findViewById(R.id.no_data);
		goButton = (Button)findViewById(R.id.go_btn);
		orderListView = (ListView)findViewById(R.id.order_list);
		orderBtnLayout = (RelativeLayout)findViewById(R.id.order_btn_layout);
		totalPriceTextView = (TextView)findViewById(R.id.order_totalprice_tv);
		confirmButton = (Button)findViewById(R.id.confirmorder_btn);
		shopingCartItemAdapter = new ShopingCartItemAdapter(ShopingCartActivity.this, orderList);
		orderListView.setAdapter(shopingCartItemAdapter);
		// The total is read from the database, not summed from orderList, and is shown with the
		// yuan unit appended.
		totalPriceTextView.setText(new StringBuilder().append(OrderBO.GetTotalOrderPrice(MstoreApplication.dbHelper)).append("元").toString());
		confirmButton.setOnClickListener(this);
		goButton.setOnClickListener(this);
		// A non-empty cart gets the clear-cart button, which onClick handles under the
		// right_titlebar_layout id. An empty cart shows the no-data layout in place of the list
		// and the bottom bar.
		if(orderList.size() > 0){
			mtitleBar.addRightTitleBtn(this, this, R.drawable.order_delete);
		}else{
			noDataLayout.setVisibility(View.VISIBLE);
			orderListView.setVisibility(View.GONE);
			orderBtnLayout.setVisibility(View.GONE);
		}
	}
	
	/** 初始化标题 */
	private void initTitleBar() {
		mtitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mtitleBar.setTitle("我的购物车", ShopingCartActivity.this);
		mtitleBar.addBackTitleBtn(ShopingCartActivity.this);
	}
	
	
	/**
	 * 从数据库初始化数据
	 */
	public void initOrderList() {
		// getOrderList hands back a list that replaces the field, so earlier holders of orderList
		// keep the old object.
		orderList = OrderBO.getOrderList(MstoreApplication.dbHelper);
		List<OrderBO> needRemoveBos = new ArrayList<OrderBO>();
		for(OrderBO orderBO : orderList ){
			// Loads each order's items by its store id. Orders with no items are removed after the
			// loop, because removing inside a for-each would throw
			// ConcurrentModificationException. For example, three stores where one has zero items
			// leave two orders.
			orderBO.detailList = OrderDetailBO.getOrderDetailListByStoreId(orderBO.storeBo.storeId, MstoreApplication.dbHelper);
			if(orderBO.detailList.size() <= 0){
				needRemoveBos.add(orderBO);
			}
		}
		orderList.removeAll(needRemoveBos);
	}
	
	
	@Override
	public void onClick(View v) {
		// Handles clicks from this activity's views and from the address dialog, whose two layouts
		// register this activity as their listener.
		switch (v.getId()) {
		/**
		 * 从购物车内去首页购物
		 */
		case R.id.go_btn:
			UIHelperUtil.finishActivity(this);
			break;
		/**
		 * 清空购物车按钮
		 */
		case R.id.right_titlebar_layout:
			deleteOrderDialog = new CustomDialog(ShopingCartActivity.this, R.style.CustomDialog, "是否清空购物车？", null, null, "清空", "取消", 
					new OnClickListener() {
		
						@Override
						public void onClick(View v) {
							// Deletes every listed order from the database. Only on success does
							// the screen switch to its empty state; on failure the list stays as
							// it is and a retry message is shown.
							Boolean isDelete = OrderBO.doAllDeleteOrder(orderList, MstoreApplication.dbHelper);
							if(isDelete){
								shopingCartItemAdapter.notifyDataSetChanged();
								orderList.clear();
								orderListView.setVisibility(View.GONE);
								orderBtnLayout.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
								// Removes the clear button so an already empty cart cannot be
								// cleared again.
								mtitleBar.removeRightBtn(ShopingCartActivity.this);
							}else{
								UIHelperUtil.showMsg(ShopingCartActivity.this, "清空订单失败，请重试...");
							}
							deleteOrderDialog.dismiss();
						}
					}, 
					new OnClickListener() {					
						@Override
						public void onClick(View v) {
							deleteOrderDialog.dismiss();
						}
					}
					);
			deleteOrderDialog.show();
			// Lets a tap outside the dialog close it, as if cancelled.
			deleteOrderDialog.setCanceledOnTouchOutside(true);
			break;
		/**
		 * 再去购买按钮
		 */
		case R.id.shopagain_layout:
			if(chooseAddressDialog != null){
				chooseAddressDialog.dismiss();
			}
			break;
		/**
		 * 确定提交订单
		 */
		case R.id.submitorder_layout:
			submitOrderLayout.requestFocus();
			// The network check comes first, so nothing is validated or saved while offline.
			if(!MstoreApplication.mConnectionDetector.isConnected()){
				UIHelperUtil.showMsg(ShopingCartActivity.this, "网络未连接，请检查网络！");
			}else{
				// LogLastOrderAddress returns false when the phone or address is empty. The dialog
				// then stays open with the field errors shown.
				if(LogLastOrderAddress()){
					// Login is checked again here because the session may have ended since the
					// dialog was opened.
					if(MstoreApplication.userBo == null || !SharedPreferencesUtils.isLogined(this)){
						Intent intent = new Intent(ShopingCartActivity.this, UserLoginActivity.class);
						intent.putExtra("finishAfterDo", true);
						UIHelperUtil.startActivity(ShopingCartActivity.this, intent);
					}
					else{
						new SubmitOrders(ShopingCartActivity.this, R.string.submit_order_title, R.string.submit_order_fail).execute();
					}
					
				}
			}
			break;
		case R.id.confirmorder_btn:
			// Both the in-memory user and the saved login flag must be present. Otherwise the
			// login screen opens with finishAfterDo set, and the address dialog is not shown.
			if(MstoreApplication.userBo == null || !SharedPreferencesUtils.isLogined(this)){
				Intent intent = new Intent(ShopingCartActivity.this, UserLoginActivity.class);
				intent.putExtra("finishAfterDo", true);
				UIHelperUtil.startActivity(ShopingCartActivity.this, intent);
				UIHelperUtil.showMsg(ShopingCartActivity.this, "提交订单需要先登录！");
			}else{
				showChooseAddressDialog();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 从店铺页或订单详情回来时重新读取购物车
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from another screen may have changed the cart in the database, so the list and
		// the total are both reloaded.
		refreshShopingCart();
		totalPriceTextView.setText(new StringBuilder().append(OrderBO.GetTotalOrderPrice(MstoreApplication.dbHelper)).append("元").toString());
	}

	/**
	 * 刷新购物车列表
	 */
	public void refreshShopingCart(){
		initOrderList();
		// initOrderList 换了新的列表，适配器要用新的列表
		shopingCartItemAdapter = new ShopingCartItemAdapter(ShopingCartActivity.this, orderList);
		orderListView.setAdapter(shopingCartItemAdapter);
		// When the reload leaves no orders, the list and bottom bar give way to the no-data
		// layout.
		if(orderList.size() <= 0){
			orderListView.setVisibility(View.GONE);
			orderBtnLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 选择收货地址对话框，包含对话框布局设计
	 */
	private void showChooseAddressDialog(){
		// The dialog and its widgets are built only once and then cached, so the address list
		// request runs only on the first open.
		if(chooseAddressDialog == null){
			View chooseAddressLayout = LayoutInflater.from(ShopingCartActivity.this)
					.inflate(R.layout.popup_order_address_layout, null);
			addrIdTv = (TextView) chooseAddressLayout.findViewById(R.id.addrid_tv);
			contractEditText = (EditText)chooseAddressLayout.findViewById(R.id.contract_edt);
			telephonEditText = (EditText)chooseAddressLayout.findViewById(R.id.telphone_edt);
			addressEditText = (EditText)chooseAddressLayout.findViewById(R.id.address_edt);
			recAddrListView = (ListView)chooseAddressLayout.findViewById(R.id.receive_addr_lv);
			receiveAddrAdatper = new ReceiveAddrAdatper(ShopingCartActivity.this, addrList, 0);
			recAddrListView.setAdapter(receiveAddrAdatper);
			recAddrListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping a row makes that address current and copies it into the editable
					// fields.
					addrBO = addrList.get(position);
					loadAddress();
				} 
			});
			// Sent before the dialog buttons are found; its callback only touches the address
			// fields and list, which are already assigned above.
			asynGetAddrList();
			shopAgainLayout= (RelativeLayout)chooseAddressLayout.findViewById(R.id.shopagain_layout);
			submitOrderLayout = (RelativeLayout)chooseAddressLayout.findViewById(R.id.submitorder_layout);
			//读取地址
			loadAddress();
			shopAgainLayout.setOnClickListener(this);
			submitOrderLayout.setOnClickListener(this);
			chooseAddressDialog = new Dialog(ShopingCartActivity.this, R.style.dialog);
			chooseAddressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chooseAddressDialog.setContentView(chooseAddressLayout);			
		}
		chooseAddressDialog.show();
		
	}
	
	/**
	 * 为UI控件载入Add信息
	 */
	private void loadAddress(){
		// addrBO stays null until a row is tapped or the server returns a default address.
		if(addrBO != null)
			displayCurrentAddr();
	}
	/**
	 * 显示当前设置的地址
	 */
	private void displayCurrentAddr(){
		// The id is shown as text so that LogLastOrderAddress can parse it back into addrBO.id.
		addrIdTv.setText(String.valueOf(addrBO.id));
		contractEditText.setText(addrBO.contract);
		telephonEditText.setText(addrBO.telphone);
		addressEditText.setText(addrBO.address);
	}
	
	/**
	 * 异步从网络获取家庭地址列表
	 */
	private void asynGetAddrList(){
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Reads userBo.userId without a null check; this is reached only through the confirm path,
		// which has already checked userBo.
		paramMap.put(UserBO.USERID,MstoreApplication.userBo.userId);
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(ShopingCartActivity.this,
						Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_ADDRLIST, paramMap, ShopingCartActivity.this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			
			List<AddrBO> returnAddrList = new ArrayList<AddrBO>();
			@Override
			public void textLoaded(String retInput) {
				// Unicode escapes are decoded only in a non-empty reply.
				if (!TextUtils.isEmpty(retInput)) {
					retInput = ParamUtil.unicodeToChinese(retInput);
				}
				AddrBO addrBo = GsonUtil.getObjectFromGson(retInput, AddrBO.class);
				// A failed parse or an empty address list returns early, leaving the list hidden
				// and the fields untouched.
				if (addrBo != null && addrBo.data != null && addrBo.data.size()>0) {
					returnAddrList = addrBo.data;
				}else{
					return;
				}
				//设置默认地址
				for(AddrBO addrBoLoop : returnAddrList){
					// The first address with state 1 becomes current and overwrites whatever is in
					// the fields.
					if(addrBoLoop.state == 1){ //默认地址
						addrBO = addrBoLoop;
						addrIdTv.setText(new StringBuilder().append(addrBoLoop.id).toString());
						contractEditText.setText(addrBoLoop.contract);
						telephonEditText.setText(addrBoLoop.telphone);
						addressEditText.setText(addrBoLoop.address);					
						break;
					}
				}
				//显示收获地址列表
				recAddrListView.setVisibility(View.VISIBLE);
				// Appends to addrList rather than replacing it; since the dialog is built once,
				// this normally runs once.
				addrList.addAll(returnAddrList);
				receiveAddrAdatper.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 为数据模型保存当前的输入地址信息AddrBO
	 * @return
	 */
	private boolean LogLastOrderAddress(){
		// Copies the fields into addrBO and queues them in the AddrBO.TAG preferences after
		// clearing them. The edits are committed only when both phone and address are present, so
		// a failed check leaves the stored preferences as they were, even though addrBO has
		// already been changed. For example, an empty phone with a filled address returns false
		// and still sets addrBO.address.
		boolean dataCorrect = true;
		SharedPreferences userLocationData = getSharedPreferences(AddrBO.TAG, ShopingCartActivity.this.MODE_PRIVATE);
		Editor editor = userLocationData.edit();
		editor.clear();
		if(addrBO == null)
			addrBO = new AddrBO();
		//保存id
		if(addrIdTv.getText() != null && !TextUtils.isEmpty(addrIdTv.getText().toString())){
			editor.putString(AddrBO.ID, addrIdTv.getText().toString());
			// The text view only ever holds an int id written by this class, so parseInt receives
			// a number.
			addrBO.id = Integer.parseInt(addrIdTv.getText().toString());
		}else{
			// No id means a new address, stored with id 0 and state 0.
			editor.putString(AddrBO.ID, "0");
			addrBO.state = 0;
			addrBO.id = 0;
		}
		//保存联系人
		if(contractEditText.getText() != null && !TextUtils.isEmpty(contractEditText.getText().toString())){
			// The contact name is optional: an empty field raises no error and keeps the earlier
			// value.
			editor.putString(AddrBO.CONTRACT, contractEditText.getText().toString());
			addrBO.contract = contractEditText.getText().toString();
		}
		//保存电话
		if(telephonEditText.getText() != null && !TextUtils.isEmpty(telephonEditText.getText().toString())){
			editor.putString(AddrBO.TELPHONE, telephonEditText.getText().toString());
			addrBO.telphone = telephonEditText.getText().toString();
		}else{
			// Phone and address are required. Each missing one gets an error message and a shake
			// animation, so both can be flagged on the same tap.
			dataCorrect = false;
			telephonEditText.setError("请填写电话");
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			telephonEditText.startAnimation(shake);
		}
		//保存地址
		if(addressEditText.getText()  != null && !TextUtils.isEmpty(addressEditText.getText().toString())){
			editor.putString(AddrBO.ADDRESS, addressEditText.getText().toString());
			addrBO.address = addressEditText.getText().toString();
		}else{
			dataCorrect = false;
			addressEditText.setError("请填写地址");
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			addressEditText.startAnimation(shake);
		}
		if(dataCorrect){
			editor.commit();
		}
		return dataCorrect;
	}
	
	/**
	 * 异步上传收获地址至网络
	 * 分为两种情况 ： 新增收获地址和更新收获地址
	 */
	private void asyncAddAddress(){
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(UserBO.USERID,MstoreApplication.userBo.userId);
		paramMap.put(AddrBO.CONTRACT, addrBO.contract);
		paramMap.put(AddrBO.TELPHONE, addrBO.telphone);
		paramMap.put(AddrBO.ADDRESS, addrBO.address);
		paramMap.put(AddrBO.STATE, addrBO.state);
		ServerInterEnum actionString;
		if(addrBO.id > 0){  //已有地址
			paramMap.put(AddrBO.ID, addrBO.id);
			actionString = ServerInterEnum.DO_UPDATEADDR;
		}else{
			actionString = ServerInterEnum.DO_SAVEADDR;
		}
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(ShopingCartActivity.this,
						Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, actionString, paramMap, ShopingCartActivity.this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String retString) {
				if (!TextUtils.isEmpty(retString)) {
					retString = ParamUtil.unicodeToChinese(retString);
					BaseBO baseBo = GsonUtil.getObjectFromGson(retString,
							BaseBO.class);
					if (baseBo.resultId > 0) { //地址保存成功
						SharedPreferences userLocationData = getSharedPreferences(AddrBO.TAG, ShopingCartActivity.this.MODE_PRIVATE);
						Editor editor = userLocationData.edit();
						//保存最新的id
						editor.putString(AddrBO.ID, new StringBuilder().append(baseBo.resultId).toString());
				        editor.commit();
					}	
				}
			}
		});
	}
	
	/**
	 * 异步提交订单
	 */
	class SubmitOrders extends LoadingDialog<Object, BaseBO> {

		/**
		 * The two string ids are the progress title and the failure message, passed on to
		 * LoadingDialog.
		 */
		public SubmitOrders(Context context, int messageId, int failId) {
			super(context, messageId, failId);
		}

		/**
		 * Reloads orderList from the database so that only orders still stored are sent. Each
		 * order gets the current address, and the user id plus initSubmitOrderData's fields go
		 * into its own map. All the maps are posted together in one request.
		 */
		@Override
		protected BaseBO doInBackground(Object... params) {
			//更新orderList
			initOrderList();
			//所有Order待提交数据保存在了List中
			List<HashMap<String, Object>> paramList = new ArrayList<HashMap<String,Object>>();
			for(OrderBO orderBO : orderList){
				orderBO.addrBo = addrBO;
				HashMap<String, Object> orderParamMap = new HashMap<String, Object>();
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put(UserBO.USERID,MstoreApplication.userBo.userId);
				OrderBO.initSubmitOrderData(orderBO,paramMap);
				paramList.add(paramMap);
				
			}
			
			GalHttpRequest mRequest = GalHttpRequest.requestWithURL(
					ShopingCartActivity.this, Httprequest.BASE_REQUEST_URL);
			ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_SUBMITORDER,
					paramList, ShopingCartActivity.this);
			// Waits for the reply, so this step holds up its caller until the server answers.
			String retString = mRequest.startSyncRequestString();
			if (!TextUtils.isEmpty(retString)) {
				retString = ParamUtil.unicodeToChinese(retString);
			}
			BaseBO resultBo = null;
			// An empty reply leaves resultBo null, which doStuffWithResult reports as a server
			// error.
			if(!TextUtils.isEmpty(retString)){
				resultBo = GsonUtil.getObjectFromGson(retString,
						BaseBO.class);
			}
			return resultBo;
		}

		@Override
		public void doStuffWithResult(BaseBO result) {
			if(result == null){
				UIHelperUtil.showServerErrorMsg(ShopingCartActivity.this);
			}else{
				// Only resultId 1 counts as success; any other value does nothing, and the dialog
				// stays open.
				if(result.resultId == 1){ //提交订单成功
					UIHelperUtil.showMsg(ShopingCartActivity.this, "发送订单成功，等待店家发货");
					//删除本地所有已提交的订单
					for(OrderBO orderBO : orderList){
					    // Removes each submitted order from the local database by its id, so the
					    // cart is empty when it is next opened.
					    OrderBO.doDeleteOrder(orderBO.orderId, MstoreApplication.dbHelper);
					}
					chooseAddressDialog.dismiss();
					//跳转至我的订单
					Intent intent = new Intent(ShopingCartActivity.this, MyOrderActivity.class);
					MstoreApplication.Message = 1;
					// Opens the order list screen and finishes the cart screen, so Back does not
					// return to it.
					UIHelperUtil.startAndFinishActivity(ShopingCartActivity.this, intent);
				}
			}
			
		}

	} 
}
