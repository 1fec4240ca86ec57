/*
 * Binds a phone number to the logged-in user in two steps. GetCodeLoadingDialog sends the number
 * to request an authentication code. bindingPhoneLoadingDialog then sends the user name, number
 * and code. On success the number is saved to SharedPreferences and the screen closes. A 60-second
 * TimeCount relabels and disables the code button, and the isCheck flag is shared by the button
 * handler, the code request result and the timer.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.HashMap;

/* 描 述: 绑定手机界面
*/
public class PhoneBindingActivity extends BaseActivity{
	/*标题*/
	private MstoreTitleBar mTitleBar;
	/* 姓名*/
	private TextView userNameTv;
	/* 手机号码*/
	private EditText phoneNumberEt;
	/* 手机号码【清空】*/
	private ImageView clearIv;
	/* 输入手机验证码*/
	private EditText phoneCodeEt;
	/* 获取验证码按钮*/
	private Button getCodeBtn;
	/* 确认*/
	private Button confirmBtn;
	/* 客服电话*/
	private RelativeLayout phoneLayout;
	/*按钮时间*/
	private TimeCount codeCountdown;
	/**
	 * Set true when a code request succeeds and cleared when the countdown finishes; while true,
	 * tapping the code button restarts the countdown instead of sending another request.
	 */
	private boolean isCheck = false;
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.phone_binding);
		iniTitleBar();
		// A 60000 ms total with 1000 ms ticks; a tick with 42300 ms left shows 42秒 on the button.
		codeCountdown = new TimeCount(60000, 1000);
		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		phoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
		clearIv = (ImageView) findViewById(R.id.clear_iv);
		phoneCodeEt = (EditText) findViewById(R.id.phone_code_et);
		getCodeBtn = (Button) findViewById(R.id.get_code_btn);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_layout);
		// 用户名称
		if (!TextUtils.isEmpty(MstoreApplication.userBo.userName)) {
			userNameTv.setText(MstoreApplication.userBo.userName);
		}
		
		//监听操作
		clearIv.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
	}
	
	/**
	  * @function: 初始化标题
	 */
	private void iniTitleBar() {
		/*添加自定义标题*/
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		/*添加返回按钮*/
		mTitleBar.addBackTitleBtn(this);
		/*添加标题内容*/
		mTitleBar.setTitle("绑定手机", this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 确认*/
		case R.id.confirm_btn:
			//验证表单
			if (validateFrom()) {
				//隐藏键盘
				UIHelperUtil.hideSoftInput(confirmBtn);
				//绑定手机
				new bindingPhoneLoadingDialog(this, R.string.loading_data, R.string.loading_fail).execute();
			}
			
			break;
			
		/*清空按键 */	
		case R.id.clear_iv:
			phoneNumberEt.setText("");
			break;
			
		/* 拨打电话*/
		case R.id.phone_layout:
			UIHelperUtil.doCallByTel(this, "4000000000");
			break;
			
		/* 获取验证码*/
		case R.id.get_code_btn:
			// Only the number is checked here; the code field may still be empty when a code is
			// requested.
			if (phoneNumberEt.getText() == null || phoneNumberEt.getText().toString().trim().equals("")) {
				phoneNumberEt.setError("请输入要绑定的手机号码");
				Animation anim  = AnimationUtils.loadAnimation( this, R.anim.shake_x);
				phoneNumberEt.startAnimation(anim);
				break;
			}
			if (isCheck == true) {
				codeCountdown.start();
			} else {
				new GetCodeLoadingDialog(this, R.string.loading_data, R.string.loading_fail).execute();
			}
			
			break;
			
		default:
			break;
		}
		
	}

	/**
	  * @function: 绑定手机
	 */
	class bindingPhoneLoadingDialog extends LoadingDialog<Object, BaseBO> {

		public bindingPhoneLoadingDialog(Context context, int title, int message) {
			super(context, title, message);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected BaseBO doInBackground(Object... params) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// The bind request sends the stored user name together with the trimmed number and
			// code typed by the user.
			paramMap.put(UserBO.USERNAME, MstoreApplication.userBo.userName);
			paramMap.put(UserBO.USERTEL,phoneNumberEt.getText().toString().trim());
			paramMap.put(UserBO.AUTHCODE,phoneCodeEt.getText().toString().trim());
			// A synchronous request; the raw text goes into retJson, which comes from
			// LoadingDialog, and is then parsed into a BaseBO.
			retJson = MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.DO_BIND_USER_TEL, paramMap);
			BaseBO baseBo = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
			return baseBo;
		}

		@Override
		public void doStuffWithResult(BaseBO result) {
			if (result != null) {
				// Any positive resultId counts as success here; a null result shows no message.
				if (result.resultId > 0) {
					//用户信息保存在本地
					SharedPreferences userLocationData = getSharedPreferences(UserBO.TAG, MODE_PRIVATE);
					SharedPreferences.Editor editor = userLocationData.edit();
					editor.putString(UserBO.USERTEL, phoneNumberEt.getText().toString().trim());
							editor.commit();
					UIHelperUtil.showMsg(PhoneBindingActivity.this, result.resultMsg);
					UIHelperUtil.finishActivity(PhoneBindingActivity.this);
				} else if (result.resultMsg != null && !result.resultMsg.equals("")) {
					UIHelperUtil.showMsg(PhoneBindingActivity.this, result.resultMsg);
				} else {
					UIHelperUtil.showMsg(PhoneBindingActivity.this, "绑定失败，请重新绑定");
				}
			}
		}
	}
	
	/**
	  * @function:获取验证码
	 */
	class GetCodeLoadingDialog extends LoadingDialog<Object, BaseBO>{

		public GetCodeLoadingDialog(Context context, int title, int message) {
			super(context, title, message);
			
		}

		@SuppressWarnings("unchecked")
		@Override
		protected BaseBO doInBackground(Object... params) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(UserBO.USERTEL,phoneNumberEt.getText().toString().trim());
			// The code request carries ISBIND "1" along with the number.
			paramMap.put(UserBO.ISBIND,"1");
			retJson = MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.DO_REQUEST_AUTHCODE, paramMap);
			BaseBO baseBo = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
			return baseBo;
		}

		@Override
		public void doStuffWithResult(BaseBO result) {
			if (result != null) {
				if (result.resultId > 0) {
					UIHelperUtil.showMsg(PhoneBindingActivity.this, result.resultMsg);
					// Marks a code as sent and starts the countdown, which disables the button on
					// each tick.
					isCheck = true;
					codeCountdown.start();
				} else if (result.resultMsg != null && !result.resultMsg.equals("")) {
					UIHelperUtil.showMsg(PhoneBindingActivity.this, result.resultMsg);
				} else {
					UIHelperUtil.showMsg(PhoneBindingActivity.this, "发送失败，请重新获取！");
				}
			}
		}
	}
	
	/**
	  * @function: 手机号码验证  验证码验证
	 */
	private boolean validateFrom() {
		// Stops at the first empty field, setting an error and a shake animation on that field
		// only.
		boolean retBoolean = false;
		if (phoneNumberEt.getText() == null || phoneNumberEt.getText().toString().trim().equals("")) {
			phoneNumberEt.setError("请输入要绑定的手机号码");
			Animation anim  = AnimationUtils.loadAnimation( this, R.anim.shake_x);
			phoneNumberEt.startAnimation(anim);
			return retBoolean;
		} 
		if (phoneCodeEt.getText() == null || phoneCodeEt.getText().toString().trim().equals("")) {
			phoneCodeEt.setError("请输入验证码");
			Animation anim  = AnimationUtils.loadAnimation( this, R.anim.shake_x);
			phoneCodeEt.startAnimation(anim);
			return retBoolean;
		}
		retBoolean = true;
		return retBoolean;
	}
	
	/**
	  * @function: 监听获取验证码时间
	 */
class TimeCount extends CountDownTimer {
        /**
         * An inner class, so it changes the activity's button and isCheck directly.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
        // Re-enables the button and clears isCheck, so the next tap sends a new code request.
        getCodeBtn.setClickable(true);
        getCodeBtn.setText("重新验证");
        isCheck = false;
    }

        @Override
        public void onTick(long millisUntilFinished) {
        getCodeBtn.setClickable(false);
        // Integer division drops the leftover milliseconds, so 59999 ms shows 59秒.
        getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
    }
}
}
