/*
 * Account page that shows the current user's name and phone number and leads to password change,
 * phone binding or phone replacement. Views are looked up once in initActivity. onResume reloads
 * the user from SharedPreferencesUtils into the shared MstoreApplication.userBo and refreshes the
 * labels, so both the text and the screen chosen in onClick follow the stored phone number.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

/**
 * 账户管理：显示用户名和手机号，进入修改密码，未绑定手机时进入绑定手机，已绑定时进入更换手机
 */
public class UserManageActivity extends BaseActivity {
	private MstoreTitleBar mTitleBar;
	private TextView mUserNameTv;
	private TextView mUserTelTv;
	private RelativeLayout changePasswordLayout;
	private RelativeLayout phoneLayout;
	private TextView mPhoneTv;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.user_manage);
		iniTitleBar();
		mUserNameTv = (TextView) findViewById(R.id.user_name_tv);
		mUserTelTv = (TextView) findViewById(R.id.user_tel_tv);
		changePasswordLayout = (RelativeLayout) findViewById(R.id.change_password_layout);
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_layout);
		mPhoneTv = (TextView) findViewById(R.id.phone_tv);
		// This activity is the click listener for both rows through BaseActivity's
		// View.OnClickListener, and onClick tells the rows apart by view id.
		changePasswordLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
	}

	private void iniTitleBar() {
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("账户管理", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 绑定、更换手机只写入配置文件，回到本页时重新读取用户
		MstoreApplication.userBo = SharedPreferencesUtils.getUserBo(this);
		mUserNameTv.setText(MstoreApplication.userBo.userName);
		mUserTelTv.setText(MstoreApplication.userBo.userTel);
		// A null or empty phone number means none is bound, so the row offers binding; any other
		// value offers replacement.
		if (TextUtils.isEmpty(MstoreApplication.userBo.userTel)) {
			mPhoneTv.setText("绑定手机");
		} else {
			mPhoneTv.setText("更换手机");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.change_password_layout:
			intent = new Intent(this, ChangePasswordActivity.class);
			UIHelperUtil.startActivity(this, intent);
			break;
		case R.id.phone_layout:
			// This is the same empty check as in onResume, so the screen opened matches the label
			// the user saw.
			if (TextUtils.isEmpty(MstoreApplication.userBo.userTel)) {
				intent = new Intent(this, PhoneBindingActivity.class);
			} else {
				intent = new Intent(this, ChangePhoneNumberActivity.class);
			}
			UIHelperUtil.startActivity(this, intent);
			break;
		default:
			break;
		}
	}
}
