/*
 * AsyncTask wrapper that shows a cancelable progress dialog while the background work runs.
 * onPreExecute creates and shows the dialog on the main thread. If the user cancels the dialog,
 * the task is cancelled, and onCancelled closes the dialog with a failure message instead of
 * onPostExecute passing the result to doStuffWithResult.
 */
package com.pelredex.yun.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * 带进度框的后台任务：doInBackground运行时显示加载提示，结束后关闭提示并把结果（可能为null）交给
 * doStuffWithResult。用户取消进度框时任务被取消，并提示失败信息。
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, Void, Result> {
	protected Context context;
	private final int loadingMsgResId;
	private final int failMsgResId;
	private ProgressDialog progressDialog;

	public LoadingDialog(Context context, int loadingMsgResId, int failMsgResId) {
		this.context = context;
		this.loadingMsgResId = loadingMsgResId;
		this.failMsgResId = failMsgResId;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(loadingMsgResId));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(true) also interrupts the worker thread if it is already running.
				cancel(true);
			}
		});
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Result result) {
		dismiss();
		doStuffWithResult(result);
	}

	@Override
	protected void onCancelled() {
		dismiss();
		UIHelperUtil.showMsg(context, context.getString(failMsgResId));
	}

	private void dismiss() {
		// The dialog may already be closed, or may never have been created, when this runs.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 处理后台任务的结果，在主线程运行 */
	public abstract void doStuffWithResult(Result result);
}
