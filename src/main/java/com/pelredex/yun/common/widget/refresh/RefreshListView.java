/*
 * Adds a pull-to-refresh text header to a ListView, driven by onTouchEvent. startY remembers where
 * a drag began at the top of the list. Moving the finger reveals the header by shrinking its
 * negative top padding. Releasing past the distance sets refreshing and calls the listener once;
 * further pulls are ignored until onRefreshComplete clears the flag.
 */
package com.pelredex.yun.common.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表。第0行是刷新提示头，所以数据行的位置从1开始。在顶部下拉超过一定距离后松开即
 * 调用IOnRefreshListener.OnRefresh，数据加载完后调用onRefreshComplete收起提示头。
 */
public class RefreshListView extends ListView {
	/** 下拉超过该距离（像素）松开时刷新 */
	private static final int REFRESH_DISTANCE = 80;
	private TextView headerTv;
	private int headerHeight;
	private IOnRefreshListener refreshListener;
	/**
	 * -1 means no drag from the top is being tracked.
	 */
	private float startY = -1;
	private boolean refreshing;

	public interface IOnRefreshListener {
		void OnRefresh();
	}

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerTv = new TextView(context);
		headerTv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headerTv.setGravity(Gravity.CENTER);
		headerTv.setText("下拉刷新");
		headerTv.measure(0, 0);
		// The header's natural height, used to hide it fully with an equal negative top padding.
		headerHeight = headerTv.getMeasuredHeight();
		// The header is not selectable, and it takes list position 0.
		addHeaderView(headerTv, null, false);
		resetHeader();
	}

	public void setOnRefreshListener(IOnRefreshListener listener) {
		refreshListener = listener;
	}

	/** 刷新完成，收起提示头 */
	public void onRefreshComplete() {
		refreshing = false;
		resetHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that started lower begins tracking once the list reaches its top.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && !refreshing) {
				// Half the finger travel: 200 px down gives 100, which is past 80, so the text
				// reads 松开刷新.
				int pull = (int) (ev.getY() - startY) / 2;
				if (pull > 0) {
					headerTv.setPadding(0, pull - headerHeight, 0, 0);
					headerTv.setText(pull > REFRESH_DISTANCE ? "松开刷新" : "下拉刷新");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The release is judged on the same halved distance; a short or untracked release just
			// hides the header again.
			if (startY >= 0 && !refreshing && (ev.getY() - startY) / 2 > REFRESH_DISTANCE) {
				refreshing = true;
				headerTv.setPadding(0, 0, 0, 0);
				headerTv.setText("正在刷新...");
				if (refreshListener != null) {
					refreshListener.OnRefresh();
				}
			} else if (!refreshing) {
				resetHeader();
			}
			startY = -1;
			break;
		}
		// The list still scrolls and handles the touch normally.
		return super.onTouchEvent(ev);
	}

	private void resetHeader() {
		headerTv.setText("下拉刷新");
		// 收起：整个提示头移到列表顶部之外
		headerTv.setPadding(0, -headerHeight, 0, 0);
	}
}
