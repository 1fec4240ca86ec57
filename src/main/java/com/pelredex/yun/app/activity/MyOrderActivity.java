/*
 * Shows the signed-in user's orders as a paged list. onStart resets to page 1 and calls
 * asynPostRequest, whose callback replaces the rows with the first page. When scrolling reaches
 * the footer row, a MoreDataTheard fetches the next page with a blocking request and posts it to
 * the handler, which either appends it or marks the footer as having no more data. The page
 * counter, the row list, the footer text and loadMoreThread are shared by these paths, and the
 * footer text also gates later loads. Tapping an order row opens its detail screen.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.WaitOrderAdatper;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.base.BaseHandler;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private MstoreTitleBar mtitleBar;

	private LinearLayout progressLayout;// 执行动画用到的layout

	private View lvFootLayout; // 底部加载更的多LAYOUT

	private ListView orderListView;

	private TextView lvFootTextView;

	private WaitOrderAdatper waitOrderAdapter;

	private ProgressBar lvFootProgress;

	/**
	 * Rows behind the adapter: cleared and refilled by the first-page load, and appended to by
	 * each load-more page.
	 */
	private List<OrderBO> orderList = new ArrayList<OrderBO>();

	/**
	 * One-based page index for the order list request; reset to 1 in onStart and advanced when a
	 * load-more thread starts.
	 */
	private int page = 1;

	/**
	 * The current load-more worker, or null when there is none; it is created lazily on a scroll
	 * to the end and cleared by stopLoadMoreThread.
	 */
	public MoreDataTheard loadMoreThread;

	/**
	 * Receives what MoreDataTheard posts: 3 carries a List<OrderBO> page to append, 5 means there
	 * is no more data, and 6 only hides the list.
	 */
	private BaseHandler handler = new BaseHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 加载更多数据
			case 3:
				// The load-more thread ends after posting; it is dropped here to let the next
				// scroll create a fresh one.
				MyOrderActivity.this.stopLoadMoreThread();
				lvFootProgress.setVisibility(View.GONE);
				orderListView.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				// 添加数据
				orderList.addAll((List<OrderBO>) msg.obj);
				waitOrderAdapter.notifyDataSetChanged();
				break;
			// 数据加载完坐
			case 5:
				MyOrderActivity.this.stopLoadMoreThread();
				lvFootProgress.setVisibility(View.GONE);
				// This text is what onScrollStateChanged compares against, so later scrolls start
				// no load until onStart resets it.
				lvFootTextView.setText(getString(R.string.no_more_data));
				break;
			case 6:
				orderListView.setVisibility(View.GONE);
			default:
				break;
			}
		}
	};

	@Override
	protected void initActivity(Bundle savedInstanceState) {

		setContentView(R.layout.my_order);
		initTitleBar();
		initWidget();
	}

	private void initTitleBar() {

		mtitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);

		mtitleBar.setTitle("我的订单", this);

		mtitleBar.addBackTitleBtn(this);

		mtitleBar.addHomeRightBtn(this);
		
		

	}

	private void initWidget() {

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

		// The footer is inflated without a parent because ListView adds it as its own row.
		lvFootLayout = LayoutInflater.from(this).inflate(
				R.layout.more_listview_footer, null);
		lvFootProgress = (ProgressBar) lvFootLayout
				.findViewById(R.id.listview_foot_progress);
		lvFootTextView = (TextView) lvFootLayout
				.findViewById(R.id.listview_foot_more_tv);

		lvFootProgress.setVisibility(View.GONE);

		orderListView = (ListView) findViewById(R.id.order_lv);
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		orderListView.addFooterView(lvFootLayout);

		waitOrderAdapter = new WaitOrderAdatper(this, orderList);
		orderListView.setAdapter(waitOrderAdapter);

		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at position orderList.size(), so tapping it does nothing;
				// with 5 orders, positions 0–4 open orders and 5 is the footer.
				if (position != orderList.size()) {
					Intent intent = new Intent(MyOrderActivity.this,
							WaitOrderDetailActivity.class);
					intent.putExtra(OrderBO.TAG,
							orderList.get(position));
					intent.putExtra("MyOrderActivity", "MyOrderActivity");
					
					MstoreApplication.Message = 0;
					
					UIHelperUtil.startActivity(MyOrderActivity.this, intent);
				}
			}
		});

		orderListView.setOnScrollListener(this);
	}

	/**
	 * 功能：我的订单列表数据
	 */
	public void asynPostRequest() {
		// Asks for page `page` of PERPAGE orders for the signed-in user; the inherited paramMap
		// field is rebuilt here and also by MoreDataTheard.
		paramMap = new HashMap<String, Object>();
		paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
		paramMap.put(StoreBO.PAGE, page);
		paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this,
				Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_ORDERLIST,
				paramMap, this);

		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String retJsonOld) {
				String retJson = retJsonOld;
				// Only non-empty text is unicode-decoded; empty or null text goes to the parser as
				// is.
				if (!TextUtils.isEmpty(retJsonOld)) {
					retJson = ParamUtil.unicodeToChinese(retJsonOld);
				}

				try {

					OrderBO orderBo = GsonUtil.getObjectFromGson(retJson,
							OrderBO.class);

					// A parsed object with at least one order replaces the rows outright, not
					// appends to them, since this call loads page 1.
					if (orderBo != null && orderBo.data.size() > 0) {

						orderListView.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);

						orderList.clear();
						orderList.addAll(orderBo.data);

						waitOrderAdapter.notifyDataSetChanged();
						orderListView.setAdapter(waitOrderAdapter);
					} else {

						// With no new data, rows already shown stay; the list is hidden with a
						// no-data toast only when there are none.
						if (orderList != null && orderList.size() > 0) {
							orderListView.setVisibility(View.VISIBLE);
							progressLayout.setVisibility(View.GONE);
							waitOrderAdapter.notifyDataSetChanged();
							orderListView.setAdapter(waitOrderAdapter);
						} else {
							orderListView.setVisibility(View.GONE);
							progressLayout.setVisibility(View.GONE);
							UIHelperUtil.showMsg(MyOrderActivity.this, "暂无数据");
						}
					}

				} catch (Exception e) {
					// A parse error, or a null data list throwing above, ends in the same no-data
					// state.
					orderListView.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					UIHelperUtil.showMsg(MyOrderActivity.this, "暂无数据");
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * getCount includes the footer, so this matches when the footer is the last visible row; 10
	 * orders give a count of 11 and a last position of 10.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到最后一行
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& !lvFootTextView.getText().toString().trim()
						.equals(getString(R.string.no_more_data))) {
			lvFootProgress.setVisibility(View.VISIBLE);
			if (loadMoreThread == null) {
				loadMoreThread = new MoreDataTheard();
			}
			// Only a thread not yet started is started; the page advances only then, when a
			// request goes out.
			if (loadMoreThread.getState() == Thread.State.NEW) {
				// Incremented before start so that run reads the new value; after onStart this
				// sends page 2 first.
				page++;
				loadMoreThread.start();

				// Moves the list to the row just before the one that was last visible.
				orderListView.setSelection(view.getLastVisiblePosition() - 1);
			}
		}
	}

	/**
	 * One-shot loader for the next page. It always posts 3 or 5 and then ends; the handler then
	 * calls stopLoadMoreThread, so the next scroll makes a new thread.
	 */
	protected class MoreDataTheard extends Thread {

		@Override
		public void run() {

			// 告诉当前线程、我是一个消息的分发者，我会等待的。
			Looper.prepare();

			// Sets the application-wide request helper for this activity before the blocking call
			// below.
			MstoreApplication.httpRequest = Httprequest
					.getInstance(MyOrderActivity.this);

			paramMap = new HashMap<String, Object>();
			paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
			paramMap.put(StoreBO.PAGE, page);
			paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
			// Blocks this worker until the reply arrives, storing it in the inherited retJson
			// field.
			retJson = Httprequest.syncRequestString(
					ServerInterEnum.GET_ORDERLIST, paramMap);
			OrderBO orderBo = GsonUtil.getObjectFromGson(retJson,
					OrderBO.class);
			// Any response without resultId 1, including a null parse, is taken as the end of
			// data, and so is resultId 1 with an empty page. The page is handed to the main
			// thread, which shows it.
			if (orderBo != null && orderBo.resultId == 1) {
				if (orderBo != null && orderBo.data.size() > 0) {
					handler.obtainMessage(3, orderBo.data).sendToTarget();
				} else {
					handler.sendEmptyMessage(5);
				}
			} else {
				handler.sendEmptyMessage(5);
			}
			// 启动消息循环；先让它退出，循环随即返回，线程随之结束
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Dropping the reference is what lets the next scroll build a new worker, since a Thread that
	 * has run cannot be started again.
	 */
	public void stopLoadMoreThread() {

		if (loadMoreThread != null) {
			loadMoreThread.interrupt();
			loadMoreThread = null;
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each return to this screen reloads from the first page, and load-more may run again.
		page = 1;
		lvFootTextView.setText("更多");
		// The list stays hidden and the progress view shown until the asynPostRequest callback
		// switches them.
		orderListView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		asynPostRequest();
	}
}
