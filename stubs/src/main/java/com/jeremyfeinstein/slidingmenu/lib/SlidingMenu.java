// Stand-in for the SlidingMenu widget library: a FrameLayout holding the menu ("behind") view and the
// content ("above") view; an open menu shows beside the content, which is pushed aside. No swiping.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View menu;
	private View content;
	private int mode = LEFT;
	private int behindOffset;
	private boolean menuShowing;

	/** Would draw the menu while it opens; accepted, not used (the menu opens at once). */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		addView(view, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		update();
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		update();
	}

	/** LEFT or RIGHT: the side the menu opens on. */
	public void setMode(int mode) {
		// Any value but RIGHT puts the menu on the left here; the library also takes LEFT_RIGHT
		// and throws IllegalStateException for any other value.
		this.mode = mode;
		update();
	}

	/** How much of the content stays in sight while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		update();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		update();
	}

	public void showContent() {
		menuShowing = false;
		update();
	}

	public void toggle() {
		menuShowing = !menuShowing;
		update();
	}

	// Looks and gestures only: shadow, parallax, transformer and swipe area are accepted and unused.
	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	private void update() {
		if (menu != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menu.getLayoutParams();
			lp.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
			lp.leftMargin = mode == RIGHT ? behindOffset : 0;
			lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
			menu.setLayoutParams(lp);
			menu.setVisibility(menuShowing ? VISIBLE : GONE);
		}
		if (content != null) {
			int shift = menuShowing ? getWidth() - behindOffset : 0;
			content.setTranslationX(mode == RIGHT ? -shift : shift);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	/** While the menu shows, a tap on the content left in sight closes the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && content != null && ev.getX() >= content.getLeft() + content.getTranslationX()
				&& ev.getX() < content.getRight() + content.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && menuShowing) {
			showContent();
		}
		return true;
	}
}
