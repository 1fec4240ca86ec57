/*
 * Shows one product passed in through the intent and lets the user add it to the shopping cart.
 * Each tap on the buy button raises or creates the product's order detail and writes it through
 * the database helper. On success it flies a small copy of the product image from the photo to the
 * cart badge, and the badge count is refreshed when that flight ends. onStart reloads the cart
 * total and this product's saved order detail from the database, so the screen catches up with
 * changes made on other screens.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderDetailBO;
import com.pelredex.yun.app.model.ProductBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.io.Serializable;

public class FoodDetailActivity extends BaseActivity {
	private MstoreTitleBar mtitleBar;

	// 购物车布局
	private RelativeLayout shopingCartLayout;

	// 购物车商品件数
	private TextView shopingCartProductNum;

	// 商品名称TextView
	private TextView producNameTextView;

	// 商品图片ImageView
	private ImageView productImageView;

	// 商品价格TextView
	private TextView productPriceTextView;

	// 商品描述TextView
	private TextView productDescTextView;

	// 购买Button
	private Button buyButton;

	// 购物车数量初始化，主要用于动画
	private int shopingNum;

	// 商品信息
	private ProductBO productBO;

	// 订单信息
	private OrderBO orderBO;

	// 动画
	private ViewGroup anim_mask_layout;// 动画层

	private View animImageView;// 小球ImageView

	/**
	 * Buy-button handler. A detail with a positive id counts as already in the cart and its
	 * buycount goes up by one; otherwise a fresh detail starts at 1. Either way the product's
	 * fields and the current order are copied onto it before the database update.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (productBO.orderDetail != null && productBO.orderDetail.id > 0) {
				productBO.orderDetail.buycount++;
			} else {
				productBO.orderDetail = new OrderDetailBO();
				productBO.orderDetail.buycount = 1;
			}
			// The detail is keyed by the product id, which is copied here on every tap together
			// with the display fields.
			productBO.orderDetail.id = productBO.id;
			productBO.orderDetail.name = productBO.name;
			productBO.orderDetail.productPhoto = productBO.photo;
			productBO.orderDetail.standard = productBO.standard;
			productBO.orderDetail.unit = productBO.unit;
			productBO.orderDetail.price = productBO.price;
			productBO.orderDetail.orderBo = orderBO;

			// A null return means the write did not take place; then the cart count is left alone
			// and no animation runs.
			OrderDetailBO retDetail = OrderDetailBO.doUpdateOrderDetail(productBO.orderDetail, true, MstoreApplication.dbHelper);
			if (retDetail != null) {
				shopingNum++;
				// shopingNum is raised before the flight starts so that onAnimationEnd shows the
				// new total.
				setAnim(productImageView, productBO.photo);
				productBO.orderDetail = retDetail;
			}
		}
	};

	/**
	 * Length in milliseconds shared by the scale part and the move part of the flight, so both run
	 * together.
	 */
	private int animationDuration = 600;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.food_detail_layout);
		// Either extra may be missing, leaving productBO or orderBO null; initWidget then skips
		// filling the views and the buy button gets no listener.
		Serializable productSer = getIntent().getSerializableExtra(ProductBO.TAG);
		Serializable orderSer = getIntent().getSerializableExtra(OrderBO.TAG);
		if (productSer != null) {
			productBO = (ProductBO) productSer;
		}
		if (orderSer != null) {
			orderBO = (OrderBO) orderSer;
		}
		
		initTitleBar();
		initWidget();
		
		// The overlay is attached to the window's decor view after the content is set, so it lies
		// above the layout and the flying image can cross any part of the window.
		anim_mask_layout = createAnimLayout();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloaded on every start so the badge reflects purchases made elsewhere, such as on the
		// cart screen.
		shopingNum = OrderBO.GetTotalOrderProductNum(MstoreApplication.dbHelper);
		setShoppingNum(shopingNum);
		if (productBO != null) {
			// Replaces the in-memory detail with the stored one for this product, so the next tap
			// raises what is saved.
			productBO.orderDetail = OrderDetailBO.getOrderDetailBO(productBO.id, MstoreApplication.dbHelper);
			OrderBO.doOperateOrder(orderBO, MstoreApplication.dbHelper);
		}

	}

	/**
	 * The number is always written, but the badge is hidden for zero or less: 0 gives GONE, 3
	 * shows "3".
	 */
	private void setShoppingNum(int num) {
		shopingCartProductNum.setText("" + num);
		if (num > 0) {
			shopingCartProductNum.setVisibility(View.VISIBLE);
		} else {
			shopingCartProductNum.setVisibility(View.GONE);
		}
	}

	private void initWidget() {
		shopingCartLayout = (RelativeLayout) this.findViewById(R.id.shoping_cart_layout);
		shopingCartProductNum = (TextView) this.findViewById(R.id.shoping_cart_product_num);
		animImageView = (ImageView) this.findViewById(R.id.anim_imageview);
		producNameTextView = (TextView) this.findViewById(R.id.product_name_tv);
		productImageView = (ImageView) this.findViewById(R.id.product_photo);
		productPriceTextView = (TextView) this.findViewById(R.id.product_price_tv);
		productDescTextView = (TextView) this.findViewById(R.id.product_desc);
		buyButton = (Button) this.findViewById(R.id.buy_it);

		// Only the cart layout is wired to this activity's onClick; the buy button uses the
		// separate onClickListener field.
		shopingCartLayout.setOnClickListener(this);
		if (productBO != null) {
			producNameTextView.setText(productBO.name);
			if (!TextUtils.isEmpty(productBO.photo)) {
				MstoreApplication.imageLoader.displayImage(productBO.photo, productImageView);
			}
			productPriceTextView.setText("￥" + productBO.price);
			productDescTextView.setText(productBO.desc);
			buyButton.setOnClickListener(onClickListener);
		}
	}

	private void initTitleBar() {
		mtitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mtitleBar.setTitle("查看详情", this);
		mtitleBar.addBackTitleBtn(this);
	}

	@Override
	public void onClick(View v) {
		// Any id other than the cart layout falls through without action here.
		switch (v.getId()) {
		case R.id.shoping_cart_layout:
			Intent intent = new Intent(FoodDetailActivity.this, ShopingCartActivity.class);
			UIHelperUtil.startActivity(this, intent);
			break;
		}
	}

	/**
	 * 创建动画层
	 * 
	 * @return
	 */
	private ViewGroup createAnimLayout() {
		// A transparent, full-size LinearLayout is added to the decor view once and kept for the
		// activity's life; every flight reuses it.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将要执行动画的view 添加到动画层
	 * 
	 * @param vg
	 *            动画层
	 * @param view
	 *            要执行动画的view
	 * @param location
	 *            坐标[x,y]
	 * @return
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {

		// The view is placed in a fixed 174 by 174 pixel box whose left and top margins equal the
		// start point's window coordinates, measured from the overlay's top-left corner.
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(174, 174);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		view.setVisibility(View.VISIBLE);
		return view;
	}

	/**
	 * 添加动画
	 * 
	 * @param v
	 * @param url
	 */
	private void setAnim(final View v, String url) {
		// Shrinks from 1.5 to 0.1 times size on both axes around a pivot at 10% of the view's own
		// width and height; pivot type 1 is relative to the view itself.
		Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.1F, 1.5f, 0.1F, 1, 0.1F, 1, 0.1F);
		mScaleAnimation.setDuration(animationDuration);
		mScaleAnimation.setFillAfter(true);

		// v 动画的view
		int[] start_location = new int[2];
		v.getLocationInWindow(start_location);

		// The ball is detached from its current parent, the layout on the first tap and the
		// overlay after that, because a view can have only one parent when addView is called.
		ViewGroup vg = (ViewGroup) animImageView.getParent();
		vg.removeView(animImageView);

		// 初始化小球图片
		if (!TextUtils.isEmpty(url)) {
			MstoreApplication.imageLoader.displayImage(url, (ImageView) animImageView);
		}
		else {
			((ImageView)animImageView).setImageDrawable(getResources().getDrawable(R.drawable.default_product_image));
		}

		View view = addViewToAnimLayout(anim_mask_layout, animImageView, start_location);

		// 计算购物车的坐标
		int[] end_location = new int[2];
		shopingCartProductNum.getLocationInWindow(end_location);
		// Both offsets are taken from the start point, where the ball is placed.
		int endX = end_location[0] - start_location[0];
		// For a start point at (100, 800) and a badge at (600, 60), the ball moves by (500, -740).
		int endY = end_location[1] - start_location[1];

		// 将购买动画跟购物车移动动画组合起来
		Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
		mTranslateAnimation.setDuration(animationDuration);

		// false lets each child keep its own interpolator; both children share the same duration,
		// so shrinking and moving end together.
		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.setFillAfter(false);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);
		view.startAnimation(mAnimationSet);
		// The listener is on the move part. While it runs the buy button has no handler, so taps
		// during a flight are ignored; at the end the ball is hidden, the badge updated and the
		// handler restored.
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				buyButton.setOnClickListener(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animImageView.setVisibility(View.GONE);
				setShoppingNum(shopingNum);
				buyButton.setOnClickListener(onClickListener);
			}
		});
	}

}
