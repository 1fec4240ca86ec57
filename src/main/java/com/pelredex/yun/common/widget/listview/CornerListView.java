/*
 * A plain ListView subclass: both constructors pass straight to ListView, adding no drawing,
 * measuring or touch behaviour of its own.
 */
package com.pelredex.yun.common.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 圆角列表：嵌在滚动布局中，高度由UIHelperUtil.setListViewHeightBasedOnChildren按行数设置。
 */
public class CornerListView extends ListView {

	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
