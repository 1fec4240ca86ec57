/*
 * Lists the current user's shipping addresses and leads to the add or edit screen. initActivity
 * attaches a mode-0 adapter to the shared addrList and loads the list with an asynchronous
 * GalHttpRequest, whose callback appends the parsed rows. Tapping a row passes that AddrBO to
 * ReceiveAddressInfoActivity, and tapping the add entry opens it without extras. Either way
 * listClick is set, so onStart clears and reloads the list when the user returns. The title bar's
 * right button toggles between mode 0 and mode 1 by setting a new adapter on the same list and
 * showing or hiding the delete panel.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.ReceiveAddrAdatper;
import com.pelredex.yun.app.model.AddrBO;
import com.pelredex.yun.app.model.ServerInterEnum;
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

public class ReceiveAddressListActivity extends BaseActivity {

	private MstoreTitleBar mTitleBar;

	/**
	 * Shared by every adapter created here and changed only in place, so notifyDataSetChanged on
	 * any of them reflects the current rows.
	 */
	private List<AddrBO> addrList = new ArrayList<AddrBO>();

	public ReceiveAddrAdatper receiveAddrAdatper;

	private RelativeLayout addRecInfoLayout;

	private ListView recAddrListView;

	private RelativeLayout deleteLayout;

	private LinearLayout progressLayout;

	private ImageView animationIv;

	private AnimationDrawable animationDrawable;

	/**
	 * True means the next right-button tap enters mode 1 and shows the delete panel; false means
	 * it returns to mode 0.
	 */
	private boolean deleteClick = true;

	/**
	 * Stays false until the user opens the detail screen, so onStart reloads the list only after
	 * such a visit. Once set, it stays true for every later onStart.
	 */
	private boolean listClick = false;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.receive_address_list);
		iniTitleBar();
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout);
		animationIv = (ImageView) findViewById(R.id.animation_iv);
		addRecInfoLayout = (RelativeLayout) findViewById(R.id.add_receive_info_layout);
		recAddrListView = (ListView) findViewById(R.id.receive_addr_lv);
		// Mode 0 is the normal list; the edit toggle uses mode 1.
		receiveAddrAdatper = new ReceiveAddrAdatper(this, addrList, 0);
		recAddrListView.setAdapter(receiveAddrAdatper);

		recAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Passes the tapped address, so the detail screen opens in edit mode when that
				// address has a positive id.
				bundle.putSerializable(AddrBO.TAG, addrList.get(position));
				intent.setClass(ReceiveAddressListActivity.this,ReceiveAddressInfoActivity.class);
				intent.putExtras(bundle);
				UIHelperUtil.startActivity(ReceiveAddressListActivity.this,
						intent);
				listClick = true;
			}
		});
		addRecInfoLayout.setOnClickListener(this);

		// First load; later loads come from onStart after addrList has been cleared.
		asynPostRequest();
	}

	// 获取地址列表的异步请求
	private void asynPostRequest() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);

		final GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this,
				Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_ADDRLIST,
				paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			List<AddrBO> returnAddrList = new ArrayList<AddrBO>();

			@Override
			public void textLoaded(String retInput) {
				// Hides the progress panel for every response, including an empty one.
				progressLayout.setVisibility(View.GONE);

				String jsonText;
				// Unicode escapes are converted to characters before parsing; empty or null input
				// is passed through unchanged.
				if (!TextUtils.isEmpty(retInput)) {
					jsonText = ParamUtil.unicodeToChinese(retInput);
				} else {
					jsonText = retInput;
				}
				AddrBO addrBo = GsonUtil.getObjectFromGson(jsonText, AddrBO.class);
				// Only a non-empty data list makes the list and add entry visible. Unlike the task
				// below, resultId is not checked here.
				if (addrBo != null && addrBo.data != null && addrBo.data.size() > 0) {
					returnAddrList = addrBo.data;
					recAddrListView.setVisibility(View.VISIBLE);
					addRecInfoLayout.setVisibility(View.VISIBLE);
					// Appends rather than replaces, so a reload relies on onStart having cleared
					// addrList first.
					addrList.addAll(returnAddrList);
					receiveAddrAdatper.notifyDataSetChanged();
					// Setting the base adapter again puts the list back in mode 0 after each load.
					recAddrListView.setAdapter(receiveAddrAdatper);
				}

			}
		});
	}

	private void iniTitleBar() {
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.addRightTitleBtn(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches build a new adapter over the same addrList, so rows are kept and
				// only the mode changes.
				if (deleteClick) {
					deleteLayout.setVisibility(View.VISIBLE);
					ReceiveAddrAdatper receiveAddrAdatperTemp = new ReceiveAddrAdatper(
							ReceiveAddressListActivity.this, addrList, 1);
					recAddrListView.setAdapter(receiveAddrAdatperTemp);
					deleteClick = false;
				} else {
					deleteLayout.setVisibility(View.GONE);
					ReceiveAddrAdatper receiveAddrAdatperTemp = new ReceiveAddrAdatper(
							ReceiveAddressListActivity.this, addrList, 0);
					recAddrListView.setAdapter(receiveAddrAdatperTemp);
					deleteClick = true;
				}

			}
		}, R.drawable.mtitle_edit);
		mTitleBar.setTitle("收货信息", ReceiveAddressListActivity.this);
	}

	/**
	 * Shows the given resource and starts it; the resource must be an AnimationDrawable, or the
	 * cast throws ClassCastException.
	 */
	public void start_animation(int rid) {
		animationIv.setImageResource(rid);
		animationDrawable = (AnimationDrawable) animationIv.getDrawable();
		animationDrawable.start();

	}

	/**
	 * Same cast rule as start_animation; sets the resource again and stops its animation.
	 */
	public void end_animation(int rid) {
		animationIv.setImageResource(rid);
		animationDrawable = (AnimationDrawable) animationIv.getDrawable();
		animationDrawable.stop();
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_receive_info_layout:
			// No extras are passed, so addrBo is null on the detail screen and it opens in add
			// mode.
			Intent intent = new Intent(this, ReceiveAddressInfoActivity.class);
			UIHelperUtil.startActivity(this, intent);
			listClick = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears and refreshes first so old rows disappear while the new request runs, and so the
		// appending callback does not create duplicates.
		if (listClick) {
			progressLayout.setVisibility(View.VISIBLE);
			addrList.clear();
			receiveAddrAdatper.notifyDataSetChanged();
			asynPostRequest();
		}
	}

	/**
	 * 收货信息Task
	 */
	class ReceiveAddressListLoadingDialog extends
			LoadingDialog<Object, List<AddrBO>> {

		public ReceiveAddressListLoadingDialog(Context context, int title,
				int message) {
			super(context, title, message);
		}

		/**
		 * Fetches the list synchronously on the task's background thread, not through
		 * GalHttpRequest.
		 */
		@Override
		protected List<AddrBO> doInBackground(Object... params) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// This local shadows the activity's addrList. An empty list is returned when parsing
			// fails, resultId is 0 or less, or data is empty.
			List<AddrBO> addrList = new ArrayList<AddrBO>();
			paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
			retJson = Httprequest.syncRequestString(
					ServerInterEnum.GET_ADDRLIST, paramMap);
			AddrBO addrBo = GsonUtil.getObjectFromGson(retJson, AddrBO.class);
			if (addrBo != null && addrBo.resultId > 0) {
				if (addrBo.data != null && addrBo.data.size() > 0) {
					addrList = addrBo.data;
				}
			}

			return addrList;
		}

		@Override
		public void doStuffWithResult(List<AddrBO> resultList) {
			// Here addrList is the activity's field, since the shadowing local lives only in
			// doInBackground. An empty result changes nothing.
			if (resultList != null && resultList.size() > 0) {
				addrList.addAll(resultList);
				receiveAddrAdatper.notifyDataSetChanged();
				addRecInfoLayout.setVisibility(View.VISIBLE);
			}
		}
	}

}
