/*
 * Lets the user edit an order's delivery time and note. initActivity prefills the form from the
 * "orderDesc" and "orderReachTime" extras; confirm returns the trimmed note and the picked time as
 * HH:mm with ADD_ORDERDESC_OK, and cancel finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import com.pelredex.yun.R;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

/**
 * 描述: 填写订单的送达时间和备注，结果以 ADD_ORDERDESC_OK 带 "orderDesc"、"orderReachTime"（HH:mm）返回
 */
public class AddReachDescActivity extends BaseActivity {

	private MstoreTitleBar mTitleBar;

	private TimePicker mReachTimeTp;

	private EditText mOrderDescEt;

	private Button confirmBtn;

	private Button cancelBtn;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.add_reach_desc);

		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("送达时间和备注", this);
		mTitleBar.addBackTitleBtn(this);

		mReachTimeTp = (TimePicker) findViewById(R.id.reachtime_tp);
		mOrderDescEt = (EditText) findViewById(R.id.orderdesc_et);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);

		// The 24-hour view makes the picker's hour map directly to the HH part of the saved
		// string.
		mReachTimeTp.setIs24HourView(true);

		String orderDesc = getIntent().getStringExtra("orderDesc");
		String reachTime = getIntent().getStringExtra("orderReachTime");
		if (!TextUtils.isEmpty(orderDesc)) {
			mOrderDescEt.setText(orderDesc);
		}
		// 上次选的时间（HH:mm）
		if (!TextUtils.isEmpty(reachTime) && reachTime.matches("\\d{1,2}:\\d{2}")) {
			String[] hm = reachTime.split(":");
			// Integer.valueOf cannot throw here because the pattern already guaranteed digits on
			// both sides of the colon.
			mReachTimeTp.setCurrentHour(Integer.valueOf(hm[0]));
			mReachTimeTp.setCurrentMinute(Integer.valueOf(hm[1]));
		}

		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			// The keyboard is hidden before finishing so it does not stay on screen over the
			// calling activity.
			UIHelperUtil.hideSoftInput(confirmBtn);
			Intent data = new Intent();
			data.putExtra("orderDesc", mOrderDescEt.getText().toString().trim());
			// %02d pads both parts, e.g. hour 9 and minute 5 give "09:05", which the prefill
			// pattern accepts when the screen is opened again.
			data.putExtra("orderReachTime", String.format("%02d:%02d", mReachTimeTp.getCurrentHour(),
					mReachTimeTp.getCurrentMinute()));
			setResult(ConstantBO.ADD_ORDERDESC_OK, data);
			UIHelperUtil.finishActivity(this);
			break;
		case R.id.cancel_btn:
			UIHelperUtil.finishActivity(this);
			break;
		default:
			break;
		}
	}
}
