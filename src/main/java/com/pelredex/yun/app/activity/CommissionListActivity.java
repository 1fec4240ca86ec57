/*
 * Both lists are bound to adapters over their backing fields before the loader threads start. Each
 * thread then builds ten test rows and posts a Runnable that appends them to the backing list,
 * notifies the adapter and resizes the ListView to fit its children.
 */
package com.pelredex.yun.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.CommissionAdapter;
import com.pelredex.yun.app.adapter.MakeMoneyAdapter;
import com.pelredex.yun.app.model.CommissionBO;
import com.pelredex.yun.app.model.NewsFeedBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows two lists: commission ranking and money-making tutorials. Each is filled by its own
 * background thread, which hands its rows to the UI thread.
 */
public class CommissionListActivity extends BaseActivity {
        private ListView  commissionListview, makeMoneyListview;
        /**
         * This list is passed to CommissionAdapter at setup, so rows are appended to it in place
         * and the field is never reassigned.
         */
        private List<CommissionBO> commissionList = new ArrayList<CommissionBO>();//佣金排行
        private CommissionAdapter commissionAdapter;
        private MakeMoneyAdapter makeMoneyAdapter;
        private ArrayList<NewsFeedBO> newFeedList = new ArrayList<NewsFeedBO>();//创富教程
        
		@Override
		protected void initActivity(Bundle savedInstanceState) {
			setContentView(R.layout.commission_list);
			commissionListview = ( ListView ) findViewById(R.id.commission_lv);
			makeMoneyListview = ( ListView ) findViewById(R.id.make_money_lv);
			
			//佣金排行adapter
			commissionAdapter = new CommissionAdapter(this,commissionList);
			// The adapters are set on empty lists first, so each list stays blank until its
			// thread's Runnable runs.
			commissionListview.setAdapter(commissionAdapter);
			
			//创富教程adapter
			makeMoneyAdapter = new MakeMoneyAdapter(this,newFeedList);
			makeMoneyListview.setAdapter(makeMoneyAdapter);
			
			//初始化佣金排行的ui
			commisionThread commissionLoader=new commisionThread();
			// The two threads start in this order but run independently, so either list may fill
			// first.
			commissionLoader.start();
			
			//初始化创富  教程的ui
			makeMoneyThread makeMoneyLoader=new makeMoneyThread();
			makeMoneyLoader.start();
			
		}

		@Override
		public void onClick(View v) {
		}
		
		class commisionThread extends Thread{
			@Override
			public void run() {
				super.run();
				
				//for循环 填充测试数据
				final List<CommissionBO> list = new ArrayList<CommissionBO>();
				// The loop adds this single CommissionBO instance ten times, giving ten identical
				// rows with rank 1.
				CommissionBO commissionBO = new CommissionBO();
				for(int i=0;i<10;i++){
					commissionBO.rank=1;
					commissionBO.userName="xxx";
					commissionBO.storeNumber=100;
					commissionBO.commissionNumber=200;
					list.add(commissionBO);
				}
				// The adapter's list, the notify and the height recalculation are changed on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						commissionList.addAll(list);
						// The size check skips the notify and resize when no rows were added.
						if(commissionList.size() > 0 ){
							commissionAdapter.notifyDataSetChanged();
							UIHelperUtil.setListViewHeightBasedOnChildren(commissionListview);
						}
					}
				});
			}
		 }
		
		class makeMoneyThread extends Thread{
			@Override
			public void run() {
				super.run();
				//for循环 填充测试数据
				final List<NewsFeedBO> list = new ArrayList<NewsFeedBO>();
				NewsFeedBO newsFeedBo = new NewsFeedBO();
				for(int i=0;i<10;i++){
					newsFeedBo.desc="xxxxxx";
					list.add(newsFeedBo);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The tutorials list follows the same hand-off as the commission list:
						// append, notify and resize, all on the UI thread.
						newFeedList.addAll(list);
						if(newFeedList.size() > 0 ){
							makeMoneyAdapter.notifyDataSetChanged();
							UIHelperUtil.setListViewHeightBasedOnChildren(makeMoneyListview);
						}
					}
				});
			}
		 }
	
}
