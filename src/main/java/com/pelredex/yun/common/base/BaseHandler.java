package com.pelredex.yun.common.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler的基类。子类重写handleMessage，未处理的消息在此忽略。
 * The context may be null (fragment field initialisers pass getActivity() before attach).
 */
public class BaseHandler extends Handler {
	protected WeakReference<Context> mContext;

	public BaseHandler(Context context) {
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread
		// creates the handler.
		super(Looper.getMainLooper());
		// get() returns null if a null context was passed or once the context has been collected.
		mContext = new WeakReference<Context>(context);
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
