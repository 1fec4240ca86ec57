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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;
import com.pelredex.yun.common.cache.Httprequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the current user's orders awaiting receipt: page 1 is loaded on creation, and later pages
 * are appended when the list is scrolled to its footer.
 */
public class WaitOrderListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private List<OrderBO> orderList = new ArrayList<OrderBO>();
	private LinearLayout progressLayout;
	private RelativeLayout promptLayout;
	private WaitOrderAdatper waitOrderAdapter;

	private Button goBtn;
	private ListView orderListView;
	private View lvFootLayout;
	private TextView nopromptTv;
	private ProgressBar lvFootProgress;
	private TextView lvFootTextView;
	private MstoreTitleBar mtitleBar;

	public MoreDataTheard loadMoreThread;

	/**
	 * This is the page number sent with the next request. It is incremented when a load-more
	 * thread starts.
	 */
	private int page = 1;

	/**
	 * Messages come from MoreDataTheard. 3 carries new orders to append, 5 means the last page
	 * was passed or the request failed, and 6 hides the list.
	 */
	private BaseHandler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			case 3: {
				stopLoadMoreThread();
				lvFootProgress.setVisibility(View.GONE);
				orderListView.setVisibility(View.VISIBLE);
				promptLayout.setVisibility(View.GONE);
				orderList.addAll((List<OrderBO>) msg.obj);
				waitOrderAdapter.notifyDataSetChanged();
			}
				break;
			case 5: {
				stopLoadMoreThread();
				lvFootProgress.setVisibility(View.GONE);
				// This footer text also serves as the stop flag: onScrollStateChanged compares
				// against it and starts no more loads once it is set.
				lvFootTextView.setText(getString(R.string.no_more_data));
			}
				break;
			case 6:
				orderListView.setVisibility(View.GONE);

				break;
			}
		}
	};

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.orderlist_layout);
		initTitleBar();
		initWidget();
		asynPostRequest();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void initWidget() {
		goBtn = (Button) findViewById(R.id.go_btn);
		goBtn.setOnClickListener(this);
		nopromptTv = (TextView) findViewById(R.id.no_prompt_tv);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		promptLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
		lvFootLayout = LayoutInflater.from(this).inflate(
				R.layout.more_listview_footer, null);
		lvFootProgress = (ProgressBar) lvFootLayout
				.findViewById(R.id.listview_foot_progress);
		lvFootTextView = (TextView) lvFootLayout
				.findViewById(R.id.listview_foot_more_tv);
		lvFootProgress.setVisibility(View.GONE);

		orderListView = (ListView) findViewById(R.id.order_lv);
		waitOrderAdapter = new WaitOrderAdatper(this, orderList);
		orderListView.setAdapter(waitOrderAdapter);
		orderListView.setOnItemClickListener(this);
		// The footer adds one row after the orders, so the list count is always orderList.size() +
		// 1.
		orderListView.addFooterView(lvFootLayout);
		orderListView.setOnScrollListener(this);
	}

	private void initTitleBar() {
		mtitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mtitleBar.setTitle("待收货订单", WaitOrderListActivity.this);
		mtitleBar.addBackTitleBtn(this);
		mtitleBar.addHomeRightBtn(this);
	}

	/**
	 * 加载待收货订单列表
	 */
	public void asynPostRequest() {
		paramMap = new HashMap<String, Object>();
		paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
		paramMap.put(StoreBO.PAGE, page);
		paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);

		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this,
				Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_WAITORDERLIST,
				paramMap, this);
		// The callback replaces orderList with the first page. If the reply is empty but earlier
		// data is held, it keeps that data and does not show the empty prompt.
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String jsonStr) {
				progressLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(jsonStr)) {
					jsonStr = ParamUtil.unicodeToChinese(jsonStr);
				}

				try {
					OrderBO orderBo = GsonUtil.getObjectFromGson(jsonStr,
							OrderBO.class);
					if (orderBo != null && orderBo.data.size() > 0) {
						orderListView.setVisibility(View.VISIBLE);
						promptLayout.setVisibility(View.GONE);

						orderList.clear();
						orderList.addAll(orderBo.data);
						waitOrderAdapter.notifyDataSetChanged();
						orderListView.setAdapter(waitOrderAdapter);
					} else if (orderList != null && orderList.size() > 0) {
						orderListView.setVisibility(View.VISIBLE);
						promptLayout.setVisibility(View.GONE);
						waitOrderAdapter.notifyDataSetChanged();
						orderListView.setAdapter(waitOrderAdapter);
					} else {
						nopromptTv.setText(R.string.no_order_prompt);
						orderListView.setVisibility(View.GONE);
						promptLayout.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					nopromptTv.setText(R.string.no_order_prompt);
					orderListView.setVisibility(View.GONE);
					promptLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_btn: {
			Intent nearStoreIntent = new Intent(WaitOrderListActivity.this,
					NearStoreListActivity.class);
			UIHelperUtil.startAndFinishActivity(this, nearStoreIntent);
		}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 跳过底部的加载更多栏
		if (position < orderList.size()) {
			Intent waitOrderDetailIntent = new Intent(
					WaitOrderListActivity.this, WaitOrderDetailActivity.class);
			waitOrderDetailIntent.putExtra(OrderBO.TAG,
					orderList.get(position));
			UIHelperUtil.startActivity(this, waitOrderDetailIntent);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This check is true when the footer is visible at any scroll state change; page grows
		// only when a load starts. With getCount() of 11, the last visible position must be 10.
		if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
			// 如果移动到了listview的最后一个item

			if (!lvFootTextView.getText().toString().trim()
					.equals(getString(R.string.no_more_data))) {
				lvFootProgress.setVisibility(View.VISIBLE);

				if (loadMoreThread == null) {
					loadMoreThread = new MoreDataTheard();
				}
				// Only a thread not yet started is started; a running or finished one waits for
				// the handler to drop it.
				if (loadMoreThread.getState() == Thread.State.NEW) {
					page++;
					loadMoreThread.start();
					orderListView.setSelection((view.getLastVisiblePosition() - 1));
				}

			}

		}
	}

	// 加载分页数据
	protected class MoreDataTheard extends Thread {

		@Override
		public void run() {
			// Looper.prepare() is called before the request. The looper quits before Looper.loop()
			// at the end, so loop() returns at once and the thread ends.
			Looper.prepare();
			paramMap = new HashMap<String, Object>();
			paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);

			paramMap.put(StoreBO.PAGE, page);
			paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
			retJson = MstoreApplication.httpRequest
					.syncRequestString(
							ServerInterEnum.GET_WAITORDERLIST, paramMap);
		
			OrderBO orderBo = GsonUtil.getObjectFromGson(retJson,
					OrderBO.class);
			// A null reply, a resultId other than 1 or an empty page is treated as the end of the
			// data and freezes further paging. A page is handed to the main thread to append.
			if (orderBo == null || orderBo.resultId != 1) {
				handler.sendEmptyMessage(5);
			} else if (orderBo != null && orderBo.data.size() > 0) {
				handler.obtainMessage(3, orderBo.data).sendToTarget();
			} else {
				handler.sendEmptyMessage(5);
			}
			Looper.myLooper().quit();
			Looper.loop();
		}

	}

	public void stopLoadMoreThread() {
		if (loadMoreThread != null) {
			// The thread has posted its result and ends; clearing the reference lets the next
			// footer scroll create a new thread, because a Thread cannot be started twice.
			loadMoreThread.interrupt();
			loadMoreThread = null;
		}
	}
}
