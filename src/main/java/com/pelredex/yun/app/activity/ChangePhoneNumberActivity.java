/*
 * Lets the current user move their bound phone number to a new one. The screen takes four inputs:
 * the old number, a code sent to it, the new number and a code sent to it. Each "get code" button
 * runs its own LoadingDialog task that posts a number to the server, and a successful reply sets
 * oldCodeCheck or newCodeCheck. While a flag is set, the next tap on that button starts its
 * 60-second countdown instead of sending again, and the countdown's finish clears the flag. The
 * confirm button checks all four fields and submits them. On success the new number is written to
 * the UserBO preferences and a handler message closes the screen.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.base.BaseHandler;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.HashMap;

public class ChangePhoneNumberActivity extends BaseActivity{
	
	public static final String TAG = ChangePhoneNumberActivity.class.getSimpleName();
	private EditText mPhoneNumberEt;
	private ImageView clearIv;
	private Button confirmBtn;
	private Button oldPhoneCodeBtn;
	private EditText mOldPhoneCodeEt;
	private OldCodeCount oldCodeCountdown;
	private NewCodeCount newCodeCountdown;
	private EditText mNewPhoneCodeEt;
	private EditText mNewTelEt;
	private Button newGetCodeBtn;
	private ImageView nextClearIv;
	private RelativeLayout phoneLayout;
	private MstoreTitleBar mTitleBar;
	/**
	 * Set to true by OldPhoneCodeLoadingDialog when the server accepts a code request, and read by
	 * onClick to choose between starting the countdown and sending a new request.
	 * OldCodeCount.onFinish clears it.
	 */
	private boolean oldCodeCheck = false;//原始手机获取验证码的 状态 
	/**
	 * Plays the same role for the new number: NewGetCodeLoadingDialog sets it and
	 * NewCodeCount.onFinish clears it.
	 */
	private boolean newCodeCheck = false;//新手机获取验证码的 状态 
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		
		setContentView(R.layout.change_phone_number);	
		iniTitleBar();
		
		//初始化一个电话定时器，有60秒
	    oldCodeCountdown = new OldCodeCount(60000,1000);
	    newCodeCountdown = new NewCodeCount(60000,1000);
	    mPhoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
	    clearIv= ( ImageView ) findViewById(R.id.clear_iv);
	    nextClearIv = (ImageView) findViewById(R.id.next_clear_iv);
	    oldPhoneCodeBtn = ( Button ) findViewById(R.id.old_phone_code_btn);
	    mOldPhoneCodeEt = (EditText) findViewById(R.id.old_phone_code_et);
	    mNewTelEt = (EditText) findViewById(R.id.new_tel_et);
	    newGetCodeBtn = (Button) findViewById(R.id.new_get_code_btn);
	    mNewPhoneCodeEt  = ( EditText ) findViewById(R.id.new_phone_code_et);
	    confirmBtn = ( Button ) findViewById(R.id.confirm_btn);
	    phoneLayout = ( RelativeLayout ) findViewById(R.id.phone_layout);
	    
	    // Each clickable view uses this activity as its listener, so every tap ends in onClick and
	    // is dispatched by view id.
	    clearIv.setOnClickListener( this );
	    oldPhoneCodeBtn.setOnClickListener( this );
	    newGetCodeBtn.setOnClickListener( this );
	    confirmBtn.setOnClickListener( this );
	    phoneLayout.setOnClickListener( this );
	    nextClearIv.setOnClickListener(this);
	}
	
	private void iniTitleBar() {
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("更换手机", this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		        case R.id.confirm_btn:
					//验证输入后提交更换
		        	if( validateFrom() ) {
		        		new UserRegisterLoadingDialog(this, R.string.loading_data, R.string.loading_fail)
	                    .execute();   	
		        	}
		        	   	
				break;
		        case R.id.clear_iv:
					//清空编辑框的号码
		        	mPhoneNumberEt.setText("");
		        	
				break;
		        case R.id.old_phone_code_btn:
		        	//获取短信验证码的按钮
					oldPhoneCodeBtn.setTag("oldCode");
					//验证输入的手机号有效性
					if (mPhoneNumberEt.getText() == null || mPhoneNumberEt.getText().toString().trim().equals("")) {
						//验证用户账号码，提示信息
						mPhoneNumberEt.setError("请输入旧的手机号码");
						// 用anim 设置出错
						Animation anim = AnimationUtils.loadAnimation(ChangePhoneNumberActivity.this, R.anim.shake_x);
						mPhoneNumberEt.startAnimation(anim);
						return;
					} else {
						//判断是否定时结束还是定时中途
						if(oldCodeCheck) {
							//旧验证码定时开始
							oldCodeCountdown.start();
						} else {
							new OldPhoneCodeLoadingDialog(this,R.string.loading_data,R.string.loading_fail)
							.execute();
						}
						
					}
					
				break;
		        case R.id.next_clear_iv:
		        	mNewTelEt.setText("");
		        break;
		        case R.id.new_get_code_btn:
		        	//新获取短信验证码按钮
		        	newGetCodeBtn.setTag("newCode");
		        	// The same checks and branching as the old-number button, driven by mNewTelEt,
		        	// newCodeCheck and newCodeCountdown.
		        	if ( mNewTelEt.getText() == null || mNewTelEt.getText().toString().trim().equals("")) {
						//验证用户账号码，提示信息
		        		mNewTelEt.setError("请输入新的手机号码");
						// 用anim 设置出错
						Animation anim = AnimationUtils.loadAnimation(ChangePhoneNumberActivity.this, R.anim.shake_x);
						mNewTelEt.startAnimation(anim);
						return;
					} else {
						//判断新验证码的定时状态
						if (newCodeCheck) {
							newCodeCountdown.start();
						} else {
							new NewGetCodeLoadingDialog(this,R.string.loading_data,R.string.loading_fail).
							execute();
						}
					  }
		        break;
		        //如果按下拨打电话的按钮
		        case R.id.phone_layout:
					// Tapping the phone layout hands this fixed number string to
					// UIHelperUtil.doCallByTel.
					UIHelperUtil.doCallByTel(ChangePhoneNumberActivity.this,
							"4000000000");
					break;
			      default :
		     break;
	       }
	}

	  /**
	   * Checks the four fields in screen order and stops at the first blank one, marking it with
	   * an error and a shake. It returns true only when all four hold text after trim, so
	   * whitespace-only input counts as blank.
	   */
	  private boolean validateFrom() {	  
			boolean valid = false;

			// 如果输入为空,那么提示
			// 旧手机号验证
			if (mPhoneNumberEt.getText() == null || mPhoneNumberEt.getText().toString().trim().equals("")) {
				//验证用户账号码，提示信息
				mPhoneNumberEt.setError("请输入旧的手机号码");
				// 用anim 设置出错
				Animation anim = AnimationUtils.loadAnimation(ChangePhoneNumberActivity.this, R.anim.shake_x);
				mPhoneNumberEt.startAnimation(anim);
			} else if(mOldPhoneCodeEt.getText() == null || mOldPhoneCodeEt.getText().toString().trim().equals("")){ 
				// 旧验证码验证
				mOldPhoneCodeEt.setError("请输入验证码");
				// 用anim 设置出错
				Animation anim = AnimationUtils.loadAnimation(ChangePhoneNumberActivity.this, R.anim.shake_x);
				mOldPhoneCodeEt.startAnimation(anim);
			} else if( mNewTelEt.getText() == null || mNewTelEt.getText().toString().trim().equals("")){
				// 新验证手机号
				mNewTelEt.setError("请输入新的手机号码");
				// 用anim 设置出错
				Animation anim = AnimationUtils.loadAnimation(ChangePhoneNumberActivity.this, R.anim.shake_x);
				mNewTelEt.startAnimation(anim);
			} else if(mNewPhoneCodeEt.getText() == null || mNewPhoneCodeEt.getText().toString().trim().equals("")) {
				// 新验证码验证
				mNewPhoneCodeEt.setError("请输入验证码");
				// 用anim 设置出错
				Animation anim = AnimationUtils.loadAnimation(ChangePhoneNumberActivity.this, R.anim.shake_x);
				mNewPhoneCodeEt.startAnimation(anim);
			} else {
				valid = true;
			}
			return valid;
		}

		//旧获取短信验证码定时器类
		class  OldCodeCount extends CountDownTimer {
			public OldCodeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间
			}

			@Override
			public void onFinish() {//计时完毕时触发
				// Re-enables the button and clears oldCodeCheck, so the next tap sends a fresh
				// code request rather than restarting the timer.
				oldPhoneCodeBtn.setClickable(true);
				oldPhoneCodeBtn.setText("重新验证");
				oldCodeCheck = false;
			}
			@Override
			public void onTick(long millisUntilFinished){//计时过程显示
				// Keeps the button disabled during the countdown and shows whole seconds left; for
				// example, 45300 ms remaining becomes "45秒" by integer division.
				oldPhoneCodeBtn.setClickable(false);
				oldPhoneCodeBtn.setText(millisUntilFinished /1000+"秒");
			}
		}
		
		//新手机短信验证码定时器类
		class  NewCodeCount extends CountDownTimer {
			public NewCodeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间
			}

			@Override
			public void onFinish() {//计时完毕时触发
				// Mirrors OldCodeCount.onFinish for the new-number button, clearing newCodeCheck
				// so the next tap requests a new code.
				newGetCodeBtn.setClickable(true);
				newGetCodeBtn.setText("重新验证");
				newCodeCheck = false;
			}
			@Override
			public void onTick(long millisUntilFinished){//计时过程显示
				newGetCodeBtn.setClickable(false);
				newGetCodeBtn.setText(millisUntilFinished /1000+"秒");
			}
		}
		//更换绑定手机号
		private class UserRegisterLoadingDialog extends LoadingDialog<Object, BaseBO>{

			public UserRegisterLoadingDialog(Context context, int loading,
					int fail) {
				super(context, loading, fail);
			}
			@Override
			protected BaseBO doInBackground(Object... params) {

				// The request carries the user name and bound number taken from
				// MstoreApplication.userBo, not from the old-number field. It also sends the
				// old-number code, the new number and the new code, all trimmed.
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put(UserBO.USERNAME, MstoreApplication.userBo.userName);
				paramMap.put(UserBO.USERTEL, MstoreApplication.userBo.userTel);
				paramMap.put(UserBO.AUTHCODE, mOldPhoneCodeEt.getText().toString().trim());
				paramMap.put("newUserTel", mNewTelEt.getText().toString().trim());
				paramMap.put("newAuthCode", mNewPhoneCodeEt.getText().toString().trim());
				
				// The request runs in doInBackground, off the UI thread; the reply string is kept
				// in retJson and parsed into a BaseBO.
				retJson = Httprequest.syncRequestString(
						ServerInterEnum.DO_UPDATEUSERTEL, paramMap);
				// doStuffWithResult treats null as failure and shows nothing.
				BaseBO createUserBO = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
				return createUserBO;
			}
			
			@Override
			public void doStuffWithResult(BaseBO result) {
					// A positive resultId counts as success. Zero or a negative value shows the
					// server's resultMsg, or a default prompt when that message is null or empty.
					if(result != null){
						if(result.resultId > 0){
							UIHelperUtil.showMsg(ChangePhoneNumberActivity.this,
									"绑定手机号更换成功!");
							//把绑定手机改变保存到本地
							SharedPreferences userLocationData = getSharedPreferences(UserBO.TAG,MODE_PRIVATE);
							SharedPreferences.Editor editor = userLocationData.edit();
							editor.putString(UserBO.USERTEL, mNewTelEt.getText().toString()
									.trim());
							editor.commit();
							System.out.print(SharedPreferencesUtils.getUserBo(ChangePhoneNumberActivity.this));
							//结束当前activity
							handler.sendEmptyMessage(3);
					   } else{
						   if(result.resultMsg == null || result.resultMsg.equals("")){
						    	UIHelperUtil.showMsg(ChangePhoneNumberActivity.this, "信息有误，请重新输入！");
						    }else{
						     	UIHelperUtil.showMsg(ChangePhoneNumberActivity.this, result.resultMsg);
						     }
					  }
					}
			}
     } 

	  
		/**
		 * 新手机获取短信验证码
		 **/
		private class NewGetCodeLoadingDialog extends LoadingDialog<Object, BaseBO> {
			public NewGetCodeLoadingDialog(Context context, int loading,
					int fail) {
				super(context, loading, fail);
			}

			@Override
			protected BaseBO doInBackground(Object... params) {

				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				// Only the trimmed new number and ISBIND set to "0" are sent with the code
				// request.
				paramMap.put(UserBO.USERTEL, mNewTelEt.getText().toString()
						.trim());
				paramMap.put(UserBO.ISBIND,"0");
				retJson = Httprequest.syncRequestString(
						ServerInterEnum.DO_REQUEST_AUTHCODE, paramMap);
				BaseBO regBO = GsonUtil.getObjectFromGson(retJson,
						BaseBO.class);

				return regBO;
			}

			@Override
			public void doStuffWithResult(BaseBO result) {
				if (result != null) {
					// A positive resultId sets newCodeCheck, so the next tap on the new-number
					// button starts its countdown. Other results show resultMsg or a default
					// failure prompt.
					if (result.resultId > 0) {
						UIHelperUtil.showMsg(ChangePhoneNumberActivity.this,
								result.resultMsg);
						newCodeCheck = true;
					} else {
						if (result.resultMsg == null
								|| result.resultMsg.equals("")) {
							UIHelperUtil.showMsg(ChangePhoneNumberActivity.this,
									"发送失败，请重新获取！");
						} else {
							UIHelperUtil.showMsg(ChangePhoneNumberActivity.this,
									result.resultMsg);
						}
					}

				}
			}


		}  
		
	
		/**
		 * 旧手机获取短信验证码
		 **/
		private class OldPhoneCodeLoadingDialog extends LoadingDialog<Object, BaseBO> {
			public OldPhoneCodeLoadingDialog(Context context, int loading,
					int fail) {
				super(context, loading, fail);
			}

			@Override
			protected BaseBO doInBackground(Object... params) {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				// The code for the old number is requested from GET_OLD_PHONE_CODE using the
				// number typed into the first field.
				paramMap.put(UserBO.USERTEL, mPhoneNumberEt.getText().toString()
						.trim());	
				retJson = Httprequest.syncRequestString(
						ServerInterEnum.GET_OLD_PHONE_CODE, paramMap);
				BaseBO regBO = GsonUtil.getObjectFromGson(retJson,
						BaseBO.class);

				return regBO;
			}

			@Override
			public void doStuffWithResult(BaseBO result) {
				if (result != null) {
					if (result.resultId > 0) {
						UIHelperUtil.showMsg(ChangePhoneNumberActivity.this,
								result.resultMsg);
						oldCodeCheck = true;
					} else {
						if (result.resultMsg == null
								|| result.resultMsg.equals("")) {
							UIHelperUtil.showMsg(ChangePhoneNumberActivity.this,
									"发送失败，请重新获取！");
						} else {
							UIHelperUtil.showMsg(ChangePhoneNumberActivity.this,
									result.resultMsg);
						}
					}

				}
			}
		 
		}  

	    /**
	     * Tied to this activity. After the BaseHandler step, message 3, sent after a successful
	     * number change, finishes the screen; other values get no further handling here.
	     */
	    private BaseHandler handler = new BaseHandler(this) {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				switch (msg.what) {
				case 3:
					UIHelperUtil.finishActivity(ChangePhoneNumberActivity.this);
					break;
				}

			}
		};

	
		
}
