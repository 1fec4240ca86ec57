/*
 * Shows a rotating banner of ad images with a close button. init inflates the add_view layout into
 * this LinearLayout and keeps its ViewFlipper and close icon. addAdView places each ad in the
 * flipper and starts flipping, getCurrentAdView returns the ad on screen, and clicks on the close
 * icon go to the listener given by setOnCloseButtonClickListener.
 */
package com.pelredex.yun.common.widget.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.pelredex.yun.R;

import java.util.Iterator;
import java.util.List;

public class AdViewComponent extends LinearLayout {

	private ViewFlipper vfAd;

	private ImageView btnCloseAdd;

	public AdViewComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdViewComponent(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.add_view, null);
		vfAd = (ViewFlipper) view.findViewById(R.id.vf_add);
		btnCloseAdd = (ImageView) view.findViewById(R.id.close_iv);
		btnCloseAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCloseButtonClickListener.onCloseButtonClicked();
			}
		});
		addView(view);
	}

	/**
	 * Ads from a later call are appended after the ones already in the flipper, and flipping is
	 * started again.
	 */
	public void addAdView(List<AdView> adViewList) {
		Iterator<AdView> it = adViewList.iterator();
		while (it.hasNext()) {
			// Each AdView must itself be an ImageView, because it is cast and added as a child
			// view.
			ImageView adImage = (ImageView) it.next();
			adImage.setScaleType(ImageView.ScaleType.FIT_XY);
			vfAd.addView(adImage);
		}
		vfAd.setAutoStart(true);
		// The interval is in milliseconds, so each ad stays on screen for three seconds.
		vfAd.setFlipInterval(3000);
		vfAd.startFlipping();
	}

	public AdView getCurrentAdView() {
		// This cast works because addAdView added the AdView objects themselves as the flipper's
		// children.
		return (AdView) vfAd.getCurrentView();
	}

	public void setOnCloseButtonClickListener(
			OnCloseButtonClickListener onCloseButtonClickListener) {
		this.onCloseButtonClickListener = onCloseButtonClickListener;
	}

	private OnCloseButtonClickListener onCloseButtonClickListener;

	public interface OnCloseButtonClickListener {
		void onCloseButtonClicked();
	}
}
