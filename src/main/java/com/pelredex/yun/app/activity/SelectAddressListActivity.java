/*
 * Lists the signed-in user's saved delivery addresses and returns the one tapped to the calling
 * activity. initActivity builds the list and starts asynPostRequest, which fetches the addresses
 * for MstoreApplication.userBo.userId and fills addrList when the reply has data. Tapping a row
 * puts the chosen AddrBO in the result intent with SELECT_ADDRESS_OK and finishes. The add-address
 * row opens ReceiveAddressInfoActivity and sets listClick, so onStart reloads the list when the
 * user comes back.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.ReceiveAddrAdatper;
import com.pelredex.yun.app.model.AddrBO;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;
import com.pelredex.yun.common.cache.Httprequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择收货地址
 */
public class SelectAddressListActivity extends BaseActivity
{
	private MstoreTitleBar mTitleBar;

	private LinearLayout progressLayout;
	private RelativeLayout addRecInfoLayout;
	private ListView recAddrListView; // 创建一个listview用来显示获得的地址列表
	private ReceiveAddrAdatper receiveAddrAdatper;
	private List<AddrBO> addrList = new ArrayList<AddrBO>();
	/**
	 * Set once the add-address screen has been opened and never reset here, so every later onStart
	 * reloads the addresses.
	 */
	private boolean listClick = false;

	@Override
	protected void initActivity(Bundle savedInstanceState)
	{
		setContentView(R.layout.select_address_list);
		iniTitleBar();

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		addRecInfoLayout = (RelativeLayout) findViewById(R.id.add_receive_info_layout);
		recAddrListView = (ListView) findViewById(R.id.receive_addr_lv);
		// Attached at once and shares addrList, so changing that list and notifying the adapter is
		// enough to redraw the rows.
		receiveAddrAdatper = new ReceiveAddrAdatper(this, addrList, 0);
		recAddrListView.setAdapter(receiveAddrAdatper);
		recAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(SelectAddressListActivity.this, StartOrderDetailActivity.class);
				intent.putExtra(AddrBO.TAG, addrList.get(position));
				// The caller checks for SELECT_ADDRESS_OK before reading the AddrBO.TAG extra.
				setResult(ConstantBO.SELECT_ADDRESS_OK, intent);
				UIHelperUtil.finishActivity(SelectAddressListActivity.this);
			}
		});
		addRecInfoLayout.setOnClickListener(this);
		asynPostRequest();
	}

	private void asynPostRequest()
	{
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_ADDRLIST, paramMap, this);

		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack()
		{
			// Belongs to the callback object rather than to one reply, and only ever takes the
			// data list of a non-empty reply.
			List<AddrBO> returnAddrList = new ArrayList<AddrBO>();

			@Override
			public void textLoaded(String retInput)
			{
				// Hidden on every reply, even one that has no addresses or fails to parse.
				progressLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(retInput))
					retInput = ParamUtil.unicodeToChinese(retInput);

				try
				{
					AddrBO addrBo = GsonUtil.getObjectFromGson(retInput, AddrBO.class);
					// If parsing yields null, reading data throws and the empty catch below
					// ignores it; in that case, and when data is empty, the list keeps whatever it
					// held.
					if (addrBo.data != null && addrBo.data.size() > 0)
					{
						returnAddrList = addrBo.data;
						recAddrListView.setVisibility(View.VISIBLE);
						// The add-address row is only made visible after a reply with at least one
						// address.
						addRecInfoLayout.setVisibility(View.VISIBLE);

						// Replaces addrList, so a second reply in flight does not list addresses twice.
						addrList.clear();
						addrList.addAll(returnAddrList);
						receiveAddrAdatper.notifyDataSetChanged();
						recAddrListView.setAdapter(receiveAddrAdatper);
					}
				}
				catch (Exception e)
				{

				}

			}
		});
	}

	private void iniTitleBar()
	{
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("选择收货地址", this);
		mTitleBar.addBackTitleBtn(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.add_receive_info_layout:
				Intent intent = new Intent(this, ReceiveAddressInfoActivity.class);
				// The new screen is started without a request code; the list refresh happens in
				// onStart when this activity returns to view.
				UIHelperUtil.startActivity(this, intent);
				listClick = true;
				break;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (listClick)
		{
			// Shows the spinner again, because each reply hides it.
			progressLayout.setVisibility(View.VISIBLE);
			// Cleared before the request, so a reload that finds no addresses leaves none listed.
			addrList.clear();
			receiveAddrAdatper.notifyDataSetChanged();
			asynPostRequest();
		}
	}
}
