/*
 * Shows a full-window guide overlay. The int passed in is used both as the dialog theme and, in
 * onCreate, as the background resource of the guide_dialog layout, and a tap on that layout runs
 * the caller's listener.
 */
package com.pelredex.yun.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.pelredex.yun.R;

public class GuideDialog extends Dialog {
	private Context mContext;
	private View.OnClickListener cancelListener;
	private int mBackground;
	private LinearLayout mGuideLayout;
	public GuideDialog(Context context,int background, View.OnClickListener cancelListener) {
		super(context,background);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		mBackground=background;
		this.cancelListener=cancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_dialog);
		mGuideLayout=(LinearLayout)findViewById(R.id.guide_dialog_layout);
		initDialog();
	}
	/**
	 *
	 * 设置引导背景，点击后执行传入的事件
	 * 
	 */
	private void initDialog() { 
		mGuideLayout.setBackgroundResource(mBackground);
		// The dialog does not dismiss itself on a tap, and a null listener leaves the layout
		// without a click action.
		mGuideLayout.setOnClickListener(cancelListener);
	}

}
