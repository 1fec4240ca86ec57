/*
 * Shows the form for adding or editing one shipping address and saves it to the server.
 * initActivity reads an optional AddrBO from the launching intent's extras, and this must happen
 * before the title bar is set up and the fields are filled, because both depend on it. On confirm,
 * validateForm checks the three text fields. The ReceiveAddressInfoLoadingDialog task then sends
 * the trimmed values, the default flag and the current user's id. It calls the update interface
 * when the passed address has a positive id and the save interface otherwise, and closes the
 * screen only when the server reports a positive resultId.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.AddrBO;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.HashMap;

/**
 * 描述: 收货地址
 */
public class ReceiveAddressInfoActivity extends BaseActivity {

	private MstoreTitleBar mTitleBar;

	/**
	 * Address handed in by the caller; null, or an id of 0 or less, means a new address is being
	 * added. iniTitleBar, initData and the save task all read it.
	 */
	private AddrBO addrBo;

	private EditText mAddrNameEt;

	private EditText mAddrTelEt;

	private EditText mAddrEt;

	private CheckBox mStateCb;

	private Button confirmBtn;

	private Button cancelBtn;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.receive_address_info);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.addrBo = (AddrBO) bundle.getSerializable(AddrBO.TAG);
		}
		// Runs after addrBo is read, because the add or edit title is chosen from addrBo.id.
		iniTitleBar();
		mAddrNameEt = (EditText) findViewById(R.id.addr_name_et);
		mAddrTelEt = (EditText) findViewById(R.id.addr_tel_et);
		mAddrEt = (EditText) findViewById(R.id.addr_et);
		mStateCb = (CheckBox) findViewById(R.id.state_cb);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		 

		// Starts unchecked; initData then checks it only when the passed address has state 1.
		mStateCb.setChecked(false);
		
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// Runs after every findViewById, since it writes into the edit texts and the checkbox.
		initData();
	}

	private void iniTitleBar() {
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);

		if (this.addrBo != null && this.addrBo.id > 0) {
			mTitleBar.setTitle("修改收货信息", ReceiveAddressInfoActivity.this);
		} else {
			mTitleBar.setTitle("添加收货信息", ReceiveAddressInfoActivity.this);
		}
	}

	private void initData() {

		if (addrBo != null) {
			if (!TextUtils.isEmpty(addrBo.contract)) {
				mAddrNameEt.setText(addrBo.contract);
			}
			if (!TextUtils.isEmpty(addrBo.telphone)) {
				mAddrTelEt.setText(addrBo.telphone);
			}
			if (!TextUtils.isEmpty(addrBo.address)) {
				mAddrEt.setText(addrBo.address);
			}

			// A state other than 1 or 0 leaves the box as set above, which is unchecked.
			if (addrBo.state == 1) {
				mStateCb.setChecked(true);
			} else if (addrBo.state == 0) {
				mStateCb.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			if (validateForm()) {
				// The keyboard is hidden before the loading dialog appears; a new task is created
				// on each valid confirm tap.
				UIHelperUtil.hideSoftInput(this.confirmBtn);
				new ReceiveAddressInfoLoadingDialog(
						ReceiveAddressInfoActivity.this,
						R.string.loading_data,
						R.string.loading_fail).execute();
			}
			break;
		case R.id.cancel_btn:
			UIHelperUtil.finishActivity(ReceiveAddressInfoActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * 验证
	 * 
	 * @return 所有输入项都已填写时为 true
	 */
	private boolean validateForm() {
		// Checks name, phone and address in that order and stops at the first blank one, so each
		// tap marks and shakes at most one field. Text made only of spaces counts as blank because
		// of trim(). For example, a name of "  " flags the name, and the phone is not checked.
		boolean valid = false;

		if (mAddrNameEt.getText() == null
				|| mAddrNameEt.getText().toString().trim().equals("")) {
			mAddrNameEt.setError("请输入姓名");
			Animation anim = AnimationUtils.loadAnimation(
					ReceiveAddressInfoActivity.this, R.anim.shake_x);
			mAddrNameEt.startAnimation(anim);
		} else {
			if (mAddrTelEt.getText() == null
					|| mAddrTelEt.getText().toString().trim().equals("")) {
				mAddrTelEt.setError("请输入电话号码");
				Animation anim = AnimationUtils.loadAnimation(
						ReceiveAddressInfoActivity.this, R.anim.shake_x);
				mAddrTelEt.startAnimation(anim);
			} else {
				if (mAddrEt.getText() == null
						|| mAddrEt.getText().toString().trim().equals("")) {
					mAddrEt.setError("请输入收货地址");
					Animation anim = AnimationUtils.loadAnimation(
							ReceiveAddressInfoActivity.this, R.anim.shake_x);
					mAddrEt.startAnimation(anim);
				} else {
					valid = true;
				}
			}
		}
		return valid;
	}
	
	/**
	 * 新增/修改收货信息Task
	 */
	class ReceiveAddressInfoLoadingDialog extends
			LoadingDialog<Object, BaseBO> {

		/**
		 * Replaced by the parsed server response in doInBackground.
		 */
		private BaseBO baseBo = new BaseBO();

		public ReceiveAddressInfoLoadingDialog(Context context, int title,
				int message) {
			super(context, title, message);
		}

		@Override
		protected BaseBO doInBackground(Object... params) {
			// Values are trimmed the same way validateForm trimmed them when testing for blanks.
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
			paramMap.put(AddrBO.CONTRACT, mAddrNameEt.getText().toString()
					.trim());// 姓名
			paramMap.put(AddrBO.TELPHONE, mAddrTelEt.getText().toString()
					.trim());// 电话
			paramMap.put(AddrBO.ADDRESS, mAddrEt.getText().toString().trim());// 收货地址

			// The checkbox maps to state 1 for the default address and 0 otherwise, the same
			// values initData reads back.
			if (mStateCb.isChecked()) {
				paramMap.put(AddrBO.STATE, 1);// 默认
			} else {
				paramMap.put(AddrBO.STATE, 0);// 非默认
			}
			// Same id > 0 test as the title bar: the edit branch also sends the address id so the
			// server knows which record to change.
			if (ReceiveAddressInfoActivity.this.addrBo != null
					&& ReceiveAddressInfoActivity.this.addrBo.id > 0) {// 修改收货地址信息
				paramMap.put(AddrBO.ID, addrBo.id);
				retJson = Httprequest.syncRequestString(
						ServerInterEnum.DO_UPDATEADDR, paramMap);
				baseBo = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
			} else {
				retJson = Httprequest.syncRequestString(
						ServerInterEnum.DO_SAVEADDR, paramMap);
				baseBo = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
			}
			return baseBo;
		}

		@Override
		public void doStuffWithResult(BaseBO result) {
			// A null result shows no message and leaves the form open for another try.
			if (result != null) {
				// A positive resultId means success: the server's message is shown and the screen
				// closes. Otherwise the server's message is shown, or the fixed retry text when
				// that message is null or empty.
				if (result.resultId > 0) {
					UIHelperUtil.showMsg(ReceiveAddressInfoActivity.this,
							result.resultMsg);
					UIHelperUtil.finishActivity(ReceiveAddressInfoActivity.this);
				} else {
					if (result.resultMsg != null
							&& !result.resultMsg.equals("")) {
						UIHelperUtil.showMsg(ReceiveAddressInfoActivity.this,
								result.resultMsg);
					} else {
						UIHelperUtil.showMsg(ReceiveAddressInfoActivity.this,
								"操作失败，请重新输入！");
					}
				}
			}
		}
	}
}
