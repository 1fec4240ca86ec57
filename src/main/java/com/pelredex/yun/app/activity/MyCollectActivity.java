/*
 * Shows the signed-in user's collected stores in a list, fetching them from the server when the
 * screen is built and opening a store detail screen when one is tapped. initActivity binds the
 * views, attaches a StoreAdapter over the shared storeCollectList and then calls asynPostRequest,
 * whose callback appends the fetched stores to that same list so the adapter sees them. The title
 * bar's right button swaps between two StoreAdapter modes over the same list and shows or hides
 * deleteLayout with them, tracked by plainListShown. When nothing comes back, the no-data layout
 * is shown, and its go button leads to HomeActivity.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.StoreAdapter;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCollectActivity extends BaseActivity{
	
	/**
	 * Backing list handed to every StoreAdapter built here; fetched stores are only ever appended
	 * to it, so adapters created later still show the same rows.
	 */
	private List<StoreBO> storeCollectList=new ArrayList<StoreBO>();
	private MstoreTitleBar mTitleBar;
	public ListView myCollectListView;
	private Button goBtn;
	public RelativeLayout noDataLayout;
	public RelativeLayout deleteLayout; 
	private StoreAdapter storeAdapter;
	//分页用到的参数
	private int page=1;
	private String range="range";
	/**
	 * True until the title bar's right button first switches to the mode 1 adapter with
	 * deleteLayout shown; each press flips it.
	 */
	private boolean plainListShown=true;
	 //转圈动画加载
    public AnimationDrawable animationDrawable;   
    private LinearLayout progressLayout;
    private ImageView animationIv;
    private RelativeLayout promptLayout;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.my_collect);
		iniTitleBar();
		progressLayout=(LinearLayout) findViewById(R.id.progress_layout);
		// promptLayout and noDataLayout are looked up by the same id, so both refer to one view.
		promptLayout=(RelativeLayout) findViewById(R.id.no_data_layout);
		animationIv=(ImageView) findViewById(R.id.animation_iv);
		myCollectListView=(ListView) findViewById(R.id.my_collect_lv);
		// The adapter starts empty; asynPostRequest fills storeCollectList once the response
		// arrives.
		storeAdapter=new StoreAdapter(MyCollectActivity.this, storeCollectList,range);
		myCollectListView.setAdapter(storeAdapter);
		goBtn=(Button) findViewById(R.id.go_btn);
		noDataLayout=(RelativeLayout) findViewById(R.id.no_data_layout);
		deleteLayout=(RelativeLayout) findViewById(R.id.delete_animation_layout);
		goBtn.setOnClickListener(this);
	
		//为listview添加点击事件
		myCollectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent=new Intent();
					// The detail screen depends on the two flags: no goods with a positive
					// discount count opens the discount screen, no goods with zero discounts opens
					// the info-only screen, and isHadGood of 1 opens the product screen. The
					// tapped StoreBO is passed along under StoreBO.TAG.
					StoreBO selectStoreBo=storeCollectList.get(position);
					if(selectStoreBo.isHadGood==0 &&  selectStoreBo.isHadDiscount>0)
					{
						intent.setClass(MyCollectActivity.this, StoreDetailHasDiscount.class);
					}
					else if(selectStoreBo.isHadGood==0 && selectStoreBo.isHadDiscount==0)
					{
						intent.setClass(MyCollectActivity.this, StoreDetailOnlyInfoActivity.class);
					}
					else if(selectStoreBo.isHadGood==1){
						intent.setClass(MyCollectActivity.this, StoreDetailHasProductActivity.class);
					}
					intent.putExtra(StoreBO.TAG, selectStoreBo);
					UIHelperUtil.startActivity(MyCollectActivity.this, intent);
				}
				
			
		});
		
		// The fetch runs last so that the list view and adapter exist before the callback touches
		// them.
		asynPostRequest();
      
		
	}

	/**
	 *  异步请求获取店铺列表
	 */
	private void asynPostRequest() {
		// Asks for one page of ConstantBO.PERPAGE collected stores for the current user, at the
		// current page value.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(UserBO.USERID,MstoreApplication.userBo.userId);
		paramMap.put(UserBO.PERPAGE, ConstantBO.PERPAGE);
		paramMap.put(UserBO.PAGE, page);
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_COLLECTSTORELIST, paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack(){
			private List<StoreBO> collectList= new ArrayList<StoreBO>();
			@Override
			public void textLoaded(String retInput) {
				// The progress indicator is hidden first, whatever the response holds.
				progressLayout.setVisibility(View.GONE);
				 String s = retInput;
			     // Unicode escapes are converted only for a non-empty response; an empty one goes
			     // to the parser unchanged.
			     if (!TextUtils.isEmpty(retInput)) {						    	
					s = ParamUtil.unicodeToChinese(retInput);
				}
			     StoreBO storeBo=GsonUtil.getObjectFromGson(s, StoreBO.class);
				   // A null parse result, null data or empty data all fall through to the no-data
				   // prompt, which also hides deleteLayout.
				   if(storeBo!=null && storeBo.data!=null && storeBo.data.size()>0){
					   collectList=storeBo.data;
					   myCollectListView.setVisibility(View.VISIBLE);
					   // This appends rather than replaces, so a repeat call adds its page below
					   // the rows already shown.
					   storeCollectList.addAll(collectList);
					   storeAdapter.notifyDataSetChanged();
					   myCollectListView.setAdapter(storeAdapter);
				   }
				   else{
					   promptLayout.setVisibility(View.VISIBLE);
					   deleteLayout.setVisibility(View.GONE);
				   }	
			}
	
		});
		
	}
	//子线程连接到服务器中获取数据
	class GetCollectListLoadingDialog extends LoadingDialog<Object, List<StoreBO>> {

		public GetCollectListLoadingDialog(Context context, int title, int message) {
			super(context, title, message);
		}
		@Override
		protected List<StoreBO> doInBackground(Object... params) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			List<StoreBO> collectList=new ArrayList<StoreBO>();
			paramMap.put(UserBO.USERID,MstoreApplication.userBo.userId);
			paramMap.put(UserBO.PERPAGE, ConstantBO.PERPAGE);
			paramMap.put(UserBO.PAGE, page);
			retJson=Httprequest.syncRequestString(ServerInterEnum.GET_COLLECTSTORELIST,paramMap);
			StoreBO storeBo=GsonUtil.getObjectFromGson(retJson, StoreBO.class);
			if(storeBo !=null && storeBo.resultId >0 && storeBo.data!=null && storeBo.data.size()>0)
			{
				collectList=storeBo.data;
			}
			return collectList;
		}
		
		@Override
		public void doStuffWithResult(List<StoreBO> resultList) {
			
			// Runs with doInBackground's result: a non-empty list is appended and shown, otherwise
			// the no-data layout is made visible.
			if(resultList !=null && resultList.size() >0)
			{
				storeCollectList.addAll(resultList);
				storeAdapter.notifyDataSetChanged();
				myCollectListView.setAdapter(storeAdapter);
			     myCollectListView.setVisibility(View.VISIBLE);
			}
			else
			{
				noDataLayout.setVisibility(View.VISIBLE);
			}
			   
			}
		
	}
	
	//启动动画
	public void start_animation(int drawabledrid){
        // drawabledrid must name an animation drawable, because getDrawable's result is cast to
        // AnimationDrawable; animationDrawable keeps whichever one was last started or stopped.
        animationIv.setImageResource(drawabledrid);
        animationDrawable = (AnimationDrawable) animationIv.getDrawable();       
        animationDrawable.start();  
    }
    //结束动画
    public void end_animation(int drawabledrid){
    	animationIv.setImageResource(drawabledrid);
        animationDrawable = (AnimationDrawable) animationIv.getDrawable(); 
        animationDrawable.stop();  
    }

	private void iniTitleBar() {
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.addRightTitleBtn(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each press replaces the adapter over the same storeCollectList: the first builds
				// it with mode 1 and shows deleteLayout, and the next builds it without a mode and
				// hides deleteLayout again.
				if(plainListShown==true){
					 deleteLayout.setVisibility(View.VISIBLE);
					 storeAdapter=new StoreAdapter(MyCollectActivity.this, storeCollectList,1);
					 myCollectListView.setAdapter(storeAdapter);
					 plainListShown=false;
				}
				else{
					 storeAdapter=new StoreAdapter(MyCollectActivity.this, storeCollectList);
			         myCollectListView.setAdapter(storeAdapter);
			         plainListShown=true;
			         deleteLayout.setVisibility(View.GONE);
					
				}
				
			}
		},R.drawable.mtitle_edit);
		
		mTitleBar.setTitle("我的收藏", this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The go button on the no-data screen opens HomeActivity and finishes this screen.
		case R.id.go_btn:
			Intent intent=new Intent(this ,HomeActivity.class);
			UIHelperUtil.startAndFinishActivity(this, intent);
		}
	}

}
