/*
 * Builds a short toast near the top of the screen that shows a fixed refreshed-data message in a
 * semi-transparent dark box; it is created through this makeText rather than Toast's own factory.
 */
package com.pelredex.yun.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 下拉刷新得到新数据时的提示。
 */
public class NewDataToast extends Toast {

	public NewDataToast(Context context) {
		super(context);
	}

	public static NewDataToast makeText(Context context) {
		NewDataToast toast = new NewDataToast(context);
		TextView textView = new TextView(context);
		textView.setText("已为您更新到最新数据");
		// Colours are ARGB, and 0xCC gives about 80 percent opacity.
		textView.setBackgroundColor(0xCC333333);
		textView.setTextColor(0xFFFFFFFF);
		textView.setPadding(24, 12, 24, 12);
		toast.setView(textView);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 120);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}
