package com.pelredex.yun.common.widget.mapview;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.pelredex.yun.R;
import com.pelredex.yun.app.activity.StoreDetailHasDiscount;
import com.pelredex.yun.app.activity.StoreDetailHasProductActivity;
import com.pelredex.yun.app.activity.StoreDetailOnlyInfoActivity;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.common.base.BaseBMapActivity;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of map markers; storeList is meant to run parallel to overlayItemList so a marker index
 * picks its store.
 */
public class BaiduItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();
	private BaseBMapActivity context;
	private List<StoreBO> storeList = new ArrayList<StoreBO>();

	public BaiduItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	/**
	 * Use this constructor when taps must open the pop view; without a context taps show no pop
	 * view.
	 */
	public BaiduItemizedOverlay(Drawable defaultMarker, BaseBMapActivity context) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItemList.get(i);
	}

	@Override
	public int size() {
		return overlayItemList.size();
	}

	public void addOverlay(OverlayItem overlay) {
		overlayItemList.add(overlay);
		// populate() must follow every change to the list so the base class rebuilds its items
		// through createItem and size.
		populate();
	}

	/**
	 * Removes the marker and its store, so the two lists stay in step, and rebuilds the items.
	 */
	public void removeOverlay(int location) {
		overlayItemList.remove(location);
		if (location < storeList.size()) {
			storeList.remove(location);
		}
		populate();
	}

	/**
	 * A null store is stored too, so every marker index keeps its store; a tap on such a marker
	 * shows no pop view.
	 */
	public void addOverlayAndStore(OverlayItem overlay, StoreBO storeBo) {
		overlayItemList.add(overlay);
		storeList.add(storeBo);
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		Projection projection = mapView.getProjection();
		// Walks items from last to first; the projection result and the paint are not used for
		// drawing here.
		for (int index = size() - 1; index >= 0; index--) { // 遍历GeoList
			OverlayItem overLayItem = getItem(index); // 得到给定索引的item
			// 把经纬度变换到相对于MapView左上角的屏幕像素坐标
			projection.toPixels(overLayItem.getPoint(), null);
			Paint paintText = new Paint();
			paintText.setColor(Color.RED);
			paintText.setTextSize(13);
		}
	}

	@Override
	protected boolean onTap(final int index) {

		// The index picks from both lists; markers added without a store (addOverlay) have no entry in
		// storeList.
		setFocus(overlayItemList.get(index));
		if (context != null && index < storeList.size() && storeList.get(index) != null) {
			MapView.LayoutParams geoLP = (MapView.LayoutParams) context.popView
					.getLayoutParams();
			// Anchors the pop view at the tapped marker's geographic position.
			geoLP.point = overlayItemList.get(index).getPoint();
			context.popView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StoreBO storeBo = storeList.get(index);
					Intent intent = new Intent();
					if (storeBo != null) {
						// Picks the detail screen from the two flags; an isHadGood value other
						// than 0 or 1 leaves the intent without a target class.
						if (storeBo.isHadGood == 0 && storeBo.isHadDiscount > 0) {
							intent.setClass(context,
									StoreDetailHasDiscount.class);
						} else if (storeBo.isHadGood == 0
								&& storeBo.isHadDiscount == 0) {
							intent.setClass(context,
									StoreDetailOnlyInfoActivity.class);
						} else if (storeBo.isHadGood == 1) {
							intent.setClass(context,
									StoreDetailHasProductActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable(StoreBO.TAG, storeBo);
						intent.putExtras(bundle);
						UIHelperUtil.startActivity(context, intent);
					}
				}
			});
			context.popView.setVisibility(View.VISIBLE);
			TextView textView = (TextView) context
					.findViewById(R.id.overlaypop_tv);
			textView.setText(storeList.get(index).storeName);
		}

		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// A tap that hits no marker hides the pop view (if there is one); either way the tap is
		// reported as consumed.
		if (super.onTap(pt, mapView)) {
		} else if (context != null) {
			context.popView.setVisibility(View.GONE);
		}
		return true;
	}
}
