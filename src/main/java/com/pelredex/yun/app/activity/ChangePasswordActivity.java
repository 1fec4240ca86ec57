/*
 * Lets the user held in MstoreApplication.userBo change their password. The confirm button runs
 * the form validation, hides the soft keyboard and executes a loading-dialog task. The task sends
 * the user name, old password and new password to the server and parses the JSON reply into a
 * BaseBO. On success the screen shows a message and closes itself; otherwise the server's message
 * is shown.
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

public class ChangePasswordActivity extends BaseActivity {
	private MstoreTitleBar mTitleBar;
	private EditText mOldPasswordEt, mNewPasswordEt, mConfirmPasswordEt;
	private Button confirmBtn;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.change_password);
		iniTitleBar();
		mOldPasswordEt = (EditText) findViewById(R.id.old_password_et);
		mNewPasswordEt = (EditText) findViewById(R.id.new_password_et);
		mConfirmPasswordEt = (EditText) findViewById(R.id.confirm_password_et);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(this);
	}

	private void iniTitleBar() {
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("修改密码", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.confirm_btn:
			// The request starts only if validation passes; on failure validateForm has already
			// marked the offending field.
			if (validateForm()) {
				UIHelperUtil.hideSoftInput(confirmBtn);
				new ChangePassworlLoadingDialog(ChangePasswordActivity.this,
						R.string.loading_data, R.string.loading_fail).execute();
			}
			break;

		}
	}

	/**
	 * 验证修改密码表单填写情况，未填写或两次新密码不一致时提示用户
	 * 
	 * @return 表单是否有效
	 */
	private boolean validateForm() {
		// Fields are checked in order (old, new, confirm). The first one that is blank after
		// trimming gets an error and a shake animation, and later checks are skipped. Only three
		// non-blank fields with equal new and confirm values give true. Example: new "abc" and
		// confirm "abd" clears both and returns false.
		boolean valid = false;
		if (mOldPasswordEt.getText() != null
				&& !mOldPasswordEt.getText().toString().trim().equals("")) {
			if (mNewPasswordEt.getText() != null
					&& !mNewPasswordEt.getText().toString().trim().equals("")) {
				if (mConfirmPasswordEt.getText() != null
						&& !mConfirmPasswordEt.getText().toString().trim()
								.equals("")) {
					if (!mNewPasswordEt.getText().toString().trim()
							.equals(mConfirmPasswordEt.getText().toString()
									.trim())) {

						// Both new-password fields are cleared so the user types them again as a
						// pair.
						mNewPasswordEt.setText("");
						mConfirmPasswordEt.setText("");
						mNewPasswordEt.setError("两次输入的密码不一致，请重新输入");
						UIHelperUtil.showMsg(ChangePasswordActivity.this,
								"两次输入的密码不一致，请重新输入");
					} else
						valid = true;
				} else {
					mConfirmPasswordEt
							.setError(getString(R.string.please_wirte_newpwd_again));
					Animation anim = AnimationUtils.loadAnimation(
							ChangePasswordActivity.this, R.anim.shake_x);
					mConfirmPasswordEt.startAnimation(anim);

				}
			} else {
				mNewPasswordEt
						.setError(getString(R.string.please_wirte_newpwd));
				Animation anim = AnimationUtils.loadAnimation(
						ChangePasswordActivity.this, R.anim.shake_x);
				mNewPasswordEt.startAnimation(anim);

			}
		} else {
			mOldPasswordEt.setError(getString(R.string.please_wirte_oldpwd));
			Animation anim = AnimationUtils.loadAnimation(
					ChangePasswordActivity.this, R.anim.shake_x);
			mOldPasswordEt.startAnimation(anim);

		}

		return valid;
	}

	/**
	 * The request is built in doInBackground, and the parsed reply is handed to doStuffWithResult.
	 */
	class ChangePassworlLoadingDialog extends
			LoadingDialog<Object, BaseBO> {
		public ChangePassworlLoadingDialog(Context context, int loadingMsgResId,
				int failMsgResId) {
			super(context, loadingMsgResId, failMsgResId);
		}
		@Override
		protected BaseBO doInBackground(Object... params) {
			// Values are trimmed exactly as in validation, so surrounding spaces are never sent.
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(UserBO.USERNAME, MstoreApplication.userBo.userName);
			paramMap.put(UserBO.OLDPWD, mOldPasswordEt.getText().toString().trim());
			paramMap.put(UserBO.USERPWD, mNewPasswordEt.getText().toString()
					.trim());
			// retJson holds the raw reply string, which GsonUtil maps onto BaseBO.
			retJson = MstoreApplication.httpRequest.syncRequestString(
					ServerInterEnum.DO_UPDATEPWD, paramMap);
			BaseBO baseBo=GsonUtil.getObjectFromGson(retJson, BaseBO.class);
			return baseBo;
		}

		@Override
		public void doStuffWithResult(BaseBO baseBo) {
			// Success needs resultId 1 and a non-empty resultMsg. A null reply shows nothing here.
			if (baseBo != null) {
				if (baseBo.resultId == 1 && !baseBo.resultMsg.equals("")) {
					UIHelperUtil.showMsg(ChangePasswordActivity.this, "密码修改成功");
					UIHelperUtil.finishActivity(ChangePasswordActivity.this);

				} else
					UIHelperUtil.showMsg(ChangePasswordActivity.this,
							baseBo.resultMsg);
			}

		}

	}

}
