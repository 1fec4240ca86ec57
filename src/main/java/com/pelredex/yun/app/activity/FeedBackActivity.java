/*
 * Collects free-text feedback and submits it to the server. The title bar's right button checks
 * that the trimmed text is not empty; if it is, the field gets an error hint and a shake, and
 * otherwise the keyboard is hidden and FeedBackLoadingDialog runs. That dialog sends the trimmed
 * text under BaseBO.DESC as a DO_FEEDBACK request and parses the reply into a BaseBO. It hands
 * that to doStuffWithResult, which closes the screen on success and asks for a resubmission
 * otherwise.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.HashMap;

/**
 * 
 * <p>
 * Description:意见反馈
 * </p>
 */
public class FeedBackActivity extends BaseActivity{
    private MstoreTitleBar mTitleBar;
    private EditText      mFeedBackEt;
    private View          rightTitleLayout;
    
    /*
     * (非 Javadoc)
     * <p>Title: initActivity</p>
     * <p>Description: </p>
     * @param savedInstanceState
     * @see com.pelredex.yun.common.base.BaseActivity#initActivity(android.os.Bundle)
     */
    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // The layout must be set first, because iniTitleBar and the EditText lookup both find
        // their views in it.
        setContentView(R.layout.feed_back);
        iniTitleBar();
        mFeedBackEt = (EditText) findViewById(R.id.feed_back_et);
    }
    
    /**
     * 初始化标题栏
     */
    private void iniTitleBar(){
        mTitleBar = (MstoreTitleBar)findViewById(R.id.titlebar);
        mTitleBar.addBackTitleBtn(this);
        mTitleBar.setTitle("意见反馈", this);
        // The listener reads mFeedBackEt only when clicked, so it can use the field even though
        // initActivity assigns it after this method returns.
        mTitleBar.addRightTitleBtn(this, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty because the text is trimmed before the
                // check; for example, "   " shows the error and sends no request.
                if(TextUtils.isEmpty(mFeedBackEt.getText().toString().trim())){
                    mFeedBackEt.setError("请输反馈内容...");
                    Animation anim=AnimationUtils.loadAnimation(FeedBackActivity.this, R.anim.shake_x);
                    mFeedBackEt.startAnimation(anim);
                }else{
                    UIHelperUtil.hideSoftInput(mFeedBackEt);
                    new FeedBackLoadingDialog(FeedBackActivity.this, R.string.loading_data, R.string.loading_fail).execute();
                }
            }
        }, R.drawable.mtitle_feedback);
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
        // Every id falls to default, so a click routed to this method does nothing in this class.
        switch (v.getId()) {
        
        default:
            break;
        }
    }
    
    /**
     * 提交反馈信息加载框
     * <p>
     * Description:
     * </p>
     */
    class FeedBackLoadingDialog extends LoadingDialog<Object, BaseBO>{
        public FeedBackLoadingDialog(Context context, int lodingMSGResId,
                int failMSGResId) {
            super(context, lodingMSGResId, failMSGResId);
        }

        /*
         * (非 Javadoc)
         * <p>Title: doInBackground</p>
         * <p>Description: </p>
         * @param params
         * @return
         * @see com.pelredex.yun.common.util.LoadingDialog#doInBackground(java.lang.Object[])
         */
        @Override
        protected BaseBO doInBackground(Object... params) {
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            // The text is read from the field again here rather than passed in through params, so
            // the request carries whatever the field holds when this runs, trimmed.
            paramMap.put(BaseBO.DESC,
                mFeedBackEt.getText().toString().trim());
            retJson = MstoreApplication.httpRequest
                .syncRequestString(ServerInterEnum.DO_FEEDBACK, paramMap);
            BaseBO baseBO = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
            return baseBO;
        }

        /*
         * (非 Javadoc)
         * <p>Title: doStuffWithResult</p>
         * <p>Description: </p>
         * @param result
         * @see com.pelredex.yun.common.util.LoadingDialog#doStuffWithResult(java.lang.Object)
         */
        @Override
        public void doStuffWithResult(BaseBO result) {
            // A null result leaves the screen open and shows no message from this method.
            if(result!=null){
                // Success needs both resultId 1 and a non-empty resultMsg; resultId 1 with
                // resultMsg "" goes to the else branch and asks for resubmission.
                if(result.resultId==1&&!result.resultMsg.equals("")){
                    UIHelperUtil.showMsg(FeedBackActivity.this, "感谢您提交的宝贵意见！");
                    UIHelperUtil.finishActivity(FeedBackActivity.this);
                }else {
                    UIHelperUtil.showMsg(FeedBackActivity.this,"请重新提交反馈信息");
                }
            }
        }
        
    }
}
