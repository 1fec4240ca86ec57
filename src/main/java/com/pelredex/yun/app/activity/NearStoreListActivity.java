/*
 * Shows nearby stores of three kinds (department "dime", eatery and drug) in three tabs of a
 * TabHost. Each tab has its own ListView, progress layout, no-data prompt and page counter. A
 * tab's first page comes from an asynchronous POST carrying the store type and the app's current
 * longitude and latitude, and that reply replaces the tab's static list and adapter. Scrolling a
 * list to its footer advances the page and fetches the next one on a background thread, whose rows
 * reach handler to be appended. storeType (1 to 3) is kept equal to the current tab index plus
 * one, and clicks, tab changes and the location handler all branch on it.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.StoreAdapter;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.HomeMenuEnum;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.StoreTypeEnum;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.base.BaseHandler;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ObjectComparator;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;
import com.pelredex.yun.common.cache.Httprequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 附近商家列表类
 * 
 */
public class NearStoreListActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**百度地图管理*/
	private MstoreApplication mApp;
	
	/**定位地址*/
	private TextView currentAddrTv;
	private MstoreTitleBar mtitleBar; 
	private TabHost tabHost=null;  
    private TabWidget tabWidget=null;  
    
    /**门店列表*/
    protected ListView dimestoreListView;
    /**
     * Shown while the tab's first page is loading and hidden when its reply arrives; the prompt
     * layout below replaces the list when that reply has no rows.
     */
    private LinearLayout dimeprogressLayout;
    private RelativeLayout dimepromptLayout;
	/**
	 * Static, so the three lists outlive this activity and are shared by every instance;
	 * initActivity clears them on each start. Background page loads hand their rows to handler,
	 * which appends them on the main thread.
	 */
	public static List<StoreBO> dimeStoreList=new ArrayList<StoreBO>();
	/**
	 * Not created in initWidget: the dime list gets its adapter only when its first-page reply
	 * arrives, and each such reply builds a new one over dimeStoreList.
	 */
	protected StoreAdapter dimeStoreAdapter;
	   
	/**餐饮店列表*/
    protected ListView eaterystoreListView;
    private LinearLayout eateryprogressLayout;
    private RelativeLayout eaterypromptLayout;
	public static List<StoreBO> eateryStoreList=new ArrayList<StoreBO>();
	protected StoreAdapter eateryStoreAdapter;
	   
	/**医药店列表*/
    protected ListView drugstoreListView;
    private LinearLayout drugprogressLayout;
    private RelativeLayout drugpromptLayout;
	public static List<StoreBO> drugStoreList=new ArrayList<StoreBO>();
	protected StoreAdapter drugStoreAdapter;
	
	/**
	 * Selected store kind: 1 dime, 2 eatery, 3 drug, matching the tab index plus one; a missing
	 * extra (-1) or 0 becomes 1 in initActivity.
	 */
	private int storeType;
	
	private TextView noPromptTv,showactivityinfoTv;
	private Button goBtn;
	
	private LinearLayout loadingLayout;
    private RelativeLayout locationLayout;
    private ProgressBar loadingPbar;
    private ImageView loadingIv;
	
	/**
	 * Next page number to request for each tab, starting at 1; onScrollStateChanged increments it
	 * before fetching, and only the loading_layout click puts it back to 1.
	 */
	private int dimepage=1;
	private int eaterypage=1;
	private int drugpage=1;
	
	private int listviewTag=1;
	public MoreDataTheard loadMoreThread; //更多数据线程
	/**
	 * Holds the most recently started page-load thread; earlier ones are not kept.
	 */
	private Thread moreThread;
	
	/**
	 * 底部加载view
	 */
	protected View lvFootLayout ;
	/**
	 * 加载更多进度
	 */
	protected ProgressBar lvFootProgress;
	/**加载更多*/
	protected TextView lvFootTextView;
	
	/**
	 * initWidget has to run before tabHost.setCurrentTab because it creates tabHost. Trace: extra
	 * 2 selects tab 1 and fetches eateries, while a missing extra gives -1 and takes the else
	 * branch with storeType 1 on tab 0. A value above 3 starts no request here.
	 */
	@Override
	protected void initActivity(Bundle saveBundle) {
		setContentView(R.layout.near_storelist_layout);
		mApp = (MstoreApplication)getApplication();
		// The map manager is a static on MstoreApplication and is built only when no earlier
		// screen has created it.
		if(MstoreApplication.mBMapManger==null){
			mApp.initBMapManager();
		}
		Intent intent = getIntent();
		storeType = intent.getIntExtra(StoreBO.STORETYPE, -1);
		initWidget();
		initTitleBar();
		dimeStoreList.clear();
		eateryStoreList.clear();
		drugStoreList.clear();
		// Tab index is storeType minus one; each case then fetches the first page for that kind.
		if(storeType>0){
			tabHost.setCurrentTab(storeType-1);
			if(storeType==1){
				asynRequestDimeStore();
			}else if(storeType==2){
				asynRequestEateryStore();
			}else if(storeType==3){
				asynRequestDrugStore();
			}
		}else{
			// No usable extra: fall back to department stores on the first tab.
			storeType=1;
			tabHost.setCurrentTab(0);
			asynRequestDimeStore();
		}
	}
	
	/**
	 * Runs on every start, including returns from the detail and map screens, and builds the map
	 * manager only while the static reference is null.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mApp = (MstoreApplication)getApplication();
		if(MstoreApplication.mBMapManger==null){
			mApp.initBMapManager();
		}
	}
	
	private void initWidget(){
		locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        // setAlpha takes 0 to 255, so 120 leaves the location bar's background about 47% opaque.
        locationLayout.getBackground().setAlpha(120);  
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingIv = (ImageView) findViewById(R.id.loading_iv);
        loadingPbar = (ProgressBar) findViewById(R.id.loading_pbar);
		
		currentAddrTv = (TextView) findViewById(R.id.current_addr_tv);
		// Shows whatever address the application holds now; locationHandler rewrites it when a
		// SEARCH_ADDRESS message arrives.
		currentAddrTv.setText("当前地址："+MstoreApplication.LOCATION_ADDR);
		// loading_layout clicks reach onClick, which resets the current kind to page 1 and
		// refetches it.
		loadingLayout.setOnClickListener(this);
		tabHost=(TabHost) findViewById(android.R.id.tabhost);
    	tabHost.setup();  
    	 // One tab per entry of the menu list, in list order. Tab indexes 0, 1 and 2 are taken to
    	 // be dime, eatery and drug, and their tab specs are the ones onTabChanged compares
    	 // against.
    	 for (HomeMenuEnum tabEnum : HomeMenuEnum.getHomeMenuList(1)) {
             RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate( R.layout.tabwidget, null);
             TextView tvTab = (TextView)tabIndicator.findViewById(R.id.tv_title); 
             tvTab.setText(tabEnum.getIndicatorLable());
             tabHost.addTab(tabHost.newTabSpec(tabEnum.getTabSpec())
                     .setContent(tabEnum.getContentId())
                     .setIndicator(tabIndicator));
         }
         tabHost.setOnTabChangedListener(this);
         tabWidget = tabHost.getTabWidget();
         for (int i = 0; i < tabWidget.getChildCount(); i++) {
             View view = tabWidget.getChildTabViewAt(i);
             // LayoutParams height is in pixels, so each tab is 70 px tall whatever the screen
             // density.
             view.getLayoutParams().height = 70;
         }
         
        // Each list view gets its own footer view; the footer fields point at the footer of the
        // list that last started a page load (see onScrollStateChanged).
        lvFootLayout = LayoutInflater.from(this).inflate(R.layout.more_store_footer, null);
 		lvFootProgress = (ProgressBar) lvFootLayout.findViewById(R.id.listview_foot_progress);
 		lvFootTextView = (TextView) lvFootLayout.findViewById(R.id.listview_foot_more_tv);
 		
 		lvFootLayout.setVisibility(View.GONE);
	   dimestoreListView=(ListView)findViewById(R.id.dimestore_lv);
	   dimeprogressLayout=(LinearLayout)findViewById(R.id.dimestore_progress_layout);   
	   dimepromptLayout=(RelativeLayout)findViewById(R.id.dimestore_nodata_layout);   
	   // A footer counts in getCount, so the last position of each list is its footer;
	   // onScrollStateChanged and onItemClick both rely on that.
	   dimestoreListView.addFooterView(lvFootLayout);
	   dimestoreListView.setOnItemClickListener(this);
	   dimestoreListView.setOnScrollListener(this);
	   
	   // goBtn and showactivityinfoTv send clicks to onClick, whose switch has no case for their
	   // ids, so they fall to default.
	   goBtn=(Button)findViewById(R.id.go_btn);
	   goBtn.setOnClickListener(this);
	   noPromptTv=(TextView)findViewById(R.id.no_prompt_tv);
	   noPromptTv.setText(Html.fromHtml("暂无店铺，欢迎推荐！每推荐一户商家即可获得相应佣金。"));
	   showactivityinfoTv=(TextView)findViewById(R.id.show_activityinfo_tv);
	   showactivityinfoTv.setText(Html.fromHtml("<u>查看详情</u>"));
	   showactivityinfoTv.setOnClickListener(this);
	   
	   eaterystoreListView=(ListView)findViewById(R.id.eaterystore_lv);
	   eateryprogressLayout=(LinearLayout)findViewById(R.id.eaterystore_progress_layout);   
	   eaterypromptLayout=(RelativeLayout)findViewById(R.id.eaterystore_nodata_layout);   
	   View eateryFootLayout = LayoutInflater.from(this).inflate(R.layout.more_store_footer, null);
	   eateryFootLayout.setVisibility(View.GONE);
	   eaterystoreListView.addFooterView(eateryFootLayout);
	   // Eatery and drug adapters wrap the static lists from the start; their first-page replies
	   // still replace them with new adapters.
	   eateryStoreAdapter=new StoreAdapter(this, eateryStoreList);
	   eaterystoreListView.setAdapter(eateryStoreAdapter);
	   eaterystoreListView.setOnItemClickListener(this);
	   eaterystoreListView.setOnScrollListener(this);

	   drugstoreListView=(ListView)findViewById(R.id.drugstore_lv);
	   drugprogressLayout=(LinearLayout)findViewById(R.id.drugstore_progress_layout);   
	   drugpromptLayout=(RelativeLayout)findViewById(R.id.drugstore_nodata_layout);   
	   View drugFootLayout = LayoutInflater.from(this).inflate(R.layout.more_store_footer, null);
	   drugFootLayout.setVisibility(View.GONE);
	   drugstoreListView.addFooterView(drugFootLayout);
	   drugStoreAdapter=new StoreAdapter(this, drugStoreList);
	   drugstoreListView.setAdapter(drugStoreAdapter);
	   drugstoreListView.setOnItemClickListener(this);
	   drugstoreListView.setOnScrollListener(this);
	}
	
	/**
	 * 异步请求网络获取百货店列表
	 */
	public void asynRequestDimeStore() {
		// Replaces paramMap with a fresh map holding the department type id, the coordinates read
		// from mApp.mLocation, the tab's current page and ConstantBO.PERPAGE. The other two
		// first-page requests differ only in type, page counter and views.
		paramMap = new HashMap<String, Object>();
		paramMap.put(StoreBO.STORETYPE, StoreTypeEnum.STORE_DIME.getTypeId());
		paramMap.put(StoreBO.CURRENTLNG, mApp.mLocation.getLongitude());
		paramMap.put(StoreBO.CURRENTLAT, mApp.mLocation.getLatitude());
		paramMap.put(StoreBO.PAGE, dimepage);
		paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
		// The request goes to Httprequest.BASE_REQUEST_URL, and ParamUtil.initPostRequest names
		// the GET_NEARSTORELIST interface and attaches paramMap.
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this,Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_NEARSTORELIST, paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String text) {
				// The progress layout is hidden whatever the reply holds, so an empty or
				// unparseable reply ends on the no-data prompt rather than a spinner.
				dimeprogressLayout.setVisibility(View.GONE);
				// unicodeToChinese is applied only to non-empty text; empty text goes straight to
				// the parser.
				if (!TextUtils.isEmpty(text) ) {
					text = ParamUtil.unicodeToChinese(text);
				}
				StoreBO storeBo = GsonUtil.getObjectFromGson(text, StoreBO.class);
				// A parsed reply with at least one row replaces the whole list, sorted by
				// ObjectComparator. A null parse shows the prompt and hides the list, leaving
				// dimeStoreList as it was, and so does a reply with zero rows.
				if(storeBo!=null && storeBo.data.size()>0){
					Collections.sort(storeBo.data, new ObjectComparator());
					dimestoreListView.setVisibility(View.VISIBLE);
					dimepromptLayout.setVisibility(View.GONE);
					dimeStoreList.clear();
					dimeStoreList.removeAll(dimeStoreList);
					// A new adapter is attached over the emptied list before the rows are added,
					// then notifyDataSetChanged redraws it; the footer added in initWidget stays
					// on the list.
					dimeStoreAdapter=new StoreAdapter(NearStoreListActivity.this, dimeStoreList);
					dimestoreListView.setAdapter(dimeStoreAdapter);
					dimestoreListView.getCount();
					dimeStoreList.addAll(storeBo.data);
					dimeStoreAdapter.notifyDataSetChanged();
				}else{
					dimestoreListView.setVisibility(View.GONE);
					dimepromptLayout.setVisibility(View.VISIBLE);
				}
			}
		} );
	}

	/**
	 * 异步请求网络获取餐饮店列表
	 */
	public void asynRequestEateryStore() {
		paramMap = new HashMap<String, Object>();
		paramMap.put(StoreBO.STORETYPE, StoreTypeEnum.STORE_EATERY.getTypeId());
		paramMap.put(StoreBO.CURRENTLNG, mApp.mLocation.getLongitude());
		paramMap.put(StoreBO.CURRENTLAT, mApp.mLocation.getLatitude());
		paramMap.put(StoreBO.PAGE, eaterypage);
		paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this,Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_NEARSTORELIST, paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String text) {
				eateryprogressLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(text) ) {
					text = ParamUtil.unicodeToChinese(text);
				}
				StoreBO storeBo = GsonUtil.getObjectFromGson(text, StoreBO.class);
				// Same flow as the department reply: sort, empty the static list, attach a fresh
				// adapter, then add the rows.
				if(storeBo!=null && storeBo.data.size()>0){
					Collections.sort(storeBo.data, new ObjectComparator());
					eaterystoreListView.setVisibility(View.VISIBLE);
					eaterypromptLayout.setVisibility(View.GONE);
					eateryStoreList.clear();
					eateryStoreList.removeAll(eateryStoreList);
					eateryStoreAdapter=new StoreAdapter(NearStoreListActivity.this, eateryStoreList);
					eaterystoreListView.setAdapter(eateryStoreAdapter);
					eateryStoreList.addAll(storeBo.data);
					eateryStoreAdapter.notifyDataSetChanged();
				}else{
					eaterystoreListView.setVisibility(View.GONE);
					eaterypromptLayout.setVisibility(View.VISIBLE);
				}
			}
		} );
	}/**
	 * 异步请求网络获取医药店列表
	 */
	public void asynRequestDrugStore() {
		paramMap = new HashMap<String, Object>();
		paramMap.put(StoreBO.STORETYPE, StoreTypeEnum.STORE_DRUG.getTypeId());
		paramMap.put(StoreBO.CURRENTLNG, mApp.mLocation.getLongitude());
		paramMap.put(StoreBO.CURRENTLAT, mApp.mLocation.getLatitude());
		paramMap.put(StoreBO.PAGE, drugpage);
		paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this,Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_NEARSTORELIST, paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String text) {
				drugprogressLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(text) ) {
					text = ParamUtil.unicodeToChinese(text);
				}
				StoreBO storeBo = GsonUtil.getObjectFromGson(text, StoreBO.class);
				if(storeBo!=null && storeBo.data.size()>0){
					Collections.sort(storeBo.data, new ObjectComparator());
					drugstoreListView.setVisibility(View.VISIBLE);
					drugpromptLayout.setVisibility(View.GONE);
					drugStoreList.clear();
					drugStoreList.removeAll(eateryStoreList);
					drugStoreAdapter=new StoreAdapter(NearStoreListActivity.this, drugStoreList);
					drugstoreListView.setAdapter(drugStoreAdapter);
					drugStoreList.addAll(storeBo.data);
					drugStoreAdapter.notifyDataSetChanged();
				}else{
					drugstoreListView.setVisibility(View.GONE);
					drugpromptLayout.setVisibility(View.VISIBLE);
				}
			}
		} );
	}

	/**
     * 初始化标题条
     */
    private void initTitleBar() {
    	// Title-bar buttons report clicks to this activity; onClick treats right_titlebar_layout
    	// as the map action.
    	mtitleBar = (MstoreTitleBar)findViewById(R.id.titlebar);
    	mtitleBar.setTitle("附近店家",this);
    	mtitleBar.addBackTitleBtn(this);   
    	mtitleBar.addRightTitleBtn(this, this, R.drawable.mtitle_map);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_titlebar_layout:
			// storeBo gets data only when the current tab's list has rows, with tab 0 mapped to
			// dime, 1 to eatery and 2 to drug. The static list itself is passed, so the map gets
			// every row loaded so far, across all pages.
			StoreBO storeBo=new StoreBO();
			if(tabHost.getCurrentTab()==0){
				if(dimeStoreList!=null && dimeStoreList.size()>0){
					storeBo.storeType=StoreTypeEnum.STORE_DIME.getTypeId();
					storeBo.data=dimeStoreList;
				}
			}else if(tabHost.getCurrentTab()==1){
				if(eateryStoreList!=null && eateryStoreList.size()>0){
					storeBo.storeType=StoreTypeEnum.STORE_EATERY.getTypeId();
					storeBo.data=eateryStoreList;
				}	
			}else if(tabHost.getCurrentTab()==2){
				if(drugStoreList!=null && drugStoreList.size()>0){
					storeBo.storeType=StoreTypeEnum.STORE_DRUG.getTypeId();
					storeBo.data=drugStoreList;
				}
			}
			// No rows on the current tab, for example before its first reply, shows a toast
			// instead of opening the map.
			if(storeBo.data!=null && storeBo.data.size()>0){	
				Intent intent=new Intent(this, BMapActivity.class);
				intent.putExtra(StoreBO.TAG, storeBo); 
				startActivity(intent);
			}else{
				UIHelperUtil.showMsg(this, "暂无商家信息");
			}
			break;
		// Reload of the selected kind: hide its list, show its spinner, set its page back to 1 and
		// fetch; the reply then replaces the list's rows.
		case R.id.loading_layout:
			if(storeType==1){
				dimestoreListView.setVisibility(View.GONE);
				dimeprogressLayout.setVisibility(View.VISIBLE);
				dimepage=1;
				asynRequestDimeStore();
			}else if(storeType==2){
				eateryprogressLayout.setVisibility(View.VISIBLE);
				eaterystoreListView.setVisibility(View.GONE);
				eaterypage=1;
				asynRequestEateryStore();
			}else if(storeType==3){
				drugprogressLayout.setVisibility(View.VISIBLE);
				drugstoreListView.setVisibility(View.GONE);
				drugpage=1;
				asynRequestDrugStore();
			}
			break;
		default:
			break;	
		}	
	}

	@Override
	public void onTabChanged(String tabId) {
		// Each branch makes its tab the current kind, hides its no-data prompt, scrolls to the top
		// and fetches only while that list is empty. A tab that already has rows keeps them and
		// its page counter.
		if (HomeMenuEnum.MENU_DIME_STORE.getTabSpec().equals(tabId)) {
			storeType=1;
			dimepromptLayout.setVisibility(View.GONE);
			dimestoreListView.setSelection(0);
			if(dimeStoreList==null || dimeStoreList.size()==0){
				listviewTag=1;
				asynRequestDimeStore();
			}
         }
		if (HomeMenuEnum.MENU_EATERY_STORE.getTabSpec().equals(tabId)) {
			storeType=2;
			eaterypromptLayout.setVisibility(View.GONE);
			eaterystoreListView.setSelection(0);
			if(eateryStoreList==null || eateryStoreList.size()==0){
				listviewTag=2;
				asynRequestEateryStore();
			}	
         }	
		if (HomeMenuEnum.MENU_DRUG_STORE.getTabSpec().equals(tabId)) {
			storeType=3;
			drugpromptLayout.setVisibility(View.GONE);
			drugstoreListView.setSelection(0);
			if(drugStoreList==null || drugStoreList.size()==0){
				listviewTag=3;
				asynRequestDrugStore();
			}
         }			
		// Hides the footer that lvFootLayout last pointed at; after an eatery page load, switching
		// to the drug tab hides the eatery footer.
		lvFootLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Empty: paging is driven by onScrollStateChanged alone.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops (state 0) with the last row, which is this list's footer,
		// in view. Each such stop advances that tab's page by one and starts a new request, with
		// nothing stopping a second request while one is in flight.
		if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
			// With 10 rows loaded, getCount is 11 and the footer sits at position 10, so stopping
			// with position 10 visible lands here. The last child is then that footer, and its
			// progress bar and text are looked up again so the shared footer fields follow this
			// list.
			lvFootLayout = view.getChildAt(view.getChildCount() - 1);
			lvFootProgress = (ProgressBar) lvFootLayout.findViewById(R.id.listview_foot_progress);
			lvFootTextView = (TextView) lvFootLayout.findViewById(R.id.listview_foot_more_tv);
			if(view.getId()==R.id.dimestore_lv){
				lvFootLayout.setVisibility(View.VISIBLE);
	        	this.lvFootTextView.setText("正在加载更多...");
	        	lvFootProgress.setVisibility(View.VISIBLE);
		    	// The counter goes up before the fetch because getMoreData's thread reads it:
		    	// after the first page, page 2 is requested.
		    	dimepage++;
		    	getMoreData(StoreTypeEnum.STORE_DIME);
			}else if(view.getId()==R.id.eaterystore_lv){
				lvFootLayout.setVisibility(View.VISIBLE);
	        	this.lvFootTextView.setText("正在加载更多...");
	        	lvFootProgress.setVisibility(View.VISIBLE);
		    	eaterypage++;
		    	getMoreData(StoreTypeEnum.STORE_EATERY);
			}else if(view.getId()==R.id.drugstore_lv){
				lvFootLayout.setVisibility(View.VISIBLE);
	        	this.lvFootTextView.setText("正在加载更多...");
	        	lvFootProgress.setVisibility(View.VISIBLE);
		    	drugpage++;
		    	getMoreData(StoreTypeEnum.STORE_DRUG);
			}
			
		}
	}
	
	/**
	 * Fetches the next page for one store type on a new background thread, with its own request
	 * parameters and reply; the page counter must already be advanced by the caller. The rows are
	 * posted back through handler, which appends them to the shared static list and notifies the
	 * adapter together on the main thread.
	 */
	private void getMoreData(final StoreTypeEnum typeEnum){
		// The worker reads the tab's page counter when it runs. A null parse posts 5, and so does
		// any resultId other than 1. A good reply with no rows posts nothing, so the footer keeps
		// its loading text. Only the department branch sorts its page before posting.
		moreThread=new Thread(new Runnable() {
			@Override
			public void run() {
				if(typeEnum==StoreTypeEnum.STORE_DIME){
					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put(StoreBO.STORETYPE, StoreTypeEnum.STORE_DIME.getTypeId());
					paramMap.put(StoreBO.CURRENTLNG, mApp.mLocation.getLongitude());
					paramMap.put(StoreBO.CURRENTLAT, mApp.mLocation.getLatitude());
					paramMap.put(StoreBO.PAGE, dimepage);
					paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
					// syncRequestString returns the reply only once the request has finished, so
					// it runs on this worker instead of the main thread.
					String retJson=MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.GET_NEARSTORELIST, paramMap);
					StoreBO mStoreBo=GsonUtil.getObjectFromGson(retJson, StoreBO.class);
					if(mStoreBo==null || mStoreBo.resultId!=1){
						handler.sendEmptyMessage(5);
						return;
					}
					if (mStoreBo.data != null && mStoreBo.data.size() > 0) {
						Collections.sort(mStoreBo.data, new ObjectComparator());
						// The rows travel as the message object with the list view id as what, so
						// handler knows which static list to extend.
						handler.obtainMessage(R.id.dimestore_lv, mStoreBo.data).sendToTarget();
					}
				}else if(typeEnum==StoreTypeEnum.STORE_EATERY){
					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put(StoreBO.STORETYPE, StoreTypeEnum.STORE_EATERY.getTypeId());
					paramMap.put(StoreBO.CURRENTLNG, mApp.mLocation.getLongitude());
					paramMap.put(StoreBO.CURRENTLAT, mApp.mLocation.getLatitude());
					paramMap.put(StoreBO.PAGE, eaterypage);
					paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
					String retJson=MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.GET_NEARSTORELIST, paramMap);
					StoreBO mStoreBo=GsonUtil.getObjectFromGson(retJson, StoreBO.class);
					if(mStoreBo==null || mStoreBo.resultId!=1){
						handler.sendEmptyMessage(5);
						return;
					}
					if (mStoreBo.data != null && mStoreBo.data.size() > 0) {
						handler.obtainMessage(R.id.eaterystore_lv, mStoreBo.data).sendToTarget();
					}	
				}else if(typeEnum==StoreTypeEnum.STORE_DRUG){
					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put(StoreBO.STORETYPE, StoreTypeEnum.STORE_DRUG.getTypeId());
					paramMap.put(StoreBO.CURRENTLNG, mApp.mLocation.getLongitude());
					paramMap.put(StoreBO.CURRENTLAT, mApp.mLocation.getLatitude());
					paramMap.put(StoreBO.PAGE, drugpage);
					paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
					String retJson=MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.GET_NEARSTORELIST, paramMap);
					StoreBO mStoreBo=GsonUtil.getObjectFromGson(retJson, StoreBO.class);
					if(mStoreBo==null || mStoreBo.resultId!=1){
						handler.sendEmptyMessage(5);
						return;
					}
					if (mStoreBo.data != null && mStoreBo.data.size() > 0) {
						handler.obtainMessage(R.id.drugstore_lv, mStoreBo.data).sendToTarget();
					}
				}
			}	
	    });
	    moreThread.start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Position must be below the list size because the footer sits at position size; with 10
		// rows a tap on position 10 does nothing.
		if(adapterView.getId()==R.id.dimestore_lv){
			if(position<dimeStoreList.size()){
				Intent intent;
				// Stores with isYunpos above 0 open the detail screen with products; 0, a negative
				// value or a null row opens the info-only screen.
				if(dimeStoreList.get(position)!=null && dimeStoreList.get(position).isYunpos>0){
					intent = new Intent(this, StoreDetailHasProductActivity.class);
				}else{
					intent = new Intent(this, StoreDetailOnlyInfoActivity.class);
				}
				intent.putExtra(StoreBO.TAG, dimeStoreList.get(position)); 
				UIHelperUtil.startActivity(this, intent);
			}
		}else if(adapterView.getId()==R.id.eaterystore_lv){
			if(position<eateryStoreList.size()){
				Intent intent;
				if(eateryStoreList.get(position)!=null && eateryStoreList.get(position).isYunpos>0){
					intent = new Intent(this, StoreDetailHasProductActivity.class);
				}else{
					intent = new Intent(this, StoreDetailOnlyInfoActivity.class);
				}
				intent.putExtra(StoreBO.TAG, eateryStoreList.get(position)); 
				UIHelperUtil.startActivity(this, intent);
			}
		}else if(adapterView.getId()==R.id.drugstore_lv){
			if(position<drugStoreList.size()){
				Intent intent;
				if(drugStoreList.get(position)!=null && drugStoreList.get(position).isYunpos>0){
					intent = new Intent(this, StoreDetailHasProductActivity.class);
				}else{
					intent = new Intent(this, StoreDetailOnlyInfoActivity.class);
				}
				intent.putExtra(StoreBO.TAG, drugStoreList.get(position)); 
				UIHelperUtil.startActivity(this, intent);
			}
		}
	}
	
	/**
     * 获取更多店铺
     */
    protected class MoreDataTheard extends Thread {
    	    
    	/**
    	 * Store kind fixed at construction; run picks its branch by it.
    	 */
    	private StoreTypeEnum mTypeEnum;
    	
    	public MoreDataTheard(StoreTypeEnum typeEnum){
    		this.mTypeEnum=typeEnum;
    	}
    	
		/**
		 * Same fetch-and-post flow as getMoreData, but it writes the paramMap and retJson fields
		 * and posts 5 from an else branch. Looper.prepare and the closing Looper.loop give this
		 * thread its own message loop. loop blocks, so the thread stays alive after posting until
		 * that looper is quit.
		 */
		@Override
		public void run() {
			Looper.prepare();
			if(mTypeEnum==StoreTypeEnum.STORE_DIME){
				paramMap = new HashMap<String, Object>();
				paramMap.put(StoreBO.STORETYPE, mTypeEnum.getTypeId());
				paramMap.put(StoreBO.CURRENTLNG, mApp.mLocation.getLongitude());
				paramMap.put(StoreBO.CURRENTLAT, mApp.mLocation.getLatitude());
				paramMap.put(StoreBO.PAGE, dimepage);
				paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
				retJson=MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.GET_NEARSTORELIST, paramMap);
				StoreBO mStoreBo=GsonUtil.getObjectFromGson(retJson, StoreBO.class);
				if(mStoreBo!=null && mStoreBo.resultId==1){
					if (mStoreBo.data != null && mStoreBo.data.size() > 0) {
						Collections.sort(mStoreBo.data, new ObjectComparator());
						handler.obtainMessage(R.id.dimestore_lv, mStoreBo.data).sendToTarget();
					}
				}else{
					handler.sendEmptyMessage(5);
				}
			}else if(mTypeEnum==StoreTypeEnum.STORE_EATERY){
				paramMap = new HashMap<String, Object>();
				paramMap.put(StoreBO.STORETYPE, mTypeEnum.getTypeId());
				paramMap.put(StoreBO.CURRENTLNG, mApp.mLocation.getLongitude());
				paramMap.put(StoreBO.CURRENTLAT, mApp.mLocation.getLatitude());
				paramMap.put(StoreBO.PAGE, eaterypage);
				paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
				retJson=MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.GET_NEARSTORELIST, paramMap);
				StoreBO mStoreBo=GsonUtil.getObjectFromGson(retJson, StoreBO.class);
				if(mStoreBo!=null && mStoreBo.resultId==1){
					if (mStoreBo.data != null && mStoreBo.data.size() > 0) {
						handler.obtainMessage(R.id.eaterystore_lv, mStoreBo.data).sendToTarget();
					}
				}else{
					handler.sendEmptyMessage(5);
				}	
			}else if(mTypeEnum==StoreTypeEnum.STORE_DRUG){
				paramMap = new HashMap<String, Object>();
				paramMap.put(StoreBO.STORETYPE, mTypeEnum.getTypeId());
				paramMap.put(StoreBO.CURRENTLNG, mApp.mLocation.getLongitude());
				paramMap.put(StoreBO.CURRENTLAT, mApp.mLocation.getLatitude());
				paramMap.put(StoreBO.PAGE, drugpage);
				paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
				retJson=MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.GET_NEARSTORELIST, paramMap);
				StoreBO mStoreBo=GsonUtil.getObjectFromGson(retJson, StoreBO.class);
				if(mStoreBo!=null && mStoreBo.resultId==1){
					if (mStoreBo.data != null && mStoreBo.data.size() > 0) {
						handler.obtainMessage(R.id.drugstore_lv, mStoreBo.data).sendToTarget();
					}
				}else{
					handler.sendEmptyMessage(5);
				}
			}
			Looper.loop();
		}	 
    }
	
	/**
	 * Handles the location result. When SEARCH_ADDRESS arrives it shows the new address, stops
	 * location updates and the map manager, and then loads the current tab with the new
	 * coordinates.
	 */
	public BaseHandler locationHandler = new BaseHandler(this) {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		   case ConstantBO.SEARCH_ADDRESS:
    			    currentAddrTv.setText("当前地址："+MstoreApplication.LOCATION_ADDR);
	    	        // Location updates for mLocationListener are removed and the manager is
	    	        // stopped before the fetch below, which reads mApp.mLocation.
	    	        MstoreApplication.mBMapManger.getLocationManager().removeUpdates(mApp.mLocationListener);
	    	        //定位结束，则改变UI界面
	    	        loadingPbar.setVisibility(View.GONE);
	    			loadingIv.setVisibility(View.VISIBLE);
	    			// Each kind's fetch uses its current page counter, which this handler leaves
	    			// unchanged; a storeType outside 1 to 3 fetches nothing.
	    			MstoreApplication.mBMapManger.stop();
	    			//定位结束后开始加载数据
	    			if(storeType==1){
	    				asynRequestDimeStore();    
	    				dimestoreListView.setSelection(0);
	    			}else if(storeType==2){
	    				eaterystoreListView.setSelection(0);
	    				asynRequestEateryStore();
	    			}else if(storeType==3){
	    				drugstoreListView.setSelection(0);
	    				asynRequestDrugStore();
	    			}
    		}
    	}	
    };
    
    /**
     * Runs on the main thread for the background fetches: 5 means no more data, a list view id
     * brings that list's new rows (obj) to append, and 6 hides the department list.
     */
    private BaseHandler handler=new BaseHandler(this){
        public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    			case 5:
    				// Hides the current footer, shows a toast and puts the no-more-data string in
    				// the footer text; the page counter stays where the scroll left it.
    				lvFootLayout.setVisibility(View.GONE);
    				UIHelperUtil.showMsg(NearStoreListActivity.this, "没有更多啦");
    	        	NearStoreListActivity.this.lvFootTextView.setText(getString(R.string.no_more_data));
    	        	break;
    			// obj must be the List<StoreBO> posted by a page-load thread, since the cast is
    			// unchecked; notifyDataSetChanged goes to the adapter set by the latest first-page
    			// reply for that tab.
    			case R.id.dimestore_lv:
    				dimeStoreList.addAll((List<StoreBO>) msg.obj);
    				dimeStoreAdapter.notifyDataSetChanged();
    				break;
    			case R.id.eaterystore_lv:
    				eateryStoreList.addAll((List<StoreBO>) msg.obj);
    				eateryStoreAdapter.notifyDataSetChanged();
    				break;
    			case R.id.drugstore_lv:
    				drugStoreList.addAll((List<StoreBO>) msg.obj);
    				drugStoreAdapter.notifyDataSetChanged();
    				break;
    			case 6:
    				dimestoreListView.setVisibility(View.GONE);
					break;	
    		}
        }
    };
}
