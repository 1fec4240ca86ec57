/*
 * A custom title bar view that inflates its own layout and exposes a left button, a center title
 * area and a right button. Callers pass their Activity to setTitle or one of the add methods,
 * which store it in mActivity for later clicks. The back button and the home right button send
 * their clicks to onClick, which uses that stored activity. So one of those setup methods must run
 * before such a click is handled.
 */
package com.pelredex.yun.common.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredex.yun.R;
import com.pelredex.yun.app.activity.HomeActivity;
import com.pelredex.yun.common.util.UIHelperUtil;

/**
 * 表示自定义标题栏的组件
 */
public class MstoreTitleBar extends RelativeLayout implements View.OnClickListener{
    private LayoutInflater mInflater;
    private RelativeLayout mtitleLayout;
    private Activity mActivity;//记录当前活动，为点击按钮事件准备
    public ImageButton leftTitleLayout;//左边按钮
    public ImageButton rightTitleLayout;//右边按钮
    private LinearLayout centerLayout;//标题栏中间部分
    private ImageView centerTitleIcon;//标题栏中间部分图标
    private TextView centerTitleTv;//标题名称

    public MstoreTitleBar(Context context, AttributeSet attrs){
        super(context, attrs);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent and then added as this view's child. The
        // findViewById calls below search this view's children, so they only find the buttons
        // after addView has run.
        mtitleLayout = (RelativeLayout)mInflater.inflate(R.layout.mstore_titlebar, null);
        addView(mtitleLayout);

        leftTitleLayout = (ImageButton)findViewById(R.id.left_titlebar_layout);
        centerLayout = (LinearLayout) findViewById(R.id.center_titlebar_layout);
        rightTitleLayout = (ImageButton)findViewById(R.id.right_titlebar_layout);
        centerTitleIcon = (ImageView) findViewById(R.id.center_titlebar_icon);
        centerTitleTv = (TextView) findViewById(R.id.center_titlebar_tv);
    }
    public void setTitle(String text, Activity activity){
        mActivity = activity;
        centerTitleTv.setText(text);
        // 当为首页时特殊处理
        if (mActivity.getClass().getSimpleName().equals(HomeActivity.TAG)) {
            centerTitleIcon.setVisibility(VISIBLE);
            centerLayout.setOnClickListener(this);
        }
    }
    /**
     * This works the same as the String overload, but takes a string resource id.
     */
    public void setTitle(int title, Activity activity){
        mActivity = activity;
        centerTitleTv.setText(title);
        // 当为首页时特殊处理
        if (mActivity.getClass().getSimpleName().equals(HomeActivity.TAG)) {
            centerTitleIcon.setVisibility(VISIBLE);
            centerLayout.setOnClickListener(this);
        }
    }
    public void setTitle(int resId, Activity activity, OnClickListener clickListener){
        mActivity = activity;
        centerTitleTv.setText(resId);
        // Unlike the other overloads, this one does no class-name check. A non-null listener alone
        // shows the icon and makes the center clickable.
        if(clickListener != null){
        	centerTitleIcon.setVisibility(VISIBLE);
        	centerLayout.setOnClickListener(clickListener);
        }
    }
    public void addBackTitleBtn(Activity activity){
        mActivity = activity;
        leftTitleLayout.setVisibility(View.VISIBLE);
        // Clicks go to onClick, which finishes mActivity.
        leftTitleLayout.setOnClickListener(this);
    }
    public void addLeftTitleBtn(Activity activity, OnClickListener clickListener, int leftTitleIcon){
        mActivity = activity;
        leftTitleLayout.setVisibility(View.VISIBLE);
        // The icon is applied before the null check, so it shows even without a listener. A null
        // listener leaves any earlier one in place.
        leftTitleLayout.setBackgroundResource(leftTitleIcon);
        if(clickListener != null){
	        leftTitleLayout.setOnClickListener(clickListener);
        }
    }
    public void addRightTitleBtn(Activity activity, OnClickListener clickListener, int rightTitleIcon){
        mActivity = activity;
        rightTitleLayout.setVisibility(View.VISIBLE);
        // Here both the icon and the listener are applied only for a non-null listener. With null,
        // the button shows with its layout background.
        if (clickListener != null) {
	        rightTitleLayout.setBackgroundResource(rightTitleIcon);
	        rightTitleLayout.setOnClickListener(clickListener);
		}
    }
    public void addHomeRightBtn(Activity activity){
        mActivity = activity;
        rightTitleLayout.setVisibility(View.VISIBLE);
        rightTitleLayout.setOnClickListener(this);
    }
    public void removeRightBtn(Activity activity){
        mActivity = activity;
        // INVISIBLE rather than GONE, so the button still takes its space in the layout.
        rightTitleLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v){
        // Dispatches on the clicked view's id. Any other id, including the center layout's, falls
        // to default and does nothing.
        switch (v.getId()){
            case R.id.left_titlebar_layout:
                UIHelperUtil.finishActivity(mActivity);
                UIHelperUtil.hideSoftInput(leftTitleLayout);
                break;
            case R.id.right_titlebar_layout:
                // The right button opens HomeActivity from mActivity and finishes the current
                // screen.
                Intent intent = new Intent(mActivity, HomeActivity.class);
                UIHelperUtil.startAndFinishActivity(mActivity, intent);
                break;
            default:
                break;
        }
    }

    /**
     * These getters expose the child views so callers can restyle them or attach their own
     * listeners.
     */
    public ImageButton getLeftTitleLayout() {
        return leftTitleLayout;
    }

    public ImageButton getRightTitleLayout() {
        return rightTitleLayout;
    }

    public LinearLayout getCenterLayout() {
        return centerLayout;
    }

}
