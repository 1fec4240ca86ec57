/*
 * Shows the products of one category in one store, and each tap adds a unit to the store's locally
 * stored order. The first page is fetched asynchronously through GalHttpRequest in
 * asynPostRequest. Each later page is fetched by a new MoreDataTheard each time the list comes to
 * rest at its footer, and its result reaches the UI thread through the handler. Before display,
 * every product whose id matches a locally stored order detail gets that detail attached, so
 * quantities already chosen are shown. The right title button opens StartOrderDetailActivity with
 * the current order and closes this screen.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.ProductAdapter;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderDetailBO;
import com.pelredex.yun.app.model.ProductBO;
import com.pelredex.yun.app.model.ProductTypeBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.base.BaseHandler;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.GuideDialog;
import com.pelredex.yun.common.widget.listview.CornerListView;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;
import com.pelredex.yun.common.cache.Httprequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductListForTypeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	// 顶部状态栏
	private MstoreTitleBar mtitleBar;
	// 分类的实例
	private ProductTypeBO intentTypeBo;
	// 要显示的商品列表
	private CornerListView productListView;
	/**
	 * Shared by the adapter, the first-page callback and message 3 of the paging thread; every page
	 * is appended here on the UI thread, never replaced.
	 */
	private List<ProductBO> productList = new ArrayList<ProductBO>();
	// 罗列商品的适配器
	private ProductAdapter productAdapter;
	// 本地商品创建的订单实体对象
	private List<OrderDetailBO> localOrderDetailList = new ArrayList<OrderDetailBO>();
	/**
	 * Replaced in initOrder by the order loaded for the intent's store.
	 */
	private OrderBO orderBo = new OrderBO();

	// 订单是否创建
	private boolean isCreateOrder = false;

	/**
	 * The page the next request asks for; it starts at 1 for asynPostRequest and is raised by one
	 * each time the list comes to rest at its footer.
	 */
	protected int page = 1;
	private LinearLayout progressLayout;
	// 向导提示
	private GuideDialog guideDialog;
	// listview底部控件
	private View lvFootLayout;
	private ProgressBar lvFootProgress;
	private TextView lvFootTextView;
	// 无数据提示布局
	private RelativeLayout promptLayout;

	private StoreBO intentStoreBo;

	/**
	 * Message 3 appends a background page (its obj) and refreshes the list, 5 marks the end of
	 * data, 6 hides the list. The paging thread only posts these codes and never touches views or
	 * the list itself.
	 */
	private BaseHandler handler = new BaseHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3: // 分页更新数据
				lvFootProgress.setVisibility(View.GONE);
				productList.addAll((List<ProductBO>) msg.obj);
				productAdapter.notifyDataSetChanged();
				break;
			case 5: // 没有数据
				lvFootProgress.setVisibility(View.GONE);
				lvFootTextView.setText("没有更多");
				break;
			case 6:
				productListView.setVisibility(View.GONE);
				break;
			default:
				break;

			}

		}
	};

	/**
	 * 初始化订单
	 */
	private void initOrder() {
		intentStoreBo = (StoreBO) getIntent().getSerializableExtra(StoreBO.TAG);
		// Loads the stored order for this store. doOperateOrder's boolean is kept in
		// isCreateOrder, and the page callbacks call doOperateOrder again while it is false. The
		// store's stored details are loaded for matching against fetched products.
		orderBo = OrderBO.getOrderByStoreId(intentStoreBo.storeId,
				MstoreApplication.dbHelper);
		orderBo.storeBo = intentStoreBo;
		isCreateOrder = OrderBO.doOperateOrder(orderBo,
				MstoreApplication.dbHelper);
		localOrderDetailList = OrderDetailBO.getOrderDetailListByStoreId(
				intentStoreBo.storeId, MstoreApplication.dbHelper);
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.productlist_type_layout);
		// Both intent extras are required: intentTypeBo is read by initTitleBar and every page
		// request, and initOrder must set intentStoreBo before the adapter below reads its
		// storeType.
		intentTypeBo = (ProductTypeBO) getIntent().getSerializableExtra(
				ProductTypeBO.TAG);
		// 获取订单类
		initOrder();
		initTitleBar();
		lvFootLayout = LayoutInflater.from(this).inflate(
				R.layout.more_listview_footer, null);
		lvFootProgress = (ProgressBar) lvFootLayout
				.findViewById(R.id.listview_foot_progress);
		lvFootTextView = (TextView) lvFootLayout
				.findViewById(R.id.listview_foot_more_tv);
		lvFootProgress.setVisibility(View.GONE);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		promptLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
		productListView = (CornerListView) findViewById(R.id.product_lv);
		// The footer is added before any adapter is set; the adapter itself is attached only when
		// the first page arrives.
		productListView.addFooterView(lvFootLayout);
		productAdapter = new ProductAdapter(this, productList,
				intentStoreBo.storeType == 2);
		productListView.setOnItemClickListener(this);
		productListView.setOnScrollListener(this);
		asynPostRequest();
	}

	private void initTitleBar() {
		mtitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mtitleBar.setTitle(intentTypeBo.typeName, this);
		mtitleBar.addBackTitleBtn(this);
		mtitleBar.addRightTitleBtn(this, this, R.drawable.mtitle_order);

	}

	public void asynPostRequest() {
		paramMap = new HashMap<String, Object>();
		paramMap.put("typeId", intentTypeBo.typeId);
		paramMap.put(ProductTypeBO.PAGE, page);
		paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
		String path = Httprequest.BASE_REQUEST_URL;
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, path);
		ParamUtil.initPostRequest(mRequest,
				ServerInterEnum.GET_PRODUCTLIST_WITHTYPE, paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String text) {
				progressLayout.setVisibility(View.GONE);
				String jsonText = text;
				// An empty or null reply skips the unicode conversion and is passed to GsonUtil
				// unchanged.
				if (!TextUtils.isEmpty(text)) {
					jsonText = ParamUtil.unicodeToChinese(text);
				}
				ProductBO productBo = GsonUtil.getObjectFromGson(jsonText,
						ProductBO.class);
				// A missing object, a resultId of 0 or less, or an empty data list shows the
				// no-data layout instead of the list, and the adapter is then never attached.
				if (productBo == null || productBo.resultId <= 0 || productBo.data == null || productBo.data.size() <=0) {
					productListView.setVisibility(View.GONE);
					promptLayout.setVisibility(View.VISIBLE);
					return;
				}
				productListView.setVisibility(View.VISIBLE);
				promptLayout.setVisibility(View.GONE);
				// If the order was not created in initOrder, creating it is tried again once a
				// non-empty page arrives.
				if (!isCreateOrder) {
					OrderBO.doOperateOrder(orderBo, MstoreApplication.dbHelper);
				}
				// Each fetched product is compared by id with every stored detail; a product with
				// id 7 and a stored detail with id 7 get that detail attached, and if several
				// details share an id the last one in the list wins.
				if (localOrderDetailList != null
						&& localOrderDetailList.size() > 0) {
					for (int i = 0; i < productBo.data.size(); i++) {
						for (OrderDetailBO orderDetail : localOrderDetailList) {
							if (productBo.data.get(i).id == orderDetail.id) {
								productBo.data.get(i).orderDetail = orderDetail;
							}
						}
					}
				}
				productList.addAll(productBo.data);
				productAdapter.notifyDataSetChanged();
				productListView.setAdapter(productAdapter);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// 打开订单详情
		switch (v.getId()) {
		case R.id.right_titlebar_layout:
			Intent intentFinish = new Intent(this,
					StartOrderDetailActivity.class);
			intentFinish.putExtra(OrderBO.TAG, orderBo);
			intentFinish.putExtra("finishAfterDo", true);
			UIHelperUtil.startAndFinishActivity(this, intentFinish);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The footer row sits at position productList.size(), so this check ignores taps on it;
		// with 20 products the footer is position 20.
		if (position < productList.size()) {
			ProductBO productBo = productList.get(position);
			// A product that already has an order detail gets its count raised by one and its id,
			// name, standard, unit and price copied in, plus the current order; otherwise its null
			// detail is passed on unchanged.
			if (productBo.orderDetail != null) {
				productList.get(position).orderDetail.buycount ++;
				productList.get(position).orderDetail.id = productBo.id;
				productList.get(position).orderDetail.name = productBo.name;
				productList.get(position).orderDetail.standard = productBo.standard;
				productList.get(position).orderDetail.unit = productBo.unit;
				productList.get(position).orderDetail.price = productBo.price;
				productList.get(position).orderDetail.orderBo = orderBo;
			}
			// 在这边创建订单实体，同时更新订单列表
			OrderDetailBO retDetail = OrderDetailBO.doUpdateOrderDetail(
					productList.get(position).orderDetail, true,
					MstoreApplication.dbHelper);
			// Only a non-null result replaces the product's detail and refreshes the list.
			if (retDetail != null) {
				productList.get(position).orderDetail = retDetail;
				productAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires when scrolling has stopped with the footer
		// as the last visible row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {

			// page rises even when no request follows because the footer already reads "没有更多".
			page = page + 1;

			// The footer text set by message 5 is what stops paging; once it reads "没有更多" no
			// further threads are started.
			if (!lvFootTextView.getText().toString().trim().equals("没有更多")) {
				lvFootProgress.setVisibility(View.VISIBLE);
				MoreDataTheard moreData = new MoreDataTheard();
				moreData.start();
				productListView.setSelection(view.getLastVisiblePosition() - 1);
			}

		}

	}

	/**
	 * Each instance requests whatever value page holds when it runs, using the blocking
	 * syncRequestString call off the UI thread.
	 */
	protected class MoreDataTheard extends Thread {
		public MoreDataTheard() {
		}

		@Override
		public void run() {
			// This thread gets its own Looper, which is quit before loop() at the end, so the loop
			// returns and the thread ends after its request; a new thread is started for each page.
			Looper.prepare();// 初始化Looper
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("typeId", intentTypeBo.typeId);
			paramMap.put(ProductTypeBO.PAGE, page);
			paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
			retJson = MstoreApplication.httpRequest.syncRequestString(
					ServerInterEnum.GET_PRODUCTLIST_WITHTYPE, paramMap);
			ProductBO productBo = GsonUtil.getObjectFromGson(retJson,
					ProductBO.class);
			// Same success test and detail matching as the first page in asynPostRequest; a failed
			// or empty page posts message 5, which ends paging.
			if (productBo != null && productBo.resultId > 0
					&& productBo.data != null && productBo.data.size() > 0) {
				if (!isCreateOrder) {
					OrderBO.doOperateOrder(orderBo, MstoreApplication.dbHelper);
				}
				if (localOrderDetailList != null
						&& localOrderDetailList.size() > 0) {
					for (int i = 0; i < productBo.data.size(); i++) {
						for (OrderDetailBO orderDetail : localOrderDetailList) {
							if (productBo.data.get(i).id == orderDetail.id) {
								productBo.data.get(i).orderDetail = orderDetail;
							}
						}
					}
				}
				// The page is handed to the UI thread, which appends it and notifies the adapter
				// together through message 3.
				handler.obtainMessage(3, productBo.data).sendToTarget();
			} else {
				handler.sendEmptyMessage(5);
			}
			Looper.myLooper().quit();
			Looper.loop();// 进入loop中的循环，查看消息队列
		}
	}

}
