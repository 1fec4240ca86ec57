/*
 * Shows a store that has neither goods nor discounts, starting from the StoreBO passed in the
 * intent. initActivity renders that object at once, then asyncGetStoreInfo fetches fresh data,
 * replaces storeBO, renders it again and records a browse. Clicks praise the store, collect or
 * uncollect it (login required), dial it, or open the correction screen. Praise and collect run
 * StoreLoadingDialog, which sends the store and user ids and, on success, updates storeBO in place
 * and refreshes the views. Every path reads the shared storeBO, so later clicks act on whichever
 * object the last successful fetch put there.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.HashMap;

/**
 * 既无商品也无优惠的店铺信息：地址、电话、营业时间，点赞、收藏、拨号、有奖纠错
 */
public class StoreDetailOnlyInfoActivity extends BaseActivity {
	/**
	 * Replaced as a whole by a successful fetch; praise and collect results change fields on it in
	 * place.
	 */
	private StoreBO storeBO;
	private MstoreTitleBar mTitleBar;
	private TextView storeOnlineStateTextView;// 是否线上
	private ImageView storePhoto;// 线上、离线
	private TextView storeAddrTextView;// 店铺地址
	private TextView storeTelTextView;// 店铺电话
	private TextView storeOpenTime;// 营业时间
	private TextView goodValueNumTextView;// 好评数量
	private ImageView goodValueImageView;// 点赞
	private ImageView collectStar;// 是否收藏
	/**
	 * Set only after a successful praise and kept for this screen instance; reopening the screen
	 * allows another praise request.
	 */
	private boolean isDoneGoodValue = false;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.store_detail_only_info);
		storeBO = (StoreBO) getIntent().getSerializableExtra(StoreBO.TAG);
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		storeOnlineStateTextView = (TextView) findViewById(R.id.store_online_state_text);
		storePhoto = (ImageView) findViewById(R.id.store_photo);
		storeAddrTextView = (TextView) findViewById(R.id.store_addr_textview);
		storeTelTextView = (TextView) findViewById(R.id.store_tel_textview);
		storeOpenTime = (TextView) findViewById(R.id.store_open_time);
		goodValueNumTextView = (TextView) findViewById(R.id.good_value_num_textview);
		goodValueImageView = (ImageView) findViewById(R.id.good_value_imageview);
		collectStar = (ImageView) findViewById(R.id.collect_star);
		findViewById(R.id.good_value_linearlayout).setOnClickListener(this);
		findViewById(R.id.user_collect_linearlayout).setOnClickListener(this);
		findViewById(R.id.store_correct_tv).setOnClickListener(this);
		storeTelTextView.setOnClickListener(this);
		// The passed-in data is rendered first so the screen is filled while the request runs.
		initStoreInfoWidgetData();
		asyncGetStoreInfo();
	}

	/** 查询商家基本信息，成功后替换传入的店铺并记入浏览记录 */
	private void asyncGetStoreInfo() {
		paramMap = new HashMap<String, Object>();
		paramMap.put(StoreBO.STOREID, storeBO.storeId);
		// The current user's id is sent; per the field's own note it is 0 when nobody is logged
		// in.
		paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_STOREINFO_ONLY, paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				if (!TextUtils.isEmpty(text)) {
					// Unicode escapes are converted before parsing; empty responses skip the
					// conversion.
					text = ParamUtil.unicodeToChinese(text);
				}
				StoreBO storeBOinfo = GsonUtil.getObjectFromGson(text, StoreBO.class);
				// On failure the data passed in keeps showing and no browse is recorded.
				if (storeBOinfo == null || storeBOinfo.resultId != 1) {
					UIHelperUtil.showMsg(StoreDetailOnlyInfoActivity.this, "获取店铺信息失败!");
					return;
				}
				storeBO = storeBOinfo;
				initStoreInfoWidgetData();
				// This screen records browses in "m_store_browse", while the discount screen uses
				// "m_discount_store_browse".
				StoreBO.initBrowserStore(storeBO, MstoreApplication.dbHelper, "m_store_browse");
			}
		});
	}

	private void initStoreInfoWidgetData() {
		if (!TextUtils.isEmpty(storeBO.storeName)) {
			mTitleBar.setTitle(storeBO.storeName, this);
		}
		// Only storeState 0 changes these views; any other value leaves them as they are.
		if (storeBO.storeState == 0) {
			storeOnlineStateTextView.setText("离线");
			storeOnlineStateTextView.setTextColor(getResources().getColor(R.color.gray));
			storePhoto.setBackgroundColor(getResources().getColor(R.color.gray));
		}
		// Null fields become empty text, e.g. a null storeTel shows "电话：".
		storeAddrTextView.setText("地址：" + (storeBO.storeAddr == null ? "" : storeBO.storeAddr));
		storeTelTextView.setText("电话：" + (storeBO.storeTel == null ? "" : storeBO.storeTel));
		storeOpenTime.setText("营业时间：" + (storeBO.opentTime == null ? "" : storeBO.opentTime));
		goodValueNumTextView.setText(String.valueOf(storeBO.goodValue));
		// isCollected 1 shows the pressed star; any other value shows the normal star.
		collectStar.setBackgroundResource(storeBO.isCollected == 1 ? R.drawable.store_activity_collect_pressed
				: R.drawable.store_activity_collect_normal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.good_value_linearlayout:
			// The repeat guard is only the local flag; the server is not asked whether this user
			// already praised the store.
			if (!isDoneGoodValue) {
				new StoreLoadingDialog(this, ServerInterEnum.DO_PRAISESTORE, R.string.goodvalue_loading,
						R.string.goodvalue_fail).execute();
			} else {
				UIHelperUtil.showMsg(this, "您已经赞过了哦!");
			}
			break;
		case R.id.user_collect_linearlayout:
			if (SharedPreferencesUtils.isLogined(this)) {
				// isCollected 0 sends a collect request; any other value sends an uncollect
				// request.
				new StoreLoadingDialog(this, storeBO.isCollected == 0 ? ServerInterEnum.DO_COLLECTSTORE
						: ServerInterEnum.DO_UNCOLLECTSTORE, R.string.collect_loading, R.string.collect_fail).execute();
			} else {
				// A user who is not logged in is sent to the login screen, and the collect action
				// is not retried afterwards.
				UIHelperUtil.startActivity(this, new Intent(this, UserLoginActivity.class));
			}
			break;
		case R.id.store_tel_textview:
			// With no phone number the click does nothing.
			if (!TextUtils.isEmpty(storeBO.storeTel)) {
				UIHelperUtil.doCallByTel(this, storeBO.storeTel);
			}
			break;
		case R.id.store_correct_tv:
			Intent intent = new Intent(this, StoreCorrectActivity.class);
			intent.putExtra(StoreBO.TAG, storeBO);
			UIHelperUtil.startActivity(this, intent);
			break;
		default:
			break;
		}
	}

	/** 点赞、收藏或取消收藏该店铺 */
	class StoreLoadingDialog extends LoadingDialog<Object, BaseBO> {
		/**
		 * Decides both which request is sent and how doStuffWithResult handles the response.
		 */
		private ServerInterEnum api;

		public StoreLoadingDialog(Context context, ServerInterEnum api, int messageId, int exceptionMessageId) {
			super(context, messageId, exceptionMessageId);
			this.api = api;
		}

		@Override
		protected BaseBO doInBackground(Object... params) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(StoreBO.STOREID, storeBO.storeId);
			paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
			// Parsed as a BaseBO, which gives null when the response cannot be parsed.
			return GsonUtil.getObjectFromGson(Httprequest.syncRequestString(api, paramMap), BaseBO.class);
		}

		@Override
		public void doStuffWithResult(BaseBO result) {
			// Success requires a parsed response with resultId 1.
			boolean ok = result != null && result.resultId == 1;
			if (api == ServerInterEnum.DO_PRAISESTORE) {
				if (!ok) {
					UIHelperUtil.showMsg(context, "提交赞扬失败！");
					return;
				}
				UIHelperUtil.showMsg(context, "谢谢您的赞扬，我们会做得更好！");
				// The count is incremented locally instead of being fetched again, e.g. 12 becomes
				// 13.
				storeBO.goodValue++;
				goodValueNumTextView.setText(String.valueOf(storeBO.goodValue));
				goodValueImageView.setBackgroundResource(R.drawable.store_activity_goodvalue_pressed);
				isDoneGoodValue = true;
			} else if (ok) {
				// The flag follows the request that succeeded, e.g. DO_COLLECTSTORE sets 1, which
				// renders the pressed star.
				storeBO.isCollected = api == ServerInterEnum.DO_COLLECTSTORE ? 1 : 0;
				UIHelperUtil.showMsg(context, storeBO.isCollected == 1 ? "您已经成功收藏该店家信息!" : "您已取消对该店家的收藏!");
				// The full render runs again to refresh the star, and it also redraws the title,
				// address, phone and count.
				initStoreInfoWidgetData();
			}
		}
	}
}
