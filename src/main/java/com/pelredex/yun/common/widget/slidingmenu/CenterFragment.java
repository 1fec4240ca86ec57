/*
 * Shows a tabbed home screen: the first tab lists nearby stores of a chosen type with name search,
 * pull-to-refresh and load-more, other tabs show a news feed and nearby discounts, and one tab
 * opens the cart. A location fix posted to mBaseHandler starts the first store request. First
 * pages come from asynchronous HTTP callbacks that replace the backing lists; later pages come
 * from worker threads that post to main-thread handlers, which append them. Shared flags page,
 * storeType, isSearch, isCancel and isRefresh pick the server call and the feedback shown.
 * initWidget must run before the lifecycle, click and network methods, which use its views.
 */
package com.pelredex.yun.common.widget.slidingmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadTextCallBack;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.activity.CaptureActivity;
import com.pelredex.yun.app.activity.DiscountInfoActivity;
import com.pelredex.yun.app.activity.HomeActivity;
import com.pelredex.yun.app.activity.MakeMoneyActivity;
import com.pelredex.yun.app.activity.ProductInfoActivity;
import com.pelredex.yun.app.activity.ShopingCartActivity;
import com.pelredex.yun.app.activity.StoreDetailHasDiscount;
import com.pelredex.yun.app.activity.StoreDetailHasProductActivity;
import com.pelredex.yun.app.activity.StoreDetailOnlyInfoActivity;
import com.pelredex.yun.app.adapter.DiscountAdapter;
import com.pelredex.yun.app.adapter.NewFeedAdapter;
import com.pelredex.yun.app.adapter.OrderMsgAdapter;
import com.pelredex.yun.app.adapter.StoreAdapter;
import com.pelredex.yun.app.listener.LocationListenner;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.DiscountBO;
import com.pelredex.yun.app.model.HomeMenuEnum;
import com.pelredex.yun.app.model.NewsFeedBO;
import com.pelredex.yun.app.model.NewsFeedEnum;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.ProductBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseHandler;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.DateUtil;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.NewDataToast;
import com.pelredex.yun.common.util.ObjectComparator;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.StringUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.pelredex.yun.common.widget.refresh.RefreshListView.IOnRefreshListener;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 此界面是default界面,各个tabitem切换
 */

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class CenterFragment extends Fragment implements IOnRefreshListener,
		OnClickListener, OnTabChangeListener, OnScrollListener {

	private View view;
	// Backing list of the store tab, held by storeAdapter. Being static, it is one list for every
	// instance of this fragment; first-page loads clear it and load-more appends to it.
	public static List<StoreBO> storeList = new ArrayList<StoreBO>();
	public LinearLayout categoryLayout, progressLayout, networkLayout;
	public PullToRefreshListView storeListview;
	public ListView actualListView;
	// lvFootLayout belongs to the store list and discountFootLayout to the discount list; both
	// stay hidden until a further page is being loaded.
	private View lvFootLayout, discountFootLayout;
	private LinearLayout loading;
	private ProgressBar lvFootProgress, loadingPbar, discountFootProgress;
	private TextView lvFootTextView, currentAddrTv, noPromptTv, activityTv,categoryTxt, discountFootTv;
	private ImageButton searchBtn;
	public ImageButton centerBtn, cancelBtn;
	public ImageView arrowsIv;
	private ImageView loadingIv, storeIv, foodIv, drugIv;
	public RelativeLayout locationLayout;
	private LinearLayout storeLayout, foodLayout, drugLayout, loadingLayout;
	public PopupWindow popupWindow;
	public EditText searchEt;
	private Button retryBtn, retryDiscountBtn, retryFeedBtn, goBtn;
	private ImageButton scanTabItemIv;
	private TabHost mTabHost;
	// Request parameters, rebuilt as a new map by asynRequestDimeStore, getSearchByStore and the
	// load-more worker before each store request.
	private HashMap<String, Object> paramMap;
	private TextView centerTitlebarTv;
	public MstoreTitleBar mtitleBar;
	// arrow mirrors whether the category popup is open and which arrow icon shows. isSearch is set
	// only when a non-empty search starts, and makes load-more query by store name instead of by
	// location.
	public Boolean arrow = false, isSearch = false;
	// Set by getSearchByStore. While true, pull-to-refresh repeats the name search, and the cancel
	// button reloads the nearby list before clearing it.
	public boolean isCancel = false;
	private StoreBO storeBo;
	private UserBO userBo;
	// isFlag becomes 1 once the search box has been revealed, so a later tap with empty text
	// shakes the box. page is the 1-based store page: first-page requests use 1 and load-more
	// increments it, e.g. 1 then 2 then 3.
	public int isFlag, page = 1;
	private int storeType = 1; // 1-便利店 2-餐饮店 3-药品店
	// 促销信息
	private List<DiscountBO> mDiscountList = new ArrayList<DiscountBO>();
	private ListView mDiscountListView;
	private LinearLayout discountProgressLayout,
			networkLayoutFeed, networkLayoutDiscount,
			newsfeedProgressLayout;
	private RelativeLayout newsfeedPromptLayout, promptLayout;
	private DiscountAdapter mDiscountAdapter;
	// 动态
	private PullToRefreshListView mNewFeedListview;
	private NewFeedAdapter mNewFeedAdapter;
	private int discountPage = 1; // 附近优惠分页
	// newsFeedDate is the oldest day the feed has reached: the first feed request sets it to today
	// minus 6 and each successful load-more moves it back 6 more days. orderMsgDate plays the same
	// role for the order branch of MoreDataTheard.
	private Date newsFeedDate = null, orderMsgDate = null;
	private ArrayList<NewsFeedBO> newFeedList = new ArrayList<NewsFeedBO>();
	private ArrayList<OrderBO> orderMsgList = new ArrayList<OrderBO>();
	private OrderMsgAdapter orderMsgAdapter;
	// Set by a pull-to-refresh so that success callbacks show NewDataToast. asynRequestDimeStore
	// clears it after the toast, and onTabChanged clears it for the store tab and before a feed
	// load.
	private boolean isRefresh = false;
	private CustomDialog customDialog;
	// The running store load-more thread; getMoreData returns early while it is alive, so only one
	// such request is in flight.
	private Thread moreThread;
	private StoreAdapter storeAdapter;
	private Httprequest httpRequest;

	// Handler given to every LocationListenner created in this class; its only handled message
	// starts the store request.
	@SuppressLint("ShowToast")
	private BaseHandler mBaseHandler = new BaseHandler(getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// SEARCH_ADDRESS is sent by LocationListenner once a fix is available. Only then are the
			// address shown and the store list requested with the new coordinates.
			case ConstantBO.SEARCH_ADDRESS: // 定位成功
				// Shows the global address and swaps the location bar's spinner back to the
				// relocate icon, then requests stores for the current storeType and page.
				currentAddrTv.setText("当前地址："+MstoreApplication.LOCATION_ADDR);
				loadingPbar.setVisibility(View.GONE);
				loadingIv.setVisibility(View.VISIBLE);
				asynRequestDimeStore();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; initWidget wires all tabs before the view is returned.
		View mView = inflater.inflate(R.layout.menu_center, null);
		initWidget(mView);
		return mView;
	}

	// Looks up and wires the widgets of every tab: the store list with its footer,
	// pull-to-refresh, paging and item routing; the search and category controls; the tab host;
	// the feed list; and the discount list. No data is loaded here; onStart and tab changes start
	// the requests.
	@SuppressWarnings("unused")
	private void initWidget(View mView) {
		progressLayout = (LinearLayout) mView
				.findViewById(R.id.progress_layout);
		networkLayout = (LinearLayout) mView
				.findViewById(R.id.network_layout);
		locationLayout = (RelativeLayout) mView
				.findViewById(R.id.location_layout);
		// Alpha 150 of 255 makes the location bar's background partly transparent. getBackground()
		// must return a drawable here, so the layout has to give this view a background.
		locationLayout.getBackground().setAlpha(150);  
		loadingLayout = (LinearLayout) mView
				.findViewById(R.id.loading_layout);
		loadingLayout.setOnClickListener(this);
		loadingIv = (ImageView) mView.findViewById(R.id.loading_iv);
		loadingPbar = (ProgressBar) mView.findViewById(R.id.loading_pbar);
		loadingLayout.setOnClickListener(this);
		currentAddrTv = (TextView) mView.findViewById(R.id.current_addr_tv); // 当前地址
		categoryLayout = (LinearLayout) mView
				.findViewById(R.id.category_layout);
		categoryTxt = (TextView) mView
				.findViewById(R.id.category_txt);
		searchEt = (EditText) mView.findViewById(R.id.search_et);
		centerTitlebarTv = (TextView) mView
				.findViewById(R.id.center_titlebar_tv);

		// 初始化加载更多
		lvFootLayout = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.more_store_footer, null);
		loading = (LinearLayout) lvFootLayout.findViewById(R.id.list_footer);
		loading.setOnClickListener(this);
		lvFootProgress = (ProgressBar) lvFootLayout
				.findViewById(R.id.listview_foot_progress);
		lvFootTextView = (TextView) lvFootLayout
				.findViewById(R.id.listview_foot_more_tv);
		// Hidden until the last row becomes visible.
		lvFootLayout.setVisibility(View.GONE);

		// 搜索按钮
		searchBtn = (ImageButton) mView.findViewById(R.id.search_btn);
		centerBtn = (ImageButton) mView.findViewById(R.id.center_btn);
		cancelBtn = (ImageButton) mView.findViewById(R.id.cancel_btn);
		arrowsIv = (ImageView) mView.findViewById(R.id.arrows_iv);
		storeListview = (PullToRefreshListView) mView
				.findViewById(R.id.store_lv);
		// 获取listview
		actualListView = storeListview.getRefreshableView();
		registerForContextMenu(actualListView);
		// The adapter holds the static storeList itself, so every change to that list needs
		// notifyDataSetChanged before it shows.
		storeAdapter = new StoreAdapter(this.getActivity(), storeList);
		actualListView.setAdapter(storeAdapter);
		actualListView.addFooterView(lvFootLayout);
		storeListview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Builds the "last updated" label from the current time, with date, time and
				// abbreviated names.
				String label = DateUtils.formatDateTime(CenterFragment.this
						.getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A refresh always restarts at page 1. If a name search has run (isCancel), the
				// search is repeated directly; otherwise GetDataTask reloads whatever list belongs
				// to the current tab.
				isRefresh = true;
				page = 1;
				if (!isCancel) {
					new GetDataTask().execute();
				} else {
					getSearchByStore();
				}
			}
		});
		storeListview
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Shows the footer, then asks for the next page; getMoreData ignores the
						// call while a previous page is still loading.
						lvFootLayout.setVisibility(View.VISIBLE);
						getMoreData();
					}
				});

		actualListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are offset by one against storeList, so a tap on position 1 opens
				// storeList.get(0).
				StoreBO selectBo = storeList.get(position - 1);
				Intent intent = new Intent();
				// The target screen depends on the store's flags: no goods but discounts opens the
				// discount page, neither goods nor discounts opens the info-only page, and
				// isHadGood == 1 opens the product page. The chosen StoreBO travels as an extra
				// under StoreBO.TAG, so it must be serializable or parcelable.
				if (selectBo.isHadGood == 0 && selectBo.isHadDiscount > 0) { // 店铺只有优惠信息
					intent.setClass(getActivity(),
							StoreDetailHasDiscount.class);
				} else if (selectBo.isHadGood == 0 && selectBo.isHadDiscount == 0) {
					intent.setClass(getActivity(), StoreDetailOnlyInfoActivity.class); // 店铺既无商品也无优惠信息
				} else if (selectBo.isHadGood == 1) { // 店铺有商品
					intent.setClass(getActivity(),
							StoreDetailHasProductActivity.class);
				}
				intent.putExtra(StoreBO.TAG, selectBo);
				UIHelperUtil.startActivity(getActivity(), intent);
			}
		});
		categoryLayout.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		centerBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// 动态
		newsfeedProgressLayout = (LinearLayout) mView
				.findViewById(R.id.newsfeed_progress_layout);
		newsfeedPromptLayout = (RelativeLayout) mView
				.findViewById(R.id.no_newsfeed_layout);
		networkLayoutDiscount = (LinearLayout) mView
				.findViewById(R.id.network_layout_discount);
		retryBtn = (Button) mView.findViewById(R.id.retry_btn);
		retryDiscountBtn = (Button) mView.findViewById(R.id.retry_discount_btn);
		retryFeedBtn = (Button) mView.findViewById(R.id.retry_feed_btn);
		retryBtn.setOnClickListener(this);
		retryDiscountBtn.setOnClickListener(this);
		retryFeedBtn.setOnClickListener(this);
		networkLayoutFeed = (LinearLayout) mView
				.findViewById(R.id.network_layout_feed);
		noPromptTv = (TextView) mView.findViewById(R.id.no_prompt_tv);
		noPromptTv.setText(Html.fromHtml("暂无数据，欢迎商家加入我们！"));

		activityTv = (TextView) mView.findViewById(R.id.activity_tv);
		// The underline markup makes the text look like a link; a tap opens MakeMoneyActivity
		// through onClick.
		activityTv.setText(Html.fromHtml("<u>查看详情</u>"));
		activityTv.setOnClickListener(this);

		goBtn = (Button) mView.findViewById(R.id.go_btn);
		goBtn.setOnClickListener(this);

		mTabHost = (TabHost) mView.findViewById(R.id.tabhost);
		mTabHost.setup();
		// One tab per entry of HomeMenuEnum.getHomeMenuList(0), each with an inflated
		// icon-and-label indicator and the content view id the enum gives.
		for (HomeMenuEnum homeMenu : HomeMenuEnum.getHomeMenuList(0)) {
			View view = LayoutInflater.from(this.getActivity()).inflate(
					R.layout.home_tabitem_layout, null);
			ImageView tabItemIv = (ImageView) view
					.findViewById(R.id.tabitem_iv);
			tabItemIv.setImageResource(homeMenu.getIndicatorIcon());
			TextView tabItemTv = (TextView) view.findViewById(R.id.tabitem_tv);
			tabItemTv.setText(homeMenu.getIndicatorLable());
			// tab3 keeps an indicator view but hides both its icon and its label.
			if (homeMenu.getTabSpec().equals("tab3")) {
				tabItemIv.setVisibility(View.GONE);
				tabItemTv.setVisibility(View.GONE);
			}

			mTabHost.addTab(mTabHost.newTabSpec(homeMenu.getTabSpec())
					.setContent(homeMenu.getContentId()).setIndicator(view));
		}
		// Tab 0 is selected before the listener is set, so onTabChanged does not run during setup
		// and no request starts here.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(this);

		scanTabItemIv = (ImageButton) mView.findViewById(R.id.scan_tabitem_iv);
		scanTabItemIv.setOnClickListener(this);

		mDiscountListView = (ListView) mView.findViewById(R.id.discount_lv);
		progressLayout = (LinearLayout) mView
				.findViewById(R.id.progress_layout);
		discountProgressLayout = (LinearLayout) mView
				.findViewById(R.id.discount_progress_layout);
		promptLayout = (RelativeLayout) mView
				.findViewById(R.id.no_data_layout);

		// Feed list, backed by newFeedList. Its pull-to-refresh goes through GetDataTask, which
		// reloads the feed only while tab index 3 is current.
		mNewFeedListview = (PullToRefreshListView) mView
				.findViewById(R.id.new_feed_lv);
		mNewFeedAdapter = new NewFeedAdapter(getActivity(), newFeedList);
		mNewFeedListview.setAdapter(mNewFeedAdapter);
		mNewFeedListview
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Set so the feed callback shows NewDataToast on success.
						isRefresh = true;
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						new GetDataTask().execute();
					}
				});
		mNewFeedListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Same one-row offset as the store list: position 1 is newFeedList.get(0). Items
				// with an empty idType open nothing.
				NewsFeedBO selectBo = newFeedList.get(position - 1);
				if (!TextUtils.isEmpty(selectBo.idType)) {
					if (NewsFeedEnum.DO_SCAN_PRODUCT.getIdType().equals(
							selectBo.idType)) { // 去扫码查看
						// A scan item opens the product page with its id passed as the barcode; an
						// empty id opens nothing.
						if (!TextUtils.isEmpty(selectBo.id)) {
							intent
									.setClass(getActivity(),ProductInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString(ProductBO.PRODUCTBARCODE,
									selectBo.id);
							intent.putExtras(bundle);
							UIHelperUtil.startActivity(getActivity(), intent);
						}
					} else if (NewsFeedEnum.DO_COLLECT_STORE.getIdType().equals(
							selectBo.idType)
							|| NewsFeedEnum.DO_CORRECT_STORE.getIdType()
									.equals(selectBo.idType)) { // 采集店铺,纠错
						// Store items reuse the store list's routing by isHadGood and
						// isHadDiscount.
						if (selectBo.isHadGood == 0 && selectBo.isHadDiscount > 0) { // 店铺只有优惠信息
							intent.setClass(getActivity(),StoreDetailHasDiscount.class);
						} else if (selectBo.isHadGood == 0
								&& selectBo.isHadDiscount == 0) {
							intent.setClass(getActivity(),StoreDetailOnlyInfoActivity.class); // 店铺既无商品也无优惠信息
						} else if (selectBo.isHadGood == 1) { // 店铺有商品
							intent.setClass(getActivity(),StoreDetailHasProductActivity.class);
						}
						// id may hold several comma-separated values; only the first is parsed as
						// the store id, e.g. "12,7" gives storeId 12. A non-numeric first value
						// throws NumberFormatException out of this click handler. Only the id and
						// the three flags are copied into the fresh StoreBO.
						String[] retIds = selectBo.id.split(",");
						StoreBO storeBo = new StoreBO();
						storeBo.storeId = Integer.parseInt(retIds[0]);
						storeBo.isHadGood = selectBo.isHadGood;
						storeBo.isHadDiscount = selectBo.isHadDiscount;
						storeBo.storeType = selectBo.storeType;
						intent.putExtra(StoreBO.TAG, storeBo);
						UIHelperUtil.startActivity(getActivity(), intent);
					}
				}
			}
		});
		
		// The adapter is created here but attached only after the footer is added at the end of
		// this method.
		mDiscountAdapter = new DiscountAdapter(getActivity(), mDiscountList);
		mDiscountListView.setOnScrollListener(this);
		mDiscountListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != mDiscountList.size()) {
					Bundle bundle = new Bundle();
					// Positions run 0 to size - 1 here because this ListView has no header.
					// Position == size is the "more" footer row, which the check above
					// skips.
					bundle.putSerializable(DiscountBO.TAG, mDiscountList.get(position));
					Intent intent = new Intent(getActivity(),DiscountInfoActivity.class);
					intent.putExtras(bundle);
					UIHelperUtil.startActivity(getActivity(), intent);	
				}
			}
		});
		// 优惠列表用自己的“更多”底部视图：一个视图只能属于一个列表
		discountFootLayout = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.more_store_footer, null);
		discountFootProgress = (ProgressBar) discountFootLayout
				.findViewById(R.id.listview_foot_progress);
		discountFootTv = (TextView) discountFootLayout
				.findViewById(R.id.listview_foot_more_tv);
		discountFootLayout.setVisibility(View.GONE);
		// The footer is added before setAdapter, so the discount list counts it as its last row,
		// which onScrollStateChanged relies on.
		mDiscountListView.addFooterView(discountFootLayout);
		mDiscountListView.setAdapter(mDiscountAdapter);
	}

	/**
	 * 初始化定位设置参数
	 */
	private void setLocationOption() {
		// Configures the shared global location client; each path that starts a client calls this
		// right before start(), so a newly created client gets the same options.
		LocationClientOption option = new LocationClientOption();
		// GPS is turned off for these location requests.
		option.setOpenGps(false);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.disableCache(true);
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		// The options apply to the client object that is current at call time; code that replaces
		// mLocationClient calls this again.
		MstoreApplication.mLocationClient.setLocOption(option);
	}

	/**
	 * 根据当前经纬度查询附近店铺
	 */
	public void asynRequestDimeStore() {
		// Loads the first page of nearby stores for storeType. The footer is reset to its spinner
		// and "更多" text and hidden, since a fresh list is coming.
		lvFootTextView.setText("更多");
		lvFootProgress.setVisibility(View.VISIBLE);
		lvFootLayout.setVisibility(View.GONE);
		// The request sends storeType, the global coordinates and the current page, with
		// ConstantBO.PERPAGE rows per page.
		paramMap = new HashMap<String, Object>();
		paramMap.put(StoreBO.STORETYPE, storeType);
		paramMap.put(StoreBO.CURRENTLNG, MstoreApplication.CURRENT_LNG);
		paramMap.put(StoreBO.CURRENTLAT, MstoreApplication.CURRENT_LAT);
		paramMap.put(StoreBO.PAGE, page);
		paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE); 
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(getActivity(), Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_NEARSTORELIST,
				paramMap, this.getActivity());
		mRequest
				.startAsynRequestString(new GalHttpLoadTextCallBack() {
					@Override
					public void textLoaded(String text) {
						// Empty text goes to Gson as it is; non-empty text first passes through
						// ParamUtil.unicodeToChinese.
						StoreBO storeBo = GsonUtil
								.getObjectFromGson(TextUtils.isEmpty(text) ? text
										: ParamUtil.unicodeToChinese(text),
										StoreBO.class);
						// A non-empty result replaces storeList instead of appending to it, so
						// this call shows a fresh list and scrolls it to the top.
						if (storeBo != null && storeBo.data != null && storeBo.data.size() > 0) {
							storeList.clear();
							storeList.addAll(storeBo.data);
							storeAdapter.notifyDataSetChanged();
							storeListview.onRefreshComplete();
							actualListView.setSelection(0);
							networkLayout.setVisibility(View.GONE);
							actualListView.setVisibility(View.VISIBLE);
							progressLayout.setVisibility(View.GONE);
							if (isRefresh) {
								NewDataToast.makeText(getActivity()).show();
								isRefresh = false;
							}
						} else {
							// A null result or empty data hides the list and leaves progressLayout
							// visible.
							actualListView.setVisibility(View.GONE);
							progressLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// listCache is a global flag: only an onStart that finds it at 0 loads data, so returning
		// to this fragment keeps the current list instead of reloading it.
		if (MstoreApplication.listCache == 0) {
			page = 1;
			netWork();
			MstoreApplication.listCache = 1;
		}
	}

	// Starts the store tab's first load. Online there are three cases: a running client with a
	// known address and positive latitude requests stores at once; a running client lacking either
	// is replaced by a new one; a client that is not started gets a new listener and is started.
	// Each started client reports back through mBaseHandler. Offline, the error layout and a
	// settings dialog appear.
	private void netWork() {
		if (MstoreApplication.mConnectionDetector.isConnected()) { // 如果有网络
			progressLayout.setVisibility(View.VISIBLE);
			locationLayout.setVisibility(View.VISIBLE);
			actualListView.setVisibility(View.GONE);
			networkLayout.setVisibility(View.GONE);
			// 判断全局的locationclient是否已经启动
			if (MstoreApplication.mLocationClient != null
					&& MstoreApplication.mLocationClient.isStarted()) {
				// 判断地址是否存在,如果不存在则从新获取
				if (TextUtils.isEmpty(MstoreApplication.LOCATION_ADDR)
						|| MstoreApplication.CURRENT_LAT <= 0) {
					// Reached when the address is empty or the latitude is 0 or below, which
					// counts as no fix yet. A new global client replaces the running one, with a
					// fresh listener bound to mBaseHandler.
					MstoreApplication.mLocationClient = new LocationClient(
							getActivity());
					MstoreApplication.myListener = new LocationListenner(
							getActivity(), mBaseHandler);
					MstoreApplication.mLocationClient
							.registerLocationListener(MstoreApplication.myListener);
					if (MstoreApplication.mLocationClient != null) {
						setLocationOption();
						MstoreApplication.mLocationClient.start();
					}
				} else {
					currentAddrTv.setText("当前位置 ："+MstoreApplication.LOCATION_ADDR);
					asynRequestDimeStore();
				}
			} else {
				// Here the existing global client object is reused: a new listener is registered
				// on it and it is started.
				MstoreApplication.myListener = new LocationListenner(
						getActivity(), mBaseHandler);
				MstoreApplication.mLocationClient
						.registerLocationListener(MstoreApplication.myListener);
				setLocationOption();
				MstoreApplication.mLocationClient.start();
			}

		} else {
			progressLayout.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);
			actualListView.setVisibility(View.GONE);
			networkLayout.setVisibility(View.VISIBLE);
			// The dialog's first button opens the system settings screen through the
			// "android.settings.SETTINGS" action; both buttons close it, and so does a touch
			// outside.
			customDialog = new CustomDialog(
					getActivity(),
					R.style.CustomDialog,
					"网络连接不正确，请检查一下您的网络",
					"",
					null,
					"设置网络",
					"取消",
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent settingsIntent = new Intent(
									"android.settings.SETTINGS");
							UIHelperUtil.startActivity(getActivity(),
									settingsIntent);
							customDialog.dismiss();

						}
					},
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					});
			customDialog.show();
			customDialog.setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public void onClick(View v) {
		// One dispatcher for every registered view: search and category controls, popup rows, the
		// store footer, retry buttons, the scan button and the activity link.
		switch (v.getId()) {
		case R.id.category_layout:
			// Toggles the category popup and flips the arrow icon; arrow records which state is
			// shown.
			if (arrow) {
				arrowsIv.setBackgroundResource(R.drawable.down);
				arrow = false;
				popupWindow.dismiss();
			} else {
				arrowsIv.setBackgroundResource(R.drawable.up);
				arrow = true;
				showWindow(v);
			}
			break;
		case R.id.search_btn:
			// Any open popup is closed first so it does not cover the search results.
			if (popupWindow != null) {
				arrow = false;
				popupWindow.dismiss();
				arrowsIv.setBackgroundResource(R.drawable.down);
			}
			// A non-empty query starts a fresh name search from page 1 and hides the keyboard.
			// isSearch makes later load-more calls use the name endpoint as well.
			if (!TextUtils.isEmpty(searchEt.getText().toString())) {
				// 只有真正搜索时，加载更多才按店名查询
				isSearch = true;
				actualListView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				page = 1;
				UIHelperUtil.hideSoftInput(v);
				if (MstoreApplication.mConnectionDetector.isConnected()
						|| MstoreApplication
								.isWifiConnected(getActivity())) {
					getSearchByStore();
				} else {
					Toast toast = Toast.makeText(getActivity(),
							"网络断了哦，检查一下您的网络吧！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					progressLayout.setVisibility(View.GONE);
				}

			} else {
				// With empty text, the first tap only reveals the box (isFlag still 0); a later
				// empty tap shakes it as a hint.
				if (isFlag == 1) { // 输入框已显示但内容为空时,抖动提示

					Animation anim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.shake_x);
					searchEt.startAnimation(anim);

				}
			}
			// Whatever the outcome, the search box replaces the category selector and the cancel
			// button replaces the menu button.
			isFlag = 1;
			categoryLayout.setVisibility(View.GONE);
			searchEt.setVisibility(View.VISIBLE);
			centerBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.cancel_btn:
			// Leaves search mode: the query is cleared and the category controls return.
			isSearch = false;
			isFlag = 0;
			searchEt.setText("");
			categoryLayout.setVisibility(View.VISIBLE);
			searchEt.setVisibility(View.GONE);
			centerBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);
			UIHelperUtil.hideSoftInput(v);
			page = 1;
			// Only after a search has actually run (isCancel) is the nearby list reloaded from
			// page 1, replacing the search results in storeList.
			if (isCancel) {
				progressLayout.setVisibility(View.VISIBLE);
				locationLayout.setVisibility(View.VISIBLE);
				actualListView.setVisibility(View.GONE);
				networkLayout.setVisibility(View.GONE);
				asynRequestDimeStore();
				isCancel = false;
			}

			break;
		// The host activity must be HomeActivity, or the cast below throws ClassCastException.
		case R.id.center_btn:
			((HomeActivity) getActivity()).showMenu();
			if (popupWindow != null) {
				arrow = false;
				popupWindow.dismiss();
				arrowsIv.setBackgroundResource(R.drawable.down);
			}

			break;
		case R.id.loading_layout:
			// Manual relocation: a new global client and listener are created and started on each
			// tap; the store list reloads when SEARCH_ADDRESS arrives, with page already reset to
			// 1.
			currentAddrTv.setText("重新定位中…");
			loadingPbar.setVisibility(View.VISIBLE);
			loadingIv.setVisibility(View.GONE);
			actualListView.setVisibility(View.GONE);
			actualListView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			page = 1;
			MstoreApplication.mLocationClient = new LocationClient(getActivity());
			MstoreApplication.myListener = new LocationListenner(
					getActivity(), mBaseHandler);
			MstoreApplication.mLocationClient
					.registerLocationListener(MstoreApplication.myListener);
			if (MstoreApplication.mLocationClient != null) {
				setLocationOption();
				MstoreApplication.mLocationClient.start();
			}
			break;

		// Picks convenience stores (storeType 1). The location logic mirrors netWork, except that
		// only an empty address, not the latitude, forces a new fix. storeType and page are set on
		// every path, so a request started later by SEARCH_ADDRESS uses them too.
		case R.id.store_layout:
			categoryTxt.setText("便利店");
			arrowsIv.setBackgroundResource(R.drawable.down);
			popupWindow.dismiss();
			storeIv.setBackgroundResource(R.drawable.store_press);
			foodIv.setBackgroundResource(R.drawable.store_normal);
			drugIv.setBackgroundResource(R.drawable.store_normal);
			if (MstoreApplication.mConnectionDetector.isConnected()
					|| MstoreApplication
							.isWifiConnected(getActivity())) {
				progressLayout.setVisibility(View.VISIBLE);
				locationLayout.setVisibility(View.VISIBLE);
				actualListView.setVisibility(View.GONE);
				networkLayout.setVisibility(View.GONE);
				// 判断全局的locationclient是否已经启动
				if (MstoreApplication.mLocationClient != null
						&& MstoreApplication.mLocationClient.isStarted()) {
					// 判断地址是否存在,如果不存在则从新获取
					if (!TextUtils.isEmpty(MstoreApplication.LOCATION_ADDR)) {
						currentAddrTv.setText("当前位置 ："+MstoreApplication.LOCATION_ADDR);
						arrow = false;
						storeType = 1;
						page = 1;
						asynRequestDimeStore();
					} else {
						MstoreApplication.myListener = new LocationListenner(
								getActivity(), mBaseHandler);
						arrow = false;
						storeType = 1;
						page = 1;
						MstoreApplication.mLocationClient.registerLocationListener(MstoreApplication.myListener);
						setLocationOption();
						MstoreApplication.mLocationClient.start();
					}
				} else {
					MstoreApplication.myListener = new LocationListenner(
							getActivity(), mBaseHandler);
					arrow = false;
					storeType = 1;
					page = 1;
					MstoreApplication.mLocationClient
							.registerLocationListener(MstoreApplication.myListener);
					setLocationOption();
					MstoreApplication.mLocationClient.start();
				}

			} else {
				progressLayout.setVisibility(View.GONE);
				locationLayout.setVisibility(View.GONE);
				actualListView.setVisibility(View.GONE);
				networkLayout.setVisibility(View.VISIBLE);
				customDialog = new CustomDialog(
						getActivity(),
						R.style.CustomDialog,
						"网络连接不正确，请检查一下您的网络",
						"",
						null,
						"设置网络",
						"取消",
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent settingsIntent = new Intent(
										"android.settings.SETTINGS");
								UIHelperUtil.startActivity(getActivity(),
										settingsIntent);
								arrow = false;
								customDialog.dismiss();
							}
						},
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								arrow = false;
								customDialog.dismiss();
							}
						});
				customDialog.show();
				customDialog.setCanceledOnTouchOutside(true);
			}
			break;
		// Same flow as the store_layout case with storeType 2; connectivity here is judged by
		// mConnectionDetector alone, without the Wi-Fi check.
		case R.id.food_layout:
			categoryTxt.setText("餐饮店");
			arrowsIv.setBackgroundResource(R.drawable.down);
			popupWindow.dismiss();
			foodIv.setBackgroundResource(R.drawable.store_press);
			storeIv.setBackgroundResource(R.drawable.store_normal);
			drugIv.setBackgroundResource(R.drawable.store_normal);
			if (MstoreApplication.mConnectionDetector.isConnected()) {
				progressLayout.setVisibility(View.VISIBLE);
				locationLayout.setVisibility(View.VISIBLE);
				actualListView.setVisibility(View.GONE);
				networkLayout.setVisibility(View.GONE);
				// 判断全局的locationclient是否已经启动
				if (MstoreApplication.mLocationClient != null
						&& MstoreApplication.mLocationClient.isStarted()) {
					// 判断地址是否存在,如果不存在则从新获取
					if (!TextUtils.isEmpty(MstoreApplication.LOCATION_ADDR)) {
						currentAddrTv.setText("当前位置 ："+MstoreApplication.LOCATION_ADDR);
						arrow = false;
						storeType = 2;
						page = 1;
						asynRequestDimeStore();
					} else {
						MstoreApplication.myListener = new LocationListenner(
								getActivity(), mBaseHandler);
						arrow = false;
						storeType = 2;
						page = 1;
						MstoreApplication.mLocationClient
								.registerLocationListener(MstoreApplication.myListener);
						setLocationOption();
						MstoreApplication.mLocationClient.start();
					}
				} else {
					MstoreApplication.myListener = new LocationListenner(
							getActivity(), mBaseHandler);
					arrow = false;
					storeType = 2;
					page = 1;
					MstoreApplication.mLocationClient
							.registerLocationListener(MstoreApplication.myListener);
					setLocationOption();
					MstoreApplication.mLocationClient.start();
				}
			} else {
				progressLayout.setVisibility(View.GONE);
				locationLayout.setVisibility(View.GONE);
				actualListView.setVisibility(View.GONE);
				networkLayout.setVisibility(View.VISIBLE);
				customDialog = new CustomDialog(
						getActivity(),
						R.style.CustomDialog,
						"网络连接不正确，请检查一下您的网络",
						"",
						null,
						"设置网络",
						"取消",
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent settingsIntent = new Intent(
										"android.settings.SETTINGS");
								UIHelperUtil.startActivity(getActivity(),
										settingsIntent);
								arrow = false;
								customDialog.dismiss();
							}
						},
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								arrow = false;
								customDialog.dismiss();
							}
						});
				customDialog.show();
				customDialog.setCanceledOnTouchOutside(true);

			}
			break;
		// Same flow as the store_layout case with storeType 3.
		case R.id.drug_layout:
			categoryTxt.setText("药品店");
			arrowsIv.setBackgroundResource(R.drawable.down);
			popupWindow.dismiss();
			drugIv.setBackgroundResource(R.drawable.store_press);
			storeIv.setBackgroundResource(R.drawable.store_normal);
			foodIv.setBackgroundResource(R.drawable.store_normal);
			if (MstoreApplication.mConnectionDetector.isConnected()
					|| MstoreApplication
							.isWifiConnected(getActivity())) {
				progressLayout.setVisibility(View.VISIBLE);
				locationLayout.setVisibility(View.VISIBLE);
				actualListView.setVisibility(View.GONE);
				networkLayout.setVisibility(View.GONE);
				// 判断全局的locationclient是否已经启动
				if (MstoreApplication.mLocationClient != null
						&& MstoreApplication.mLocationClient.isStarted()) {
					// 判断地址是否存在,如果不存在则从新获取
					if (!TextUtils.isEmpty(MstoreApplication.LOCATION_ADDR)) {
						currentAddrTv.setText("当前位置 ："+MstoreApplication.LOCATION_ADDR);
						arrow = false;
						storeType = 3;
						page = 1;
						asynRequestDimeStore();
					} else {
						MstoreApplication.myListener = new LocationListenner(
								getActivity(), mBaseHandler);
						arrow = false;
						storeType = 3;
						page = 1;
						MstoreApplication.mLocationClient
								.registerLocationListener(MstoreApplication.myListener);
						setLocationOption();
						MstoreApplication.mLocationClient.start();
					}
				} else {
					MstoreApplication.myListener = new LocationListenner(
							getActivity(), mBaseHandler);
					arrow = false;
					storeType = 3;
					page = 1;
					MstoreApplication.mLocationClient
							.registerLocationListener(MstoreApplication.myListener);
					setLocationOption();
					MstoreApplication.mLocationClient.start();
				}
			} else {
				progressLayout.setVisibility(View.GONE);
				locationLayout.setVisibility(View.GONE);
				actualListView.setVisibility(View.GONE);
				networkLayout.setVisibility(View.VISIBLE);
				customDialog = new CustomDialog(
						getActivity(),
						R.style.CustomDialog,
						"网络连接不正确，请检查一下您的网络",
						"",
						null,
						"设置网络",
						"取消",
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent settingsIntent = new Intent(
										"android.settings.SETTINGS");
								UIHelperUtil.startActivity(getActivity(),
										settingsIntent);
								arrow = false;
								customDialog.dismiss();
							}
						},
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								arrow = false;
								customDialog.dismiss();
							}
						});
				customDialog.show();
				customDialog.setCanceledOnTouchOutside(true);
			}
			break;
		// A tap on the store footer retries loading the next page; getMoreData ignores it while a
		// load is still running.
		case R.id.list_footer:
			lvFootProgress.setVisibility(View.VISIBLE);
			lvFootTextView.setText("更多");
			getMoreData();
			break;
		// Toggles the HomeActivity menu; the same cast rule as for center_btn applies.
		case R.id.right_titlebar_layout:
			((HomeActivity) getActivity()).toggle();
			break;
		case R.id.scan_tabitem_iv: // 二维码
			UIHelperUtil.showActivity(getActivity(), CaptureActivity.class,
					false);
			break;
		// Retries the first store load through the same connectivity and location logic as
		// onStart.
		case R.id.retry_btn:
			netWork();
			break;
		case R.id.activity_tv:
			UIHelperUtil.showActivity(getActivity(), MakeMoneyActivity.class,
					false);
			break;
		case R.id.retry_discount_btn: // 点击刷新重新获取数据
			if (MstoreApplication.mConnectionDetector.isConnected()) {
				// Restarts discount paging at page 1 before the first-page request replaces the
				// list.
				discountPage = 1;
				promptLayout.setVisibility(View.GONE);
				discountProgressLayout.setVisibility(View.VISIBLE);
				networkLayoutDiscount.setVisibility(View.GONE);
				asynPostRequest();
			} else {
				customDialog = new CustomDialog(
						getActivity(),
						R.style.CustomDialog,
						"网络连接不正确，请检查一下您的网络",
						"",
						null,
						"设置网络",
						"取消",
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent settingsIntent = new Intent(
										"android.settings.SETTINGS");
								UIHelperUtil.startActivity(getActivity(),
										settingsIntent);
								customDialog.dismiss();

							}
						},
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customDialog.dismiss();
							}
						});
				customDialog.show();
				customDialog.setCanceledOnTouchOutside(true);
			}
			break;
		case R.id.retry_feed_btn: // 点击刷新重新获取数据
			// Reloads the feed's first window of days and shows its spinner meanwhile.
			if (MstoreApplication.mConnectionDetector.isConnected()) {
				newsfeedPromptLayout.setVisibility(View.GONE);
				newsfeedProgressLayout.setVisibility(View.VISIBLE);
				networkLayoutFeed.setVisibility(View.GONE);
				asynPostRequestNewsfeed();
			} else {
				customDialog = new CustomDialog(
						getActivity(),
						R.style.CustomDialog,
						"网络连接不正确，请检查一下您的网络",
						"",
						null,
						"设置网络",
						"取消",
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent settingsIntent = new Intent(
										"android.settings.SETTINGS");
								UIHelperUtil.startActivity(getActivity(),
										settingsIntent);
								customDialog.dismiss();

							}
						},
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customDialog.dismiss();
							}
						});
				customDialog.show();
				customDialog.setCanceledOnTouchOutside(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 通过名字搜索店铺
	 */
	private void getSearchByStore() {
		// Loads the first page of a name search. storeList is cleared and the adapter notified
		// before the request, so old rows vanish at once and the results are appended to an empty
		// list. Setting isCancel makes pull-to-refresh and the cancel button treat the list as
		// search results.
		storeList.clear();
		storeAdapter.notifyDataSetChanged();
		isCancel = true;
		lvFootTextView.setText("更多");
		lvFootProgress.setVisibility(View.VISIBLE);
		lvFootLayout.setVisibility(View.GONE);
		paramMap = new HashMap<String, Object>();
		paramMap.put(StoreBO.STORETYPE, storeType);
		paramMap.put("storeName", searchEt.getText().toString().trim());
		// City and coordinates are sent only when the city name contains "市" and a positive
		// latitude is known; the suffix is removed, so "X市" becomes "X".
		if (MstoreApplication.LOCATION_CITY.contains("市")
				&& MstoreApplication.CURRENT_LAT > 0) {
			paramMap.put("cityName", MstoreApplication.LOCATION_CITY.replace(
					"市", ""));
			paramMap.put("currentLat", MstoreApplication.CURRENT_LAT);
			paramMap.put("currentLng", MstoreApplication.CURRENT_LNG);
		}
		paramMap.put(StoreBO.PAGE, page);
		paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(getActivity(), Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_STORE_BY_NAME,
				paramMap, this.getActivity());
		mRequest
				.startAsynRequestString(new GalHttpLoadTextCallBack() {
					@Override
					public void textLoaded(String text) {
						// The spinner is hidden whatever the reply.
						progressLayout.setVisibility(View.GONE);
						StoreBO storeBo = GsonUtil
								.getObjectFromGson(TextUtils.isEmpty(text) ? text
										: ParamUtil.unicodeToChinese(text),
										StoreBO.class);
						if (storeBo != null && storeBo.data != null && storeBo.data.size() > 0) {
							actualListView.setVisibility(View.VISIBLE);
							storeList.addAll(storeBo.data);
							storeAdapter.notifyDataSetChanged();
							storeListview.onRefreshComplete();
							if (isRefresh) {
								NewDataToast.makeText(getActivity()).show();
							}
							actualListView.setSelection(0);
						} else {
							// A null result or empty data keeps the list hidden and shows a
							// centered toast saying nothing matched.
							actualListView.setVisibility(View.GONE);
							progressLayout.setVisibility(View.GONE);
							Toast toast = Toast.makeText(getActivity(), "抱歉，未找到您要搜索的店铺，请重输...",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});
	}

	/**
	 * 显示店铺分类选择pop
	 */
	private void showWindow(View parent) {
		// The popup and its row views are created on first use and reused afterwards. The rows'
		// click listeners are set again on every show and route each pick to onClick.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_list, null);
			storeIv = (ImageView) view.findViewById(R.id.store_iv); // 便利店
			foodIv = (ImageView) view.findViewById(R.id.food_iv); // 餐饮店
			drugIv = (ImageView) view.findViewById(R.id.drug_iv); // 药品店
			storeLayout = (LinearLayout) view.findViewById(R.id.store_layout); // 便利店
			foodLayout = (LinearLayout) view.findViewById(R.id.food_layout); // 餐饮店
			drugLayout = (LinearLayout) view.findViewById(R.id.drug_layout); // 药品店
			popupWindow = new PopupWindow(view,
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			// The popup fills its parent, so a tap on its root view outside the rows closes it and
			// resets the arrow.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					arrow = false;
					arrowsIv.setBackgroundResource(R.drawable.down);
				}
			});
		}
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Drops down directly under the category bar that was clicked.
		popupWindow.showAsDropDown(parent, 0, 0);
		storeLayout.setOnClickListener(this);
		foodLayout.setOnClickListener(this);
		drugLayout.setOnClickListener(this);
	}

	// Adjusts the title bar for each tab and starts that tab's data load. tab2 has no view of its
	// own: it opens the cart and switches back to tab 0, which runs this method again for the
	// first tab.
	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("tab1")) {
			categoryLayout.setVisibility(View.VISIBLE);
			searchBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);
			centerBtn.setVisibility(View.VISIBLE);
			centerTitlebarTv.setVisibility(View.GONE);
			isRefresh = false;
		}
		if (tabId.equals("tab2")) {
			Intent intent = new Intent(getActivity(), ShopingCartActivity.class);
			UIHelperUtil.startActivity(getActivity(), intent);
			mTabHost.setCurrentTab(0);
		}
		if (tabId.equals("tab4")) { // 动态
			categoryLayout.setVisibility(View.GONE);
			searchBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			searchEt.setVisibility(View.GONE);
			centerBtn.setVisibility(View.VISIBLE);
			centerTitlebarTv.setVisibility(View.VISIBLE);
			centerTitlebarTv.setText("动态");
			// The feed is reloaded from today's window every time this tab is selected; offline,
			// the list is hidden and the retry layout shown.
			if (MstoreApplication.mConnectionDetector.isConnected()) {
				newsfeedPromptLayout.setVisibility(View.GONE);
				newsfeedProgressLayout.setVisibility(View.VISIBLE);
				networkLayoutFeed.setVisibility(View.GONE);
				isRefresh = false;
				asynPostRequestNewsfeed();
			} else {
				mNewFeedListview.setVisibility(View.GONE);
				newsfeedProgressLayout.setVisibility(View.GONE);
				networkLayoutFeed.setVisibility(View.VISIBLE);
			}
		}
		if (tabId.equals("tab5")) { // 附近优惠
			categoryLayout.setVisibility(View.GONE);
			searchBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			searchEt.setVisibility(View.GONE);
			centerBtn.setVisibility(View.VISIBLE);
			centerTitlebarTv.setVisibility(View.VISIBLE);
			centerTitlebarTv.setText("附近优惠");
			// The discount footer is hidden and paging restarts at page 1 each time this tab is
			// selected.
			discountFootLayout.setVisibility(View.GONE);
			if (MstoreApplication.mConnectionDetector.isConnected()) {
				discountPage = 1;
				promptLayout.setVisibility(View.GONE);
				discountProgressLayout.setVisibility(View.VISIBLE);
				networkLayoutDiscount.setVisibility(View.GONE);
				asynPostRequest();
			} else {
				mDiscountListView.setVisibility(View.GONE);
				discountProgressLayout.setVisibility(View.GONE);
				networkLayoutDiscount.setVisibility(View.VISIBLE);
				promptLayout.setVisibility(View.GONE);
			}
		}
	}

	// Main-thread handler for the store load-more worker, so storeList and its adapter are changed
	// only on the UI thread.
	public Handler handlerBase = new Handler(Looper.getMainLooper()) {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 196609: // 更多店铺成功
				// The message carries the page that the getMoreData thread loaded, so a later
				// load-more cannot replace the data that gets appended.
				StoreBO storeBo = (StoreBO) msg.obj;
				// Only the new page is sorted with ObjectComparator before being appended; rows
				// already in storeList keep their order.
				Collections.sort(storeBo.data, new ObjectComparator());
				storeList.addAll(storeBo.data);
				storeAdapter.notifyDataSetChanged();
				// The footer is hidden again until the last row shows.
				lvFootLayout.setVisibility(View.GONE);
				break;
			case 196610: // 没有更多了
				// The footer stays visible with its spinner hidden, showing that no further page
				// exists.
				lvFootTextView.setText("没有更多啦");
				lvFootProgress.setVisibility(View.GONE);
				break;
			}
		}
	};

	// Main-thread handler for MoreDataTheard: codes 1 and 2 refresh the order and feed adapters
	// after the worker has already added rows to their lists, code 3 appends a page of discounts,
	// and code 5 ends discount paging.
	private BaseHandler handler = new BaseHandler(getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 更多订单消息
				lvFootProgress.setVisibility(View.GONE);
				orderMsgAdapter.notifyDataSetChanged();
				break;
			case 2: // 更多动态
				lvFootProgress.setVisibility(View.GONE);
				mNewFeedAdapter.notifyDataSetChanged();
				break;
			// Message 3 carries the worker thread's page of discounts. It is appended to
			// mDiscountList and the adapter notified here on the main thread.
			case 3: // 更多优惠
				discountFootProgress.setVisibility(View.GONE);
				mDiscountList.addAll((List<DiscountBO>) msg.obj);
				mDiscountAdapter.notifyDataSetChanged();
				progressLayout.setVisibility(View.GONE);
				break;
			// Message 5 ends paging of the discount list by changing its footer to "没有更多啦".
			case 5: // 没有更多了
				discountFootProgress.setVisibility(View.GONE);
				discountFootTv.setText("没有更多啦");
				break;
			case 6:
				mDiscountListView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				promptLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/** 滚动状态 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the discount list triggers paging here. getCount() includes the footer, so
		// getCount() - 1 is the footer row becoming visible.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& view.getId() == R.id.discount_lv) {
			// The page number rises before the worker reads it, e.g. from 1 to 2, so the thread
			// requests page 2.
			discountPage++;
			// Loading starts unless the footer text reads "回到顶部！"; the footer is reset to its
			// spinner and "更多" and a MoreDataTheard fetches discountPage.
			if (!discountFootTv.getText().toString().trim()
					.equals("回到顶部！")) {
				discountFootProgress.setVisibility(View.VISIBLE);
				discountFootTv.setText("更多");
				discountFootLayout.setVisibility(View.VISIBLE);
				MoreDataTheard moreData = new MoreDataTheard(view.getId());
				moreData.start();
				mDiscountListView.setSelection(view.getLastVisiblePosition() - 1);
			}
		}
	}

	// Worker thread that fetches one further page for the list whose view id it is given, using
	// blocking Httprequest.syncRequestString calls, and reports through handler. The only place in
	// this class that creates it passes the discount list's id.
	class MoreDataTheard extends Thread {
		private int listViewId;
		/**
		 * Holds the parsed discount page; it stays null when the reply is empty.
		 */
		private DiscountBO discountBo;

		public MoreDataTheard(int listViewId) {
			this.listViewId = listViewId;
		}

		@Override
		public void run() {
			// Looper.prepare/loop turn this worker into a looper thread. The looper is quit just
			// before Looper.loop(), so the loop returns and the thread ends. The results reach
			// the UI only through the main-thread handler, not through this looper.
			Looper.prepare();
			// Discount branch: the current coordinates, the city without "市" when present, and
			// discountPage are sent.
			if (listViewId == R.id.discount_lv) {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put(BaseBO.CURRENTLNG, MstoreApplication.CURRENT_LNG);
				paramMap.put(BaseBO.CURRENTLAT, MstoreApplication.CURRENT_LAT);
				if (MstoreApplication.LOCATION_CITY.contains("市")) {
					paramMap.put("cityName", MstoreApplication.LOCATION_CITY
							.replace("市", ""));
				}
				paramMap.put(BaseBO.PAGE, discountPage);
				paramMap.put(BaseBO.PERPAGE, ConstantBO.PERPAGE);
				Gson gson = new Gson();
				String retJson = Httprequest.syncRequestString(
						ServerInterEnum.GET_NEARDISCOUNT, paramMap);
				if (!TextUtils.isEmpty(retJson)) {
					discountBo = gson.fromJson(retJson,
							DiscountBO.class);
				}
				// resultId 1 with rows sends message 3 carrying the rows; resultId 1 with no rows
				// sends nothing, so the footer spinner keeps running; anything else, including an
				// empty reply, sends 5 to end paging.
				if (discountBo != null && discountBo.resultId == 1) {
					if (discountBo.data != null && discountBo.data.size() > 0) {
						handler.obtainMessage(3, discountBo.data).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(5);
				}
			} else if (listViewId == R.id.ordermsg_lv) {
				// Order branch: asks for a window ending at orderMsgDate, e.g. with orderMsgDate
				// on day 20 the start comes from day 14 and the end from day 20. On success
				// orderMsgDate moves to day 14, so the next request spans days 8 to 14.
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put(UserBO.USERID, userBo.userId);
				paramMap.put("startTime", DateUtil.getBeginTime(DateUtil
						.addDays(orderMsgDate, -6)));
				paramMap.put("endTime", DateUtil.getEndTime(orderMsgDate));
				Gson gson = new Gson();
				String retJson = Httprequest.syncRequestString(
								ServerInterEnum.GET_PUSHMSGLIST, paramMap);
				OrderBO orderMsg = gson.fromJson(retJson, OrderBO.class);
				if (orderMsg != null && orderMsg.resultId == 1) {
					if (orderMsg.data != null && orderMsg.data.size() > 0) {
						orderMsgDate = DateUtil.addDays(orderMsgDate, -6);
						// 以下是日期分组
						List<OrderBO> list = StringUtils
								.getOrderGroups(orderMsg.data);
						// The grouped rows are sorted newest date first and appended to
						// orderMsgList on this worker thread; message 1 then notifies the adapter
						// on the main thread.
						Collections.sort(list, new OrderMsgComparator());
						orderMsgList.addAll(list);
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(5);
				}
			} else if (listViewId == R.id.new_feed_lv) { // 更多动态
				// Feed branch, using the same sliding window on newsFeedDate. After the first feed
				// load set it to today minus 6, the first load-more spans today minus 12 to today
				// minus 6, and newsFeedDate then becomes today minus 12.
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("startTime", DateUtil.getBeginTime(DateUtil
						.addDays(newsFeedDate, -6)));
				paramMap.put("endTime", DateUtil.getEndTime(newsFeedDate));
				Gson gson = new Gson();
				String retJson = Httprequest
						.syncRequestString(ServerInterEnum.GET_NEWSFEED,paramMap);
				NewsFeedBO newsFeedBo = gson.fromJson(retJson,NewsFeedBO.class);
				if (newsFeedBo != null && newsFeedBo.resultId == 1) {
					if (newsFeedBo.data != null && newsFeedBo.data.size() > 0) {
						newsFeedDate = DateUtil.addDays(newsFeedDate, -6);
						// 以下是日期分组
						List<NewsFeedBO> list = StringUtils
								.getNewFeedGroups(newsFeedBo.data);
						// Grouped rows are sorted newest first and appended to newFeedList here;
						// message 2 refreshes the adapter.
						Collections.sort(list, new NewsFeedComparator());
						newFeedList.addAll(list);
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(5);
				}
			}
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	// Only the scroll-state callback is used for paging; this one does nothing.
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	// Loads the next store page on a background thread, by name when isSearch is set and by
	// location otherwise, and posts the parsed StoreBO to handlerBase, where it is sorted and
	// appended.
	private void getMoreData() {
		// 上一页还在加载时不再开新线程，否则多个线程争用page和storeBo
		if (moreThread != null && moreThread.isAlive()) {
			return;
		}
		moreThread = new Thread(new Runnable() {
			private String retJson;
			@Override
			public void run() {
				// 加载更多
				page++;
				paramMap = new HashMap<String, Object>();
				paramMap.put(StoreBO.STORETYPE, storeType);
				paramMap.put(StoreBO.PAGE, page); 
				paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
				paramMap.put(StoreBO.CURRENTLNG, MstoreApplication.CURRENT_LNG);
				paramMap.put(StoreBO.CURRENTLAT, MstoreApplication.CURRENT_LAT);
				// A search adds the trimmed query and, when the city name contains "市", the city
				// without that suffix; coordinates are sent in both modes.
				if (isSearch) {
					paramMap.put("storeName", searchEt.getText().toString().trim());
					if (MstoreApplication.LOCATION_CITY.contains("市")) {
						paramMap.put("cityName",MstoreApplication.LOCATION_CITY.replace("市", ""));
					}
					 retJson = Httprequest.syncRequestString(
							ServerInterEnum.GET_STORE_BY_NAME, paramMap);
				} else {
					retJson = Httprequest.syncRequestString(
							ServerInterEnum.GET_NEARSTORELIST, paramMap);
				}
				storeBo =  GsonUtil
						.getObjectFromGson(retJson, StoreBO.class);
				// resultId 1 with rows posts code 196609 with the StoreBO; resultId 1 with no rows
				// posts nothing; any other result, or a null parse, posts 196610 to end paging.
				if (storeBo != null && storeBo.resultId == 1) { // 加载更多成功
					if (storeBo.data != null && storeBo.data.size() > 0) {
						handlerBase.obtainMessage(196609, storeBo).sendToTarget();
					}
				} else { // 没有更多数据
					handlerBase.sendEmptyMessage(196610);
				}
			}
		});
		moreThread.start();
	}

	// Loads a discount page near the current coordinates; both shown callers reset discountPage to
	// 1 first. On success the rows are sorted with ObjectComparator and replace mDiscountList; an
	// empty result shows the no-data layout; a parse exception shows the retry layout and a
	// network message.
	private void asynPostRequest() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(BaseBO.CURRENTLNG, MstoreApplication.CURRENT_LNG);
		paramMap.put(BaseBO.CURRENTLAT, MstoreApplication.CURRENT_LAT);
		if (MstoreApplication.LOCATION_CITY.contains("市")) {
			paramMap.put("cityName", MstoreApplication.LOCATION_CITY.replace(
					"市", ""));
		}
		paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
		paramMap.put(BaseBO.PAGE, discountPage);
		paramMap.put(BaseBO.PERPAGE, ConstantBO.PERPAGE);
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(getActivity(), Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_NEARDISCOUNT,
				paramMap, this.getActivity());
		mRequest
				.startAsynRequestString(new GalHttpLoadTextCallBack() {
					@Override
					public void textLoaded(String returnChars) {
						// Only non-empty replies are converted; an empty reply makes Gson return
						// null, which leads to the no-data layout.
						if (!TextUtils.isEmpty(returnChars)) {
							returnChars = ParamUtil
									.unicodeToChinese(returnChars);
						}
						Gson gson = new Gson();
						try {
							DiscountBO discountBo = gson.fromJson(returnChars,
									DiscountBO.class);
							if (discountBo != null && discountBo.resultId == 1
									&& discountBo.data != null
									&& discountBo.data.size() > 0) {
								Collections.sort(discountBo.data,
										new ObjectComparator());
								mDiscountListView.setVisibility(View.VISIBLE);
								promptLayout.setVisibility(View.GONE);
								mDiscountList.clear();
								mDiscountList.addAll(discountBo.data);
								mDiscountAdapter.notifyDataSetChanged();
								discountProgressLayout
										.setVisibility(View.GONE);
							} else {
								mDiscountListView.setVisibility(View.GONE);
								promptLayout.setVisibility(View.VISIBLE);
								discountProgressLayout
										.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							mDiscountListView.setVisibility(View.GONE);
							discountProgressLayout.setVisibility(View.GONE);
							networkLayoutDiscount.setVisibility(View.VISIBLE);
							promptLayout.setVisibility(View.GONE);
							UIHelperUtil.showMsg(getActivity(), "无法连接到网络,请检查网络配置。");
						}
					}
				});
	}

	// Loads the feed's first window: six days, from today minus 5 through today. newsFeedDate is
	// set to today minus 6 so load-more continues just before that window. On success the items
	// are grouped by date, sorted newest first and replace newFeedList.
	private void asynPostRequestNewsfeed() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		Date endTime = new Date();
		paramMap.put("startTime",
				DateUtil.getBeginTime(DateUtil.addDays(endTime, -5)));
		paramMap.put("endTime", DateUtil.getEndTime(endTime));
		newsFeedDate = DateUtil.addDays(endTime, -6);
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(getActivity(), Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_NEWSFEED,
				paramMap, this.getActivity());
		mRequest
				.startAsynRequestString(new GalHttpLoadTextCallBack() {
					@Override
					public void textLoaded(String returnChars) {
						// The spinner is hidden first, whatever the reply.
						newsfeedProgressLayout.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(returnChars)) {
							returnChars = ParamUtil
									.unicodeToChinese(returnChars);
						}
						Gson gson = new Gson();
						try {
							NewsFeedBO newsFeedBo = gson.fromJson(returnChars,
									NewsFeedBO.class);
							if (newsFeedBo != null && newsFeedBo.resultId == 1
									&& newsFeedBo.data != null
									&& newsFeedBo.data.size() > 0) {
								List<NewsFeedBO> list = StringUtils
										.getNewFeedGroups(newsFeedBo.data);
								Collections.sort(list,
										new NewsFeedComparator());
								newFeedList.clear();
								newFeedList.addAll(list);
								mNewFeedAdapter.notifyDataSetChanged();
								mNewFeedListview.onRefreshComplete();
								mNewFeedListview.setVisibility(View.VISIBLE);
								newsfeedPromptLayout.setVisibility(View.GONE);
								networkLayoutFeed.setVisibility(View.GONE);
								if (isRefresh) {
									NewDataToast.makeText(getActivity())
											.show();
								}
							} else {
								// A null result, a resultId other than 1 or empty data shows the
								// no-data prompt instead.
								networkLayoutFeed.setVisibility(View.GONE);
								newsfeedPromptLayout
										.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							// A Gson parse failure lands here and shows the retry layout.
							newsfeedProgressLayout.setVisibility(View.GONE);
							networkLayoutFeed.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	// IOnRefreshListener callback: reloads the feed's first window.
	@Override
	public void OnRefresh() {
		asynPostRequestNewsfeed();
	}

	// Does no background work; its onPostExecute runs on the main thread after the refresh gesture
	// and reloads the current tab: index 0 gives the store list, index 3 the feed, any other tab
	// nothing.
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (mTabHost.getCurrentTab() == 0) {
				asynRequestDimeStore();
			} else if (mTabHost.getCurrentTab() == 3) {
				asynPostRequestNewsfeed();
			}
			super.onPostExecute(result);
		}
	}

	// Orders OrderBO items by orderTime parsed as yyyy-MM-dd, later days first: a later first day
	// returns -1, an earlier one 1. Empty, null or unparsable times give 0, so that pair counts as
	// equal.
	class OrderMsgComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			OrderBO orderMsg1 = ((OrderBO) obj1);
			OrderBO orderMsg2 = ((OrderBO) obj2);
			int retVal = 0;
			if (!TextUtils.isEmpty(orderMsg1.orderTime)
					&& !TextUtils.isEmpty(orderMsg1.orderTime)) {
				// A new SimpleDateFormat per comparison; parsing reads only the leading date, so
				// any trailing time is ignored and items on the same day compare equal.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date dt1 = df.parse(orderMsg1.orderTime);
					Date dt2 = df.parse(orderMsg2.orderTime);
					if (dt1.getTime() < dt2.getTime()) { // 按日期倒序排序
						retVal = 1;
					} else if (dt1.getTime() == dt2.getTime()) {
						retVal = 0;
					} else if (dt1.getTime() > dt2.getTime()) {
						retVal = -1;
					}
				} catch (Exception e) {

				}
			}
			return retVal;
		}
	}

	// Same newest-first ordering for NewsFeedBO by datetime; both values must be non-empty and
	// parsable, otherwise the pair counts as equal.
	class NewsFeedComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			NewsFeedBO feed1 = ((NewsFeedBO) obj1);
			NewsFeedBO feed2 = ((NewsFeedBO) obj2);
			int retVal = 0;
			if (!TextUtils.isEmpty(feed1.datetime)
					&& !TextUtils.isEmpty(feed2.datetime)) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date dt1 = df.parse(feed1.datetime);
					Date dt2 = df.parse(feed2.datetime);
					if (dt1.getTime() < dt2.getTime()) { // 按日期倒序排序
						retVal = 1;
					} else if (dt1.getTime() == dt2.getTime()) {
						retVal = 0;
					} else if (dt1.getTime() > dt2.getTime()) {
						retVal = -1;
					}
				} catch (Exception e) {

				}
			}
			return retVal;
		}
	}
}
