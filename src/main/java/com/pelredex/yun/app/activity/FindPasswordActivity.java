/*
 * Requests password recovery for an account identified by login name and phone number. The confirm
 * button runs validateForm, which accepts the input only when both trimmed fields are non-empty.
 * When it does, the keyboard is hidden and FindPasswordLoadingDialog sends both values as a
 * DO_FINDBACKPWD request, then parses the reply into a BaseBO. doStuffWithResult shows the
 * server's resultMsg and closes the screen only when resultId is 1 and that message is non-empty.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 
 * <p>
 * Description: 找回密码
 * </p>
 */

public class FindPasswordActivity extends BaseActivity{
    private MstoreTitleBar mTitleBar;
    private EditText mUserTelEt;
    private EditText mUserNameEt;
    private Button  confirmBtn;
    /*
     * (非 Javadoc)
     * <p>Title: initActivity</p>
     * <p>Description: </p>
     * @param savedInstanceState
     * @see com.pelredex.yun.common.base.BaseActivity#initActivity(android.os.Bundle)
     */
    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // The layout must be set before the title bar and field lookups, since they all search it.
        setContentView(R.layout.find_password);
        iniTitleBar();
        mUserNameEt=(EditText) findViewById(R.id.user_name_et);
        mUserTelEt=(EditText) findViewById(R.id.user_tel_et);
        confirmBtn=(Button) findViewById(R.id.confirm_btn);
        // The activity itself is the button's listener, so onClick below dispatches on the view
        // id.
        confirmBtn.setOnClickListener(this);
    }
    
    /**
     * 初始化标题栏
     */
    private void iniTitleBar(){
        mTitleBar=(MstoreTitleBar) findViewById(R.id.titlebar);
        mTitleBar.addBackTitleBtn(this);
        mTitleBar.setTitle("找回密码", this);
    }
    
    /*
     * (非 Javadoc)
     * <p>Title: onClick</p>
     * <p>Description: </p>
     * @param v
     * @see com.pelredex.yun.common.base.BaseActivity#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.confirm_btn:
            if (validateForm()) {
                UIHelperUtil.hideSoftInput(mUserTelEt);
                new FindPasswordLoadingDialog(this, R.string.loading_data, R.string.loading_fail).execute();
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * 找回密码表单验证
     * @return
     */
    private boolean validateForm(){
        // valid starts false and is set true only in the innermost branch, so any empty field
        // makes the method return false.
        boolean valid=false;
        // The login name is checked before the phone number, so when both are empty only the name
        // field gets the error and shake; for example, name "" and phone "" marks just the name,
        // and the phone is flagged on a later tap once the name is filled.
        if(mUserNameEt.getText()!=null&&!mUserNameEt.getText().toString().trim().equals("")){
            if(mUserTelEt.getText()!=null&&!mUserTelEt.getText().toString().trim().equals("")){
                valid=true;
            }else {
                mUserTelEt.setError("请输入手机号码");
                Animation anim=AnimationUtils.loadAnimation(this, R.anim.shake_x);
                mUserTelEt.startAnimation(anim);
            }
        }else {
            mUserNameEt.setError("请输入登录帐号");
            Animation anim=AnimationUtils.loadAnimation(this, R.anim.shake_x);
            mUserNameEt.startAnimation(anim);
        }
        return valid;
    }
    
    
    
    /**
     * 找回密码
     * <p>
     * Description:
     * </p>
     */
    class FindPasswordLoadingDialog extends LoadingDialog<Object, BaseBO> {
        
        public FindPasswordLoadingDialog(Context context, int lodingMSGResId,
                int failMSGResId) {
            super(context, lodingMSGResId, failMSGResId);
        }
        
        /*
         * (非 Javadoc) <p>Title: doInBackground</p> <p>Description: </p>
         * @param params
         * @return
         * @see com.pelredex.yun.common.util.LoadingDialog#doInBackground(java.lang.Object[])
         */
        @Override
        protected BaseBO doInBackground(Object... params) {
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            // The values are read again from the fields at request time and trimmed the same way
            // as in validateForm, so a value that passed validation is sent without surrounding
            // spaces.
            paramMap.put(UserBO.USERNAME,
                mUserNameEt.getText().toString().trim());
            paramMap.put(UserBO.USERTEL,
                mUserTelEt.getText().toString().trim());
            retJson=MstoreApplication.httpRequest
                .syncRequestString(ServerInterEnum.DO_FINDBACKPWD, paramMap);
            BaseBO baseBO= GsonUtil.getObjectFromGson(retJson, BaseBO.class);
            return baseBO;
        }
        
        /*
         * (非 Javadoc) <p>Title: doStuffWithResult</p> <p>Description: </p>
         * @param result
         * @see com.pelredex.yun.common.util.LoadingDialog#doStuffWithResult(java.lang.Object)
         */
        @Override
        public void doStuffWithResult(BaseBO result) {
            // A null result closes nothing and shows no message.
            if(result!=null){
                // On success the server's own message is shown before the screen closes; for
                // example, resultId 1 with a non-empty message shows it and finishes.
                if(result.resultId==1&&!result.resultMsg.equals("")){
                    UIHelperUtil.showMsg(FindPasswordActivity.this, result.resultMsg);
                    UIHelperUtil.finishActivity(FindPasswordActivity.this);
                }else {
                    // Any other result also shows resultMsg but keeps the screen open, so the user
                    // can correct the fields and try again.
                    UIHelperUtil.showMsg(FindPasswordActivity.this, result.resultMsg);
                }
            }
        }
    }
    
    
}
