/*
 * Guide that pages through three full-screen images and closes when the user taps the start
 * button. GUIDE_PAGES sets both the adapter's page count and the last-page test in the page-change
 * listener. Adding a drawable there therefore adds a page and moves the button to the new last
 * page.
 */
package com.pelredex.yun.app.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelredex.yun.R;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.UIHelperUtil;

/**
 * <p>
 * Description:用户指南，左右滑动翻页，最后一页点击“开始使用”离开
 * </p>
 */
public class ViewPagerGuideActivity extends BaseActivity {
	private static final int[] GUIDE_PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private ViewPager guideVp;
	private Button startBtn;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.viewpager_guide);
		guideVp = (ViewPager) findViewById(R.id.guide_vp);
		startBtn = (Button) findViewById(R.id.guide_start_btn);
		startBtn.setOnClickListener(this);
		guideVp.setAdapter(new GuidePagerAdapter());
		guideVp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The button keeps the visibility the layout gives it until the first page change;
				// after that it shows only on the last index, e.g. position 2 of 3.
				startBtn.setVisibility(position == GUIDE_PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_start_btn:
			UIHelperUtil.finishActivity(this);
			break;
		default:
			break;
		}
	}

	class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return GUIDE_PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = new ImageView(ViewPagerGuideActivity.this);
			// FIT_XY stretches the image to fill the page and ignores its aspect ratio.
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(GUIDE_PAGES[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
