/*
 * Login screen that checks the account and password fields are non-blank, sends them to the server
 * on a loading dialog, and parses the JSON reply into a UserBO. Clicks on the clear icon, login
 * button, password-recovery text and register button all go through onClick, which dispatches by
 * view id. The inner UserLoginLoadingDialog reads the activity's input fields while building the
 * request, and on success writes the activity's userBo field, saves it to preferences, sets up
 * push and finishes the screen.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.HashMap;

public class UserLoginActivity extends BaseActivity {
	// 个人信息类
	public UserBO userBo = new UserBO();
	private MstoreTitleBar mTitleBar; // 标题栏
	private EditText mLoginNameEt;  //登录名
	private EditText mPassWordEt;   //登录密码
	private ImageView clearIv;      //清除文本
	private CheckBox mAutoLogin;    //自动登录
	private TextView findPasswordTv;//找回密码
	private Button phoneRegisterBtn; //手机注册
	private Button loginBtn;         //登录按钮

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below and before iniTitleBar, since
		// each of them looks up views in this layout.
		this.setContentView(R.layout.user_login);
		iniTitleBar();
		
		mLoginNameEt = (EditText) findViewById(R.id.login_name_et);
		mPassWordEt = (EditText) findViewById(R.id.pass_word_et);
		clearIv = (ImageView) findViewById(R.id.clear_iv);
		mAutoLogin = (CheckBox) findViewById(R.id.auto_login);
		findPasswordTv = (TextView) findViewById(R.id.find_password_tv);
		phoneRegisterBtn = (Button) findViewById(R.id.phone_register_btn);
		loginBtn = (Button) findViewById(R.id.login_btn);
		
		// Because the box starts checked, a successful login is saved with the true flag unless
		// the user unticks it.
		mAutoLogin.setChecked(true); //默认自动登录
		//增加监听器
		clearIv.setOnClickListener(this);
		findPasswordTv.setOnClickListener(this);
		phoneRegisterBtn.setOnClickListener(this);
		// The activity itself is the listener for all four views, so each needs a matching case in
		// onClick.
		loginBtn.setOnClickListener(this);
	}
	
   // 初始化标题栏
		private void iniTitleBar() {
			mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
			mTitleBar.addBackTitleBtn(this);  //返回按钮
			mTitleBar.setTitle("登录",this);  //标题
		}
	//布局中每个控件的单击事件
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.clear_iv: // 清除文本
				mLoginNameEt.setText("");
				mPassWordEt.setText("");
				break;
			case R.id.login_btn: // 登录用户
				UIHelperUtil.hideSoftInput(loginBtn);
				if (validateForm()) {
					UIHelperUtil.hideSoftInput(mLoginNameEt);
					// A request is only started when validateForm passes; the dialog's
					// doInBackground builds the request and doStuffWithResult handles the reply.
					new UserLoginLoadingDialog(this,R.string.loading_data,R.string.loading_fail).execute(); //异步操作
				}
				break;
			case R.id.find_password_tv: // 密码找回
				intent = new Intent(this, FindPasswordActivity.class);
				UIHelperUtil.startActivity(this, intent);
				break;
			case R.id.phone_register_btn: // 手机注册
				intent = new Intent(this, UserRegisterActivity.class);
				UIHelperUtil.startActivity(this, intent);
				break;
			default:
				break;
			}
		}
	/** 登录前验证界面输入 */
	private boolean validateForm() {
		// valid becomes true only when both fields are non-blank after trimming. The name is
		// checked first, so with name "  " and any password only the name field gets the error and
		// the shake, and the password is not checked.
		boolean valid = false;
		// 验证登录帐号
		if (mLoginNameEt.getText() != null
				&& !mLoginNameEt.getText().toString().trim().equals("")) {
			// 验证登录密码
			if (mPassWordEt.getText() != null
					&& !mPassWordEt.getText().toString().trim().equals("")) {
				valid = true;
			} else {
				mPassWordEt.setError("请输入登录密码");
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.shake_x);
				mPassWordEt.startAnimation(anim);
			}
		} else {
			mLoginNameEt.setError("请输入登录帐号");
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			mLoginNameEt.startAnimation(anim);
		}
		return valid;
	}

	// 异步处理加载对话框
	private class UserLoginLoadingDialog extends LoadingDialog<Object, UserBO> {
		public UserLoginLoadingDialog(Context context, int loading, int fail) {
			super(context, loading, fail);
		}

		@Override
		protected UserBO doInBackground(Object... params) {
			// paramMap and retJson are not declared in this class, so they come from
			// LoadingDialog. The values are trimmed, so " abc " is sent as "abc".
			paramMap = new HashMap<String, String>();
			paramMap.put(UserBO.USERNAME, mLoginNameEt.getText().toString()
					.trim());
			paramMap.put(UserBO.USERPWD, mPassWordEt.getText().toString()
					.trim());
			retJson = MstoreApplication.httpRequest.syncRequestString(
					ServerInterEnum.DO_USERLOGIN, paramMap);
			UserBO userBo = GsonUtil.getObjectFromGson(retJson, UserBO.class);
			return userBo;
		}

		@Override
		public void doStuffWithResult(UserBO result) {
			// A null result falls through with no message shown.
			if (result != null) {
				// 验证登录的状态
				if (result.resultId == 1 && result.userId > 0) {
					// This stores the untrimmed field text, so a typed " pw " is saved as " pw "
					// though "pw" was sent.
					result.userPwd = mPassWordEt.getText().toString();
					// This assigns the outer activity's userBo field, which is then marked with
					// status 1 and later placed in MstoreApplication.userBo.
					userBo = result;
					userBo.userStatus = 1;
					// JPush is initialised either way; push is resumed only when the application
					// flag is set, and that flag is saved to preferences.
					if(MstoreApplication.jPush){
						JPushInterface.init(UserLoginActivity.this);
						JPushInterface.resumePush(UserLoginActivity.this);
						SharedPreferencesUtils.putJpush(UserLoginActivity.this,true);
					}else{
						JPushInterface.init(UserLoginActivity.this);
						SharedPreferencesUtils.putJpush(UserLoginActivity.this,false);
					}
					// 存储到默认文件
					if (mAutoLogin.isChecked()) { // 自动登录
						// The auto-login checkbox decides only the third argument passed to
						// putUserBo.
						SharedPreferencesUtils.putUserBo(UserLoginActivity.this,
								userBo, true); // 持久
					} else {
						SharedPreferencesUtils.putUserBo(UserLoginActivity.this,
								userBo, false);
					}
					// 异步获取用户的访问权限
					doGetSessionKey(paramMap);
					// 返回到上一个activity
					UIHelperUtil.finishActivity(UserLoginActivity.this);
					// 放入内存
					MstoreApplication.userBo = userBo;
				} else if (result.resultMsg != null
						&& !result.resultMsg.equals("")) {
					// A non-empty server message is shown as is; otherwise the generic failure
					// text below is used.
					UIHelperUtil.showMsg(UserLoginActivity.this,
							result.resultMsg);
				} else {
					UIHelperUtil.showMsg(UserLoginActivity.this, "登录失败，请重试...");
				}
			}
		}

	}
}
