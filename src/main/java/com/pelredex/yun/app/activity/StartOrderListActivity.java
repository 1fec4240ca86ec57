/*
 * Shows the orders not yet submitted. InitOrderListDialog reads them from the local database each
 * time the activity starts, and when there are none the list is replaced by a no-order prompt. One
 * orderList is shared by every adapter the screen builds. The title bar's right button swaps
 * between the default adapter and an edit-mode one over that same list. Tapping a row opens its
 * detail screen, and the prompt's button leads to the nearby-store list.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.StartOrderAdatper;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 待提交订单
 */

public class StartOrderListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private MstoreTitleBar mtitleBar;
	/**
	 * Every adapter wraps this list, and InitOrderListDialog refills it in place, so it must stay
	 * the same object; replacing it would leave the adapter showing the old list.
	 */
	private List<OrderBO> orderList = new ArrayList<OrderBO>();
	private StartOrderAdatper startOrderAdapter;
	public LinearLayout progressLayout;
	public RelativeLayout promptLayout;
	private Button goBtn;
	private TextView nopromptTv;
	public ListView orderListView;
	/**
	 * True while the default adapter is attached and false while the edit-mode adapter (built with
	 * 1) is attached; only the title bar's right button flips it.
	 */
	private boolean plainListShown =true;
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.orderlist_layout);
		initTitleBar();
		initWidget();
	}
	
	/**
	 * Loading in onStart rather than initActivity queries the database again every time the screen
	 * comes back into view, for example after returning from the detail screen.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		// 初始化订单列表
		new InitOrderListDialog(this, R.string.loading_data,
				R.string.loading_fail).execute();
	}

	private void initWidget() {
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		promptLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
		progressLayout.setVisibility(View.GONE);
		goBtn = (Button) findViewById(R.id.go_btn);
		// The activity itself is the click listener, so go_btn and the title bar buttons all land
		// in onClick.
		goBtn.setOnClickListener(this);
		nopromptTv = (TextView) findViewById(R.id.no_prompt_tv);
		orderListView = (ListView) findViewById(R.id.order_lv);
		
		startOrderAdapter = new StartOrderAdatper(this, orderList);
		orderListView.setAdapter(startOrderAdapter);
		orderListView.setOnItemClickListener(this);
		
	}

	private void initTitleBar() {
		mtitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mtitleBar.setTitle("待提交订单", this);
		mtitleBar.addBackTitleBtn(this);
		mtitleBar.addRightTitleBtn(this, this,R.drawable.mtitle_edit);
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.go_btn: 
				   // 跳转到查看附近的卖场界面
					Intent intent_near = new Intent(this, NearStoreListActivity.class);
					UIHelperUtil.startAndFinishActivity(this, intent_near);
				break;
			case R.id.right_titlebar_layout:
				// Both branches build a new adapter over the same orderList, so switching mode
				// redraws the rows without reloading data; a later reload refills whichever
				// adapter is current.
				if(plainListShown){
					// 切换到编辑状态的列表
					startOrderAdapter = new StartOrderAdatper(this, orderList,1);
					orderListView.setAdapter(startOrderAdapter);
					plainListShown =false;
				}else{
					startOrderAdapter = new StartOrderAdatper(this, orderList);
					orderListView.setAdapter(startOrderAdapter);
					plainListShown =true;
				}
				break;
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		   Intent  intent  = new Intent(this,StartOrderDetailActivity.class);
		   // position indexes orderList directly, which matches the rows because both adapters
		   // wrap this same list.
		   intent.putExtra(OrderBO.TAG, orderList.get(position));
		   UIHelperUtil.startActivity(this, intent);
	}

	class InitOrderListDialog extends LoadingDialog<Object, List<OrderBO>> {

		public InitOrderListDialog(Context context, int title, int message) {
			super(context, title, message);
		}

		@Override
		protected List<OrderBO> doInBackground(Object... params) {
			// 从数据库查询未提交的订单
			List<OrderBO> orderList = OrderBO
					.getOrderList(MstoreApplication.dbHelper);
			return orderList;
		}

		@Override
		public void doStuffWithResult(List<OrderBO> result) {
			// A null result and an empty list are handled alike: the list is hidden and the
			// no-order prompt with go_btn is shown.
			if (result != null && result.size() > 0) {
				orderListView.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				promptLayout.setVisibility(View.GONE);
				// Clearing and refilling keeps the list object the adapter holds, and
				// notifyDataSetChanged then redraws it.
				orderList.clear();
				orderList.addAll(result);
				startOrderAdapter.notifyDataSetChanged();
				orderListView.setAdapter(startOrderAdapter);
			} else {
				nopromptTv.setText(R.string.no_order_prompt);
				orderListView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				promptLayout.setVisibility(View.VISIBLE);
			}
		}
	}

}
