/*
 * Shows one store's details and a paged list of its discounts, starting from the StoreBO passed in
 * the launching intent. After the views are wired, a store info request runs. Only when it returns
 * a store does the code replace the intent store, fill the header and title, and request the first
 * discount page. Later pages load when scrolling stops with the footer row as the last visible
 * position. intentStoreBo is state shared by the click handlers and the two dialog tasks that
 * praise and collect the store.
 */
package com.pelredex.yun.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.DiscountAdapter;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.DiscountBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;
import com.pelredex.yun.common.cache.Httprequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreDetailHasDiscount extends BaseActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Starts as the store from the intent extra. Once info loads it is replaced by the server's
	 * store, which keeps the intent's isHadDiscount and isHadGood values. Every request and each
	 * discount's storeBo use it.
	 */
	private StoreBO intentStoreBo;
	private MstoreTitleBar mTitleBar;
	/* Store detail widget */
	private TextView storeOnlineStateTextView;// 标题栏 是否线上
	private LinearLayout goodValueLinearLayout;// 对该店家好评
	private LinearLayout userCollectLinearLayout;// 用户收藏
	private TextView storeAddrTextView;// 店铺地址
	private TextView storeTelTextView;// 店铺电话
	private TextView storeOpenTime;// 店家营业相关信息
	private TextView goodValueNumTextView;// 好评数量
	private ImageView goodValueImageView;// 点赞
	private ImageView storeIv;
	private ImageView storePhoto;// 线上、离线
	private ImageView collectStar;// 是否收藏
	/**
	 * Backing list handed to DiscountAdapter; pages are appended to this same list and the adapter
	 * is notified, so the adapter only sees rows added to this instance.
	 */
	private List<DiscountBO> mDiscountList = new ArrayList<DiscountBO>();
	private DiscountAdapter discountAdapter;
	private ListView discountListView;
	/**
	 * Page number sent with each discount request; starts at 1 for the first load and is raised
	 * before each further load.
	 */
	private int page = 1;
	private View lvFootLayout;
	private ProgressBar lvFootProgress;
	private TextView lvFootTextView;
	private Thread moreThread;
	private View lvHeaderLayout;
	private LinearLayout progressLayout;// 加载进度条
	/**
	 * Set only after a successful praise in this activity; while true, a tap on the praise area
	 * shows a message instead of sending another request.
	 */
	private boolean isDoneGoodValue = false;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.store_detail_has_discount);
		intentStoreBo = (StoreBO) getIntent().getSerializableExtra(
				StoreBO.TAG);

		iniTitebar();
		storeOnlineStateTextView = (TextView) findViewById(R.id.store_online_state_text);
		storePhoto = (ImageView) findViewById(R.id.store_photo);
		goodValueLinearLayout = (LinearLayout) findViewById(R.id.good_value_linearlayout);
		storeIv = (ImageView) findViewById(R.id.store_iv);
		goodValueImageView = (ImageView) findViewById(R.id.good_value_imageview);
		goodValueNumTextView = (TextView) findViewById(R.id.good_value_num_textview);
		userCollectLinearLayout = (LinearLayout) findViewById(R.id.user_collect_linearlayout);
		collectStar = (ImageView) findViewById(R.id.collect_star);

		discountListView = (ListView) findViewById(R.id.store_discount_lv);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

		// Footer starts hidden and is shown only when a further page is requested, but it stays in
		// the list either way, so it is always the last adapter position.
		lvFootLayout = LayoutInflater.from(this).inflate(
				R.layout.more_store_footer, null);
		lvFootProgress = (ProgressBar) lvFootLayout
				.findViewById(R.id.listview_foot_progress);
		lvFootTextView = (TextView) lvFootLayout
				.findViewById(R.id.listview_foot_more_tv);
		lvFootLayout.setVisibility(View.GONE);
		// Header holds address, phone and opening time and sits at list position 0, which the item
		// click handler treats as the phone row.
		lvHeaderLayout = LayoutInflater.from(this).inflate(
				R.layout.store_listview_discount_before, null);
		storeAddrTextView = (TextView) lvHeaderLayout
				.findViewById(R.id.store_addr_textview);
		storeTelTextView = (TextView) lvHeaderLayout
				.findViewById(R.id.store_tel_textview);
		storeOpenTime = (TextView) lvHeaderLayout
				.findViewById(R.id.store_open_time);
		discountListView.addHeaderView(lvHeaderLayout);
		discountListView.addFooterView(lvFootLayout);
		discountAdapter = new DiscountAdapter(StoreDetailHasDiscount.this,
				mDiscountList);
		discountListView.setAdapter(discountAdapter);
		discountListView.setOnScrollListener(StoreDetailHasDiscount.this);
		discountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions run header 0, discounts 1..size, footer size+1; with 3 discounts a tap
				// at 4 gives 3 == size and is ignored, so only the header and real items react.
				if ((position - 1) != mDiscountList.size()) {
					if (position > 0) {// 点击优惠
						mDiscountList.get(position - 1).storeBo.isHadDiscount = (intentStoreBo.isHadDiscount);
						mDiscountList.get(position - 1).storeBo.isHadGood = (intentStoreBo.isHadGood);
						Intent intent = new Intent(
								StoreDetailHasDiscount.this,
								DiscountInfoActivity.class);
						intent.putExtra(DiscountBO.TAG,
								mDiscountList.get(position - 1));
						UIHelperUtil.startActivity(StoreDetailHasDiscount.this,
								intent);
					} else if (position == 0
							&& (!TextUtils.isEmpty(intentStoreBo.storeTel))) {// 拨打店铺电话
						// The header only dials when the store has a phone number; otherwise a
						// header tap does nothing.
						UIHelperUtil.doCallByTel(StoreDetailHasDiscount.this,
								intentStoreBo.storeTel);
					}
				}
			}
		});
		goodValueLinearLayout.setOnClickListener(this);
		userCollectLinearLayout.setOnClickListener(this);
		// Discounts are not requested here; asyncGetStoreInfo chains that request once store data
		// arrives.
		asyncGetStoreInfo();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.good_value_linearlayout:
			if (!isDoneGoodValue) {
				new StoreGoodValueLoadingDialog(this,
						R.string.goodvalue_loading, R.string.goodvalue_fail)
						.execute();
			} else {
				UIHelperUtil.showMsg(StoreDetailHasDiscount.this, "您已经赞过了哦!");
			}
			break;
		case R.id.user_collect_linearlayout:
			// Collecting needs a logged-in user; anyone else is sent to UserLoginActivity and no
			// request starts.
			if (SharedPreferencesUtils
					.isLogined(StoreDetailHasDiscount.this)) {
				new StoreCollectLoadingDialog(this,
						R.string.loading_data, R.string.loading_fail)
						.execute();
			} else {
				intent = new Intent(this,
						UserLoginActivity.class);
				UIHelperUtil.startActivity(this, intent);
			}
			break;

		default:
			break;
		}
	}

	private void asyncGetDiscountList() {
		// Replaces the shared paramMap field with this request's store id, page and page size
		// before the POST is built.
		paramMap = new HashMap<String, Object>();
		paramMap.put(StoreBO.STOREID, intentStoreBo.storeId);
		paramMap.put(StoreBO.PAGE, page);
		paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest,
				ServerInterEnum.GET_DISCOUNTLISTBYSTOREID, paramMap,
				StoreDetailHasDiscount.this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String retInput) {
				String retJson = retInput;
				// Empty or null text skips unicode conversion and is handed to the parser as it
				// is.
				if (!TextUtils.isEmpty(retInput)) {
					retJson = ParamUtil.unicodeToChinese(retInput);
				}
				try {
					DiscountBO responseDiscountListBO = GsonUtil
							.getObjectFromGson(retJson, DiscountBO.class);
					// A null result, a resultId of 0 or less, or empty data all count as no
					// discounts: the list is shown without new rows, the spinner hidden and a
					// message shown.
					if (responseDiscountListBO == null
							|| responseDiscountListBO.resultId <= 0
							|| responseDiscountListBO.data == null
							|| responseDiscountListBO.data.size() <= 0) {
						discountAdapter.notifyDataSetChanged();
						discountListView.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);
						UIHelperUtil.showMsg(StoreDetailHasDiscount.this,
								"暂无优惠");
						return;
					}
					discountListView.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					// 给每个优惠Item赋值店家bo
					for (DiscountBO discountBO : responseDiscountListBO.data) {
						// Each discount carries a reference to the current store so the detail
						// screen receives the store data with it.
						discountBO.storeBo = intentStoreBo;
					}
					mDiscountList.addAll(responseDiscountListBO.data);
					progressLayout.setVisibility(View.GONE);
					discountAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	private void asyncGetStoreInfo() {
		paramMap = new HashMap<String, Object>();
		paramMap.put(StoreBO.STOREID, intentStoreBo.storeId);
		// Sends the logged-in user's id with the store id, so MstoreApplication.userBo must be set
		// before this activity opens.
		paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_STORE_DISCOUNT_INFO,
				paramMap, StoreDetailHasDiscount.this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String text) {
				String retJson = text;
				if (!TextUtils.isEmpty(text)) {
					retJson = ParamUtil.unicodeToChinese(text);
				}
				StoreBO storeBOinfo = GsonUtil.getObjectFromGson(retJson,
						StoreBO.class);
				// A null store leaves the header as built from the intent and never loads
				// discounts.
				if (storeBOinfo != null) {
					// The fetched store keeps the intent's flags, then becomes intentStoreBo, so
					// later collect and praise calls act on the server's values.
					storeBOinfo.isHadDiscount = intentStoreBo.isHadDiscount;
					storeBOinfo.isHadGood = intentStoreBo.isHadGood;
					intentStoreBo = storeBOinfo;
					// State 0 shows offline in gray, 1 shows online; any other value leaves the
					// label as laid out.
					if (intentStoreBo.storeState == 0) {
						storeOnlineStateTextView.setText("离线");
						storeOnlineStateTextView.setTextColor(getResources()
								.getColor(R.color.gray));
						storePhoto.setBackgroundColor(getResources().getColor(
								R.color.gray));
					} else if (intentStoreBo.storeState == 1) {
						storeOnlineStateTextView.setText("在线");
					}
					mTitleBar.setTitle(intentStoreBo.storeName,
							StoreDetailHasDiscount.this);
					// Discounts load only after this assignment, so each page's items receive the
					// fetched store.
					initStoreInfoWidgetData(intentStoreBo);
					// 获取商店优惠信息列表
					asyncGetDiscountList();
				}
			}
		});
	}

	private void initStoreInfoWidgetData(StoreBO storeBO) {
		// Empty address, phone or opening time keep whatever the header layout shows; the praise
		// count always comes from intentStoreBo rather than the argument.
		if (!TextUtils.isEmpty(storeBO.storeAddr)) {
			storeAddrTextView.setText(storeBO.storeAddr);
		}
		if (!TextUtils.isEmpty(storeBO.storeTel)) {
			storeTelTextView.setText(storeBO.storeTel);
		}
		if (!TextUtils.isEmpty(storeBO.opentTime)) {
			storeOpenTime.setText(storeBO.opentTime);
		}
		goodValueNumTextView.setText(String.valueOf(intentStoreBo.goodValue));
	}

	private void iniTitebar() {
		mTitleBar = (MstoreTitleBar) this.findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		// Sets a title from the intent store so a name shows before the info request returns; the
		// response sets it again.
		if (!TextUtils.isEmpty(intentStoreBo.storeName)) {
			mTitleBar.setTitle(intentStoreBo.storeName,
					StoreDetailHasDiscount.this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new page is asked for only when scrolling stops with the last adapter position
		// visible; with 10 discounts the count is 12 (header and footer included), so position 11
		// must be shown.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// Footer text equal to the no_more_data string stops paging; page is raised before
				// the request, so successive loads send 2, 3 and so on.
				if (!lvFootTextView.getText().toString().trim()
						.equals(getString(R.string.no_more_data))) {
					page++;
					lvFootProgress.setVisibility(View.VISIBLE);
					lvFootTextView.setText("更多");
					lvFootLayout.setVisibility(View.VISIBLE);
					getMoreData();
				}
			}
		}
	}

	private void getMoreData() {
		// Builds and sends the request on a new thread; its callback appends rows the same way as
		// asyncGetDiscountList.
		moreThread = new Thread(new Runnable() {

			@Override
			public void run() {
				paramMap = new HashMap<String, Object>();
				paramMap.put(StoreBO.STOREID, intentStoreBo.storeId);
				paramMap.put(StoreBO.PAGE, page);
				paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
				GalHttpRequest mRequest = GalHttpRequest
						.requestWithURL(StoreDetailHasDiscount.this,
								Httprequest.BASE_REQUEST_URL);
				ParamUtil
						.initPostRequest(mRequest,
								ServerInterEnum.GET_DISCOUNTLISTBYSTOREID,
								paramMap, StoreDetailHasDiscount.this);
				mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

					@Override
					public void textLoaded(String retInput) {
						String retJson = retInput;
						if (!TextUtils.isEmpty(retInput)) {
							retJson = ParamUtil.unicodeToChinese(retInput);
						}
						try {
							DiscountBO responseDiscountListBO = GsonUtil
									.getObjectFromGson(retJson,
											DiscountBO.class);
							// An empty or failed page hides the footer spinner and changes the
							// footer text; the list keeps its rows.
							if (responseDiscountListBO == null
									|| responseDiscountListBO.resultId <= 0
									|| responseDiscountListBO.data == null
									|| responseDiscountListBO.data
											.size() <= 0) {
								lvFootProgress.setVisibility(View.GONE);
								lvFootTextView.setText("没有更多啦");
								return;
							}
							discountListView.setVisibility(View.VISIBLE);
							progressLayout.setVisibility(View.GONE);
							// 给每个优惠Item赋值店家bo
							for (DiscountBO discountBO : responseDiscountListBO.data) {
								discountBO.storeBo = intentStoreBo;
							}
							mDiscountList
									.addAll(responseDiscountListBO.data);
							progressLayout.setVisibility(View.GONE);
							discountAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							return;
						}
					}
				});
			}
		});
		moreThread.start();
	}

	/**
	 * Toggles the store's collected state on the server: isCollected 0 sends a collect request,
	 * any other value an uncollect request, and the reply is parsed as a BaseBO.
	 */
	class StoreCollectLoadingDialog extends LoadingDialog<Object, BaseBO> {

		public StoreCollectLoadingDialog(Context context, int titleId,
				int contentId) {
			super(context, titleId, contentId);
		}

		@Override
		protected BaseBO doInBackground(Object... params) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(StoreBO.STOREID, intentStoreBo.storeId);
			paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
			if (intentStoreBo.isCollected == 0) {
				retJson = MstoreApplication.httpRequest.syncRequestString(
						ServerInterEnum.DO_COLLECTSTORE, paramMap);
			} else {
				retJson = MstoreApplication.httpRequest.syncRequestString(
						ServerInterEnum.DO_UNCOLLECTSTORE, paramMap);
			}
			BaseBO collectsBaseBO = GsonUtil.getObjectFromGson(retJson,
					BaseBO.class);
			return collectsBaseBO;
		}

		@Override
		public void doStuffWithResult(BaseBO result) {
			// Only resultId 1 counts as success; anything else returns without a message and
			// without changing the star or the flag.
			if (result == null || result.resultId != 1) {
				return;
			}
			// Flips the local flag to match the request just sent: 1 becomes 0 with the normal
			// star, any other value becomes 1 with the pressed star.
			if (intentStoreBo.isCollected == 1) {
				intentStoreBo.isCollected = 0;
				UIHelperUtil.showMsg(StoreDetailHasDiscount.this, "您已取消对该店家的收藏!");
				collectStar
						.setBackgroundResource(R.drawable.store_activity_collect_normal);
			} else {
				intentStoreBo.isCollected = 1;
				UIHelperUtil.showMsg(StoreDetailHasDiscount.this, "您已经成功收藏该店家信息!");
				collectStar
						.setBackgroundResource(R.drawable.store_activity_collect_pressed);
			}
		}
	}

	/**
	 * Sends one synchronous praise request for this store and user, parsed as a BaseBO.
	 */
	class StoreGoodValueLoadingDialog extends LoadingDialog<Object, BaseBO> {

		public StoreGoodValueLoadingDialog(Context context, int titleId,
				int contentId) {
			super(context, titleId, contentId);
		}

		@Override
		protected BaseBO doInBackground(Object... params) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(StoreBO.STOREID, intentStoreBo.storeId);
			paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
			retJson = MstoreApplication.httpRequest.syncRequestString(
					ServerInterEnum.DO_PRAISESTORE, paramMap);
			BaseBO baseBO = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
			return baseBO;
		}

		@Override
		public void doStuffWithResult(BaseBO result) {
			// A null result or any resultId but 1 shows a failure message and leaves
			// isDoneGoodValue false, so the user can try again.
			if (result == null || result.resultId != 1) {
				UIHelperUtil.showMsg(StoreDetailHasDiscount.this, "提交赞扬失败！");
				return;
			}
			UIHelperUtil.showMsg(StoreDetailHasDiscount.this, "谢谢您的赞扬，我们会做得更好！");
			// Success raises the local count, for example from 5 to 6, and redraws the header
			// without asking the server again.
			intentStoreBo.goodValue = intentStoreBo.goodValue + 1;
			initStoreInfoWidgetData(intentStoreBo);
			goodValueImageView
					.setBackgroundResource(R.drawable.store_activity_goodvalue_pressed);
			// Blocks further praise only for the life of this activity instance; a new instance
			// starts with the flag false.
			isDoneGoodValue = true;
		}
	}
}
