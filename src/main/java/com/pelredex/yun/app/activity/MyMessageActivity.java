/*
 * Lists the user's order messages from the last five days in a pull-to-refresh list and opens an
 * order's state screen when one is tapped. onStart reloads only while MstoreApplication.Message is
 * 1, and tapping a message sets it back to 0, so returning from the detail screen does not refetch
 * on its own. Pulling the list down calls OnRefresh, which runs the same request. Each response is
 * grouped by StringUtils.getOrderGroups, sorted newest first by OrderMsgComparator, and then
 * replaces the contents of orderMsgList, which the adapter reads.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.galhttprequest.GalHttpRequest;
import com.google.gson.Gson;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.OrderMsgAdapter;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.DateUtil;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.StringUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.refresh.RefreshListView;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;
import com.pelredex.yun.common.cache.Httprequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyMessageActivity extends BaseActivity implements RefreshListView.IOnRefreshListener{
	private MstoreTitleBar mTitlebar;
	private RefreshListView orderMsgListView;
	private OrderMsgAdapter orderMsgAdapter;
	private LinearLayout progressLayout;
	private ArrayList<OrderBO> orderMsgList=new ArrayList<OrderBO>();
	private Date newsFeedDate=null;
	private Date orderMsgDate=null;
	
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.my_message);
		initTitleBar();
		orderMsgListView=(RefreshListView)findViewById(R.id.ordermsg_lv);
		progressLayout=(LinearLayout) findViewById(R.id.progress_layout);
		orderMsgAdapter=new OrderMsgAdapter(this, orderMsgList);
		orderMsgListView.setAdapter(orderMsgAdapter);
		orderMsgListView.setOnRefreshListener( this);
		
		
		//点击订单消息是查看详细订单
		orderMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row position is shifted down by one before indexing orderMsgList, so the
					// first message sits at list position 1.
					OrderBO selectOrderBo=orderMsgList.get(position-1);
					Intent intent=new Intent(MyMessageActivity.this,OrderStateActivity.class);
					intent.putExtra(OrderBO.TAG, selectOrderBo);
					UIHelperUtil.startActivity(MyMessageActivity.this, intent);
					MstoreApplication.Message=0;
				}
			});
	}
	
	private void initTitleBar() {
		mTitlebar=(MstoreTitleBar) findViewById(R.id.titlebar);
		mTitlebar.addBackTitleBtn(this);
		mTitlebar.setTitle("我的消息", this);
	}

	@Override
	public void onClick(View v) {
	}
	
	private void asynPostRequestOrderMsg() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// The window runs from the start of the day five days back to the end of today; for
		// example, a request made on day 10 covers days 5 through 10.
		Date startTime=DateUtil.addDays(new Date(),-5);
		orderMsgDate=startTime;
		paramMap.put(UserBO.USERID,MstoreApplication.userBo.userId);
		paramMap.put("startTime", DateUtil.getBeginTime(startTime));
		paramMap.put("endTime", DateUtil.getEndTime(new Date()));
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_PUSHMSGLIST, paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack(){
			@Override
			public void textLoaded(String returnChars) {
				   if (!TextUtils.isEmpty(returnChars)) {						    	
						returnChars = ParamUtil.unicodeToChinese(returnChars);
					}
					Gson gson = new Gson();
					// Any exception thrown while parsing or updating the views is caught and
					// ignored, leaving the views as they were.
					try {
						OrderBO orderBo=gson.fromJson(returnChars,OrderBO.class);
						// Only a resultId of 1 with non-empty data counts as success; anything
						// else shows a no-data message and just ends the refresh.
						if (orderBo!=null && orderBo.resultId==1 && orderBo.data!=null && orderBo.data.size()>0) {		
							List<OrderBO> list=StringUtils.getOrderGroups(orderBo.data);
							Collections.sort(list,new OrderMsgComparator());
							// Clearing first keeps a refresh from duplicating the rows already
							// shown.
							orderMsgList.clear();
							orderMsgList.addAll(list);
							orderMsgAdapter.notifyDataSetChanged();
							// onRefreshComplete is called on both branches, so the refresh state
							// is ended either way.
							orderMsgListView.onRefreshComplete();
							orderMsgListView.setVisibility(View.VISIBLE);
						    progressLayout.setVisibility(View.GONE);
						} else {					    
							UIHelperUtil.showMsg(MyMessageActivity.this, "暂无数据...");
							orderMsgListView.onRefreshComplete();
							progressLayout.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						

					}
				}
			
		});
		
	}


	@Override
	public void OnRefresh() {
		asynPostRequestOrderMsg();
		}

	//保证在第一次启动的时候刷新数据
	@Override
	protected void onStart() {
		super.onStart();
		// Message acts as a flag: a value of 1 hides the list, shows progress and reloads, and the
		// item click resets it to 0.
		if(MstoreApplication.Message==1){
			orderMsgListView.setVisibility(View.GONE);
		    progressLayout.setVisibility(View.VISIBLE);
			asynPostRequestOrderMsg();
		}
		
	}
	/**
	 * Orders messages by the day of orderTime, later days first. compare returns 1 when the first
	 * item's day is earlier, -1 when it is later, and 0 when they are equal. Times are parsed as
	 * yyyy-MM-dd, so entries on the same day compare equal. A parse failure or an empty orderTime
	 * on the first item also gives 0.
	 */
	class OrderMsgComparator implements Comparator{

		@Override
		public int compare(Object obj1, Object obj2) {
			int res = 0;
			OrderBO orderMsg1 = (OrderBO)obj1;
			OrderBO orderMsg2 = (OrderBO)obj2;
			if(!TextUtils.isEmpty(orderMsg1.orderTime) && !TextUtils.isEmpty(orderMsg1.orderTime)){
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date dt1;
				try {
					dt1 = df.parse(orderMsg1.orderTime);
					Date dt2 = df.parse(orderMsg2.orderTime);
					if(dt1.getTime() < dt2.getTime()){
						res = 1;
					}else if((dt1.getTime() == dt2.getTime())){
						res = 0;
					}else if(dt1.getTime() > dt2.getTime()){
						res = -1;
					}
				} catch (Exception e) {
					
				}
			}
			
			return res;
		}
		
	}
}
