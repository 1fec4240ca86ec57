/*
 * Registration screen that collects a phone number, SMS code, account name and a password typed
 * twice, and talks to the server through two background loading dialogs. The get-code button runs
 * GetCodeLoadingDialog; a positive resultId sets isCheck and starts the 60-second TimeCount.
 * TimeCount disables the button while it runs, and its onFinish clears isCheck again. The submit
 * button runs validateFrom, then UserRegisterLoadingDialog. A successful registration saves the
 * user to shared preferences, posts message 3 to the handler, which opens HomeActivity and
 * finishes this screen, and then requests a session key with the same name and password.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.base.BaseHandler;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.HashMap;

/**
 * 用户注册activity
 */
public class UserRegisterActivity extends BaseActivity {

    public static final String TAG = UserRegisterActivity.class.getSimpleName();
    private EditText mPhoneNumberEt;
    private Button getCodeBtn;
    private EditText mPhoneCodeEt;
    private EditText mUserNameEt;
    private EditText mUserPasswordEt;
    private EditText mConfirmPasswordEt;
    private Button submitRegisterBtn;
    private MstoreTitleBar mTitleBar;
    private TextView registerProtocolTv;
    private CheckBox mUserAgreementCb;
    /**
     * Shared by the get-code click and GetCodeLoadingDialog, and started from both; created once
     * in initActivity, so each start restarts the same 60-second run.
     */
    private TimeCount codeCountdown;
    /**
     * Set to true only after a code request succeeds, and reset by TimeCount.onFinish. While it is
     * true, a get-code click restarts the countdown without sending a new request.
     */
    private boolean isCheck = false; //是否已获取验证码
    /**
     * Holds the last successful get-code response; it is written but never read back in the
     * activity itself.
     */
    private BaseBO baseBo;
    private ImageView clearIv;
    private ImageView pwClearIv;

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        this.setContentView(R.layout.user_register);
        iniTitleBar();
        // 60000 ms total with a 1000 ms interval, so the button label counts down once per second
        // from about 59.
        codeCountdown = new TimeCount(60000, 1000);//构造CountDownTimer对象
        mPhoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
        clearIv = (ImageView)findViewById(R.id.clear_iv);
        pwClearIv = (ImageView)findViewById(R.id.pw_clear_iv);
        getCodeBtn = (Button) findViewById(R.id.get_code_btn);
        mPhoneCodeEt = (EditText) findViewById(R.id.phone_code_et);
        mUserNameEt = (EditText) findViewById(R.id.user_name_et);
        mUserPasswordEt = (EditText) findViewById(R.id.user_password_et);
        mConfirmPasswordEt = (EditText) findViewById(R.id.confirm_password_et);
        mUserAgreementCb = (CheckBox) findViewById(R.id.user_agreement_cb);
        registerProtocolTv = (TextView) findViewById(R.id.registerProtocolTv);
        registerProtocolTv.setTextSize((float) 14.47);
        registerProtocolTv.setText(Html.fromHtml("<u>" + "《用户协议》" + "</u>")); //下划线

        submitRegisterBtn = (Button) findViewById(R.id.submit_register_btn);
        // The agreement box starts checked, so validateFrom's last check passes unless the user
        // unticks it.
        mUserAgreementCb.setChecked(true);
        clearIv.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        registerProtocolTv.setOnClickListener(this);
        submitRegisterBtn.setOnClickListener(this);
        pwClearIv.setOnClickListener(this);
    }


    private void iniTitleBar() {
        mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
        mTitleBar.addBackTitleBtn(this);
        mTitleBar.setTitle("注册",this);
    }

    /*
     * 处理注册成功的消息
     */
    private BaseHandler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 3, sent by UserRegisterLoadingDialog after the user is saved, is
            // handled; any other what value is passed to BaseHandler and otherwise ignored.
            switch (msg.what) {
                case 3:
                    // 跳转到首页
                    Intent intent = new Intent(UserRegisterActivity.this, HomeActivity.class);
                    intent.putExtra("tag", TAG);
                    UIHelperUtil.startAndFinishActivity(UserRegisterActivity.this, intent);
                    UIHelperUtil.showMsg(UserRegisterActivity.this, "注册成功");
                    break;
            }
        }
    };

    /**
     * One listener serves all five clickable views registered in initActivity, dispatching on the
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_iv:
                mPhoneNumberEt.setText("");
                break;
            case R.id.get_code_btn:
                // Only emptiness is checked here; the number's format is left to the server's
                // reply.
                String phoneNumber = mPhoneNumberEt.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    mPhoneNumberEt.setError("请输入手机号码");
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
                    mPhoneNumberEt.startAnimation(shake);
                } else {
                    if (isCheck) {
                        codeCountdown.start();
                    } else {
                        new GetCodeLoadingDialog(this, R.string.loading_data, R.string.loading_fail).execute();
                    }
                }
                break;
            case R.id.pw_clear_iv:
                mUserPasswordEt.setText("");
                break;
            case R.id.registerProtocolTv:
                Intent intent = new Intent(this, UserAgreementActivity.class);
                UIHelperUtil.startActivity(this, intent);
                break;
            case R.id.submit_register_btn:
                // The request starts only when every field passes validateFrom, and the soft
                // keyboard is hidden first so it does not cover the loading dialog.
                boolean isRegister = validateFrom();
                if (isRegister) {
                    UIHelperUtil.hideSoftInput(submitRegisterBtn);
                    new UserRegisterLoadingDialog(this, R.string.loading_data,
                            R.string.loading_fail).execute();
                }
                break;
        }

    }

    /*
     * 表单验证
     */
    private boolean validateFrom() {
        // Checks run in screen order and stop at the first failure, so only one field at a time
        // gets an error and a shake. Fields are trimmed, so input made only of spaces counts as
        // empty. Returns true only when every check passes.
        boolean isValid = false;
        String phoneNumber = mPhoneNumberEt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            mPhoneNumberEt.setError("请输入手机号码");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
            mPhoneNumberEt.startAnimation(shake);
        } else if (TextUtils.isEmpty(mPhoneCodeEt.getText().toString().trim())) {
            mPhoneCodeEt.setError("请输入验证码");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
            mPhoneCodeEt.startAnimation(shake);
        } else if (TextUtils.isEmpty(mUserNameEt.getText().toString().trim())) {
            mUserNameEt.setError("请输入用户账号");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
            mUserNameEt.startAnimation(shake);
        } else if (TextUtils.isEmpty(mUserPasswordEt.getText().toString().trim())) {
            mUserPasswordEt.setError("请输入用户密码");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
            mUserPasswordEt.startAnimation(shake);
        } else if (TextUtils.isEmpty(mConfirmPasswordEt.getText().toString().trim())) {
            mConfirmPasswordEt.setError("请再次输入用户密码");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
            mConfirmPasswordEt.startAnimation(shake);
        } else if (!mUserPasswordEt.getText().toString().trim()
                .equals(mConfirmPasswordEt.getText().toString().trim())) {
            // The two passwords are compared after trimming, so "abc " and "abc" are treated as
            // matching.
            UIHelperUtil.showMsg(this, "两次密码不一！");
        } else if (!mUserAgreementCb.isChecked()) {
            UIHelperUtil.showMsg(this, "您必须同意用户许可条例");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 用户注册
     */
    class UserRegisterLoadingDialog extends LoadingDialog<Object, UserBO> {

        public UserRegisterLoadingDialog(Context context, int loadingMsgResId, int failMsgResId) {
            super(context, loadingMsgResId, failMsgResId);
        }

        protected UserBO doInBackground(Object... params) {
            // Assigned to the dialog's inherited paramMap rather than a local, because
            // doStuffWithResult reads the password and account name back from it after the
            // request.
            paramMap = new HashMap<String, Object>();
            paramMap.put(UserBO.USERTEL, mPhoneNumberEt.getText().toString().trim());
            paramMap.put(UserBO.USERPWD, mUserPasswordEt.getText().toString().trim());
            paramMap.put(UserBO.AUTHCODE, mPhoneCodeEt.getText().toString().trim());
            paramMap.put(UserBO.USERNAME, mUserNameEt.getText().toString().trim());
            // A synchronous call, which is safe here only because doInBackground runs off the UI
            // thread; the raw reply is kept in retJson.
            retJson = MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.DO_USERREGISTER,
                    paramMap);
            // A reply that cannot be parsed yields null, which doStuffWithResult reports as a
            // failed registration.
            UserBO userBo = GsonUtil.getObjectFromGson(retJson, UserBO.class);
            return userBo;
        }

        public void doStuffWithResult(UserBO result) {
            if (result != null) {
                // A resultId above zero counts as success; otherwise the server's resultMsg is
                // shown as is.
                if (result.resultId > 0) {
                    // The saved user gets the password taken from the form field and a userStatus
                    // of 1 before it is written to shared preferences.
                    result.userPwd = mUserPasswordEt.getText().toString().trim();
                    result.userStatus = 1;
                    SharedPreferencesUtils.putUserBo(UserRegisterActivity.this, result, true);
                    // The user is saved before the message is posted, so the screen opened by the
                    // handler can read the stored user.
                    handler.sendEmptyMessage(3);
                    HashMap<String, Object> keyMap = new HashMap<String, Object>();
                    // Only the password and account name are forwarded to doGetSessionKey; the
                    // phone number and the code are not.
                    keyMap.put(UserBO.USERPWD, paramMap.get(UserBO.USERPWD));
                    keyMap.put(UserBO.USERNAME, paramMap.get(UserBO.USERNAME));
                    doGetSessionKey(keyMap);
                } else {
                    UIHelperUtil.showMsg(UserRegisterActivity.this, result.resultMsg);
                }
            } else {
                UIHelperUtil.showMsg(UserRegisterActivity.this, "注册失败，请重新注册！");
            }
        }
    }


    /**
     *  获取验证码
     */
    class GetCodeLoadingDialog extends LoadingDialog<Object, BaseBO> {

        public GetCodeLoadingDialog(Context context, int loadingMsgResId, int failMsgResId) {
            super(context, loadingMsgResId, failMsgResId);
        }

        protected BaseBO doInBackground(Object... params) {
            // A local map that shadows the inherited paramMap, so a code request never overwrites
            // the parameters of a registration request.
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put(UserBO.USERTEL, mPhoneNumberEt.getText().toString().trim());
            // The phone number is sent together with the fixed ISBIND value "1".
            paramMap.put(UserBO.ISBIND, "1");
            retJson = MstoreApplication.httpRequest.syncRequestString(
                    ServerInterEnum.DO_REQUEST_AUTHCODE, paramMap);
            BaseBO baseBo = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
            return baseBo;
        }

        public void doStuffWithResult(BaseBO result) {
            if (result != null) {
                // On success the countdown starts and the button is locked until it finishes; on
                // failure the button stays usable, so the user can retry at once.
                if (result.resultId > 0) {
                    baseBo = result;
                    UIHelperUtil.showMsg(UserRegisterActivity.this, baseBo.resultMsg);
                    isCheck = true;
                    codeCountdown.start();
                } else if (result.resultMsg != null && !result.resultMsg.equals("")) {
                    // A server message that is present and non-empty is shown; otherwise a generic
                    // resend prompt appears.
                    UIHelperUtil.showMsg(UserRegisterActivity.this, result.resultMsg);
                } else {
                    UIHelperUtil.showMsg(UserRegisterActivity.this, "发送失败，请重新获取！");
                }
            }
        }
    }

    /**
     * 定义Timer类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Unlocks the button and clears isCheck, so the next click sends a new code request
            // instead of only restarting the timer.
            getCodeBtn.setClickable(true);
            getCodeBtn.setText("重新验证");
            isCheck = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Locking the button on every tick keeps it unclickable for the whole countdown, even
            // after it was restarted.
            getCodeBtn.setClickable(false);
            // Integer division floors the remaining time, so 59500 ms is shown as "59秒" and the
            // last tick before onFinish can show "0秒".
            getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
