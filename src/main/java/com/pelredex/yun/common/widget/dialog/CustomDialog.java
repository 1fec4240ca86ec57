/*
 * A themed dialog without a title bar, built from the custom_dialog layout, with an optional
 * title, content text, a barcode input and confirm and cancel buttons. The constructor only stores
 * the texts and listeners. onCreate inflates the layout, looks up the views and calls initDialog,
 * which applies each value only when it is non-empty or non-null, so the layout's defaults stay
 * otherwise. The views exist only after onCreate, so getBarcode and the public button and layout
 * fields can be used only once the dialog has been created.
 */
package com.pelredex.yun.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredex.yun.R;

public class CustomDialog extends Dialog {
	/** 关闭时结束当前线程的消息循环：给在工作线程上显示的对话框用，线程随之结束 */
	public static final DialogInterface.OnDismissListener QUIT_LOOPER = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Quits the looper of the thread running this callback, so Looper.loop() on that
			// thread returns and the code after it can go on.
			Looper.myLooper().quit();
		}
	};

	private Context mContext;
	private String mTitleTxt;
	private String mContentTxt;
	private String mConfirmTxt;
	private String mCancelTxt;

	private android.view.View.OnClickListener mConfirmListener;
	private android.view.View.OnClickListener mCancelListener;

	/**
	 * Only tested for emptiness: a non-empty value shows the input field but its text is never
	 * placed into it.
	 */
	private String mBarcodeEt;

	private TextView mDialogTitleTv;
	private TextView mDialogContentTv;
	private TextView mDialogBarcodeEt;
	
	/**
	 * These public references stay null until onCreate runs.
	 */
	public Button ConfirmBtn;
	public Button CancelBtn;
	
	public LinearLayout submitBtnLayout;
	public LinearLayout submitPregrossLayout;

	public CustomDialog(Context context, int theme, String titleTxt,
			String contentTxt, String barcodeEt, String confirmTxt,
			String cancelTxt,
			android.view.View.OnClickListener confirmListener,
			android.view.View.OnClickListener cancelListener) {
		super(context, theme);
		// requestWindowFeature must come before setContentView, which only happens later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		mTitleTxt = titleTxt;
		mContentTxt = contentTxt;
		mConfirmTxt = confirmTxt;
		mCancelTxt = cancelTxt;
		mConfirmListener = confirmListener;
		mCancelListener = cancelListener;
		mBarcodeEt = barcodeEt;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		mDialogTitleTv = (TextView) findViewById(R.id.dialog_title_tv);
		mDialogContentTv=(TextView)findViewById(R.id.dialog_content_tv);
		mDialogBarcodeEt = (TextView) findViewById(R.id.dialog_barcode_et);
		ConfirmBtn =(Button)findViewById(R.id.confirm_btn);
		CancelBtn = (Button)findViewById(R.id.cancel_btn);
		submitBtnLayout=(LinearLayout)findViewById(R.id.submit_btn_layout);
		submitPregrossLayout=(LinearLayout)findViewById(R.id.submit_loading_layout);
		// Must follow the lookups, since initDialog dereferences the views.
		initDialog();
	}

	/**
	 *
	 * 根据传入的参数设置对话框的文字和点击事件
	 * 
	 */
	private void initDialog() {
		if (!TextUtils.isEmpty(mTitleTxt)) {
			mDialogTitleTv.setText(mTitleTxt);
		}
		if (!TextUtils.isEmpty(mContentTxt)) {
			// The content view is shown only when there is text, so otherwise the layout's own
			// visibility applies.
			mDialogContentTv.setVisibility(View.VISIBLE);
			mDialogContentTv.setText(mContentTxt);
		}
		if (!TextUtils.isEmpty(mTitleTxt)) {
			mDialogTitleTv.setText(mTitleTxt);
		}
		if (!TextUtils.isEmpty(mConfirmTxt)) {
			ConfirmBtn.setText(mConfirmTxt);
		}
		if (!TextUtils.isEmpty(mCancelTxt)) {
			CancelBtn.setText(mCancelTxt);
		}
		if (!TextUtils.isEmpty(mBarcodeEt)) {
			mDialogBarcodeEt.setVisibility(View.VISIBLE);
		}
		// A null listener leaves its button without a click action; nothing here dismisses the
		// dialog on a click, so the listeners have to do it.
		if (mConfirmListener != null) {
			ConfirmBtn.setOnClickListener(mConfirmListener);
		}
		if (mCancelListener != null) {
			CancelBtn.setOnClickListener(mCancelListener);
		}
	}

	/**
	 * 获取输入的条形码
	 * 
	 * @param context
	 */
	public String getBarcode(Context context) {
		// The text is trimmed, so an input of " 123 " yields "123".
		return mDialogBarcodeEt.getText().toString().trim();
	}

}
