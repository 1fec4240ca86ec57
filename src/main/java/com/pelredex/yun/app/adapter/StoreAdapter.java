/*
 * Binds a list of stores to ListView rows that show a photo or type logo, name, address, distance,
 * and flag icons for delivery, discount and isYunpos. Three constructors choose the mode: the
 * isRange one lets rows with no distance hide the distance block, and the isManager one turns each
 * row into a tap-to-uncollect item when its value is 1. Uncollecting runs
 * DoCancelCollectLoadingDialog, which sends the user and store ids as the DO_UNCOLLECTSTORE
 * request and parses the JSON reply into a BaseBO. When resultId is 1 the store is removed from
 * the shared list, the rows refresh, and MyCollectActivity's animation and empty-state views are
 * driven from here.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.activity.MyCollectActivity;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;

public class StoreAdapter extends BaseAdapter {
	private LayoutInflater mlayout;
	private List<StoreBO> mStoreList;
	private Context mContext;
	/**
	 * Only 1 enables manager mode; the other constructors leave it at 0.
	 */
	private int isManager;
	/**
	 * Only tested for emptiness; any non-empty string lets rows with no geoDist hide the distance
	 * block.
	 */
	private String isRange;
	/**
	 * Rebuilt on every getView call, so it holds the options for the store type of the row bound
	 * most recently.
	 */
	private DisplayImageOptions options;
	
	public StoreAdapter(Context context,List<StoreBO> storeList) {
		mStoreList = storeList;
		mlayout = LayoutInflater.from(context);
		mContext = context;
	}
	
	public StoreAdapter(Context context,List<StoreBO> storeList,String isRange) {
		mStoreList = storeList;
		mlayout = LayoutInflater.from(context);
		mContext = context;
		this.isRange = isRange;
	}
	
	public StoreAdapter(Context context,List<StoreBO> storeList,int isManager) {
		mStoreList = storeList;
		mlayout = LayoutInflater.from(context);
		this.isManager = isManager;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return (mStoreList != null) ? mStoreList.size() : 0; 
	}

	@Override
	public Object getItem(int position) {
		return (mStoreList != null && mStoreList.size() > 0) ? mStoreList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a store is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener below can pass this row's store to the uncollect task.
		final StoreBO storeBo = mStoreList.get(position);
		ViewHolder viewHolder;
		// Inflates and caches child views only when there is no recycled row; recycled rows reuse
		// the holder stored in their tag.
		if(convertView == null){
			convertView = mlayout.inflate(R.layout.storelist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mIconArrowIv = (ImageView) convertView.findViewById(R.id.icon_arrow_iv);
			viewHolder.mStoreNameTv = (TextView) convertView.findViewById(R.id.storename_tv);
			viewHolder.mIsYunposIv = (ImageView) convertView.findViewById(R.id.isyunpos_iv);
			viewHolder.mIsDeliver = (ImageView) convertView.findViewById(R.id.isdeliver_iv);
			viewHolder.mDeleteIv = (ImageView) convertView.findViewById(R.id.delete_iv);
			viewHolder.mIsHadDiscount = (ImageView) convertView.findViewById(R.id.ishaddiscount_iv);
			viewHolder.mStoreItemLayout = (RelativeLayout) convertView.findViewById(R.id.store_item_layout);
			viewHolder.mStoreAddressTv = (TextView) convertView.findViewById(R.id.storeaddress_tv);
			viewHolder.mStoreRangeTv = (TextView) convertView.findViewById(R.id.storerange_tv);
			viewHolder.mStoreIv = (ImageView) convertView.findViewById(R.id.store_iv);
			viewHolder.store_geo_dist = (LinearLayout) convertView.findViewById(R.id.store_geo_dist);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//图片加载
		if(storeBo.storeType==1){
			// The placeholder, empty-URI and failure images all follow storeType: 1 uses bld_logo,
			// 2 uses cyd_logo, and any other value uses ypd_logo. Images are cached in memory and
			// on disc and decoded as RGB_565, which takes two bytes per pixel.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bld_logo)
			.showImageForEmptyUri(R.drawable.bld_logo)
			.showImageOnFail(R.drawable.bld_logo).cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
		}else if(storeBo.storeType==2){
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.cyd_logo)
			.showImageForEmptyUri(R.drawable.cyd_logo)
			.showImageOnFail(R.drawable.cyd_logo).cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
		}else{
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ypd_logo)
			.showImageForEmptyUri(R.drawable.ypd_logo)
			.showImageOnFail(R.drawable.ypd_logo).cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
		}
		if(storeBo != null){
			// When the global isShowPhoto flag is off, no network image is requested and the logo,
			// chosen by the same storeType rule, is set directly.
			if(MstoreApplication.isShowPhoto){
				MstoreApplication.imageLoader.displayImage(storeBo.storePhoto, viewHolder.mStoreIv,options);
			}else{
				if(storeBo.storeType==1){
					viewHolder.mStoreIv.setImageResource(R.drawable.bld_logo);
				}else if(storeBo.storeType==2){
					viewHolder.mStoreIv.setImageResource(R.drawable.cyd_logo);
				}else{
					viewHolder.mStoreIv.setImageResource(R.drawable.ypd_logo);
				}
			}
			
			// Name and address are written only when they are non-empty.
			if(!TextUtils.isEmpty(storeBo.storeName)){
				viewHolder.mStoreNameTv.setText(storeBo.storeName);
			}
			if(!TextUtils.isEmpty(storeBo.storeAddr)){
				viewHolder.mStoreAddressTv.setText(storeBo.storeAddr);
			}
			// A non-empty geoDist shows the distance block; a virtual store (isVirtual 1) shows
			// the distance string for 0.0 whatever geoDist holds.
			if(!TextUtils.isEmpty(storeBo.geoDist)){
				viewHolder.store_geo_dist.setVisibility(View.VISIBLE);
				 if(storeBo.isVirtual == 1){ //虚拟店
					viewHolder.mStoreRangeTv.setText(UIHelperUtil.getDistanceStr(0.0));
				}else{
					if(storeBo.geoDist.contains(".")){
						// The fraction is cut off, not rounded: "123.78" becomes "123米", while
						// "45" becomes "45米".
						viewHolder.mStoreRangeTv.setText(storeBo.geoDist.substring(0, storeBo.geoDist.indexOf(".")) + "米");
					}else{
						viewHolder.mStoreRangeTv.setText(storeBo.geoDist + "米");
					}
				}
			}else if(!TextUtils.isEmpty(isRange)){
				// With no geoDist the block is hidden only when isRange was supplied; otherwise
				// its visibility stays as the layout or the recycled row left it.
				viewHolder.store_geo_dist.setVisibility(View.GONE);
			}
			
			// Each flag icon is set visible or gone on every bind. isDeliver must equal exactly 1,
			// while isHadDiscount and isYunpos show for any positive value.
			if(storeBo.isDeliver == 1){
				viewHolder.mIsDeliver.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mIsDeliver.setVisibility(View.GONE);
			}
			
			if(storeBo.isHadDiscount > 0){
				viewHolder.mIsHadDiscount.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mIsHadDiscount.setVisibility(View.GONE);
			}
			
			if(storeBo.isYunpos > 0){
				viewHolder.mIsYunposIv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mIsYunposIv.setVisibility(View.GONE);
			}
			
			//判断是否为管理状态
			if(isManager == 1){
				// In manager mode the delete icon replaces the arrow, and the whole item layout
				// becomes the tap target.
				viewHolder.mDeleteIv.setVisibility(View.VISIBLE);
				viewHolder.mIconArrowIv.setVisibility(View.GONE);
				viewHolder.mStoreItemLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MyCollectActivity)mContext).end_animation(R.anim.delete_animation);
						// The context is cast to MyCollectActivity to end its delete animation
						// before the request starts; the store travels as the task parameter and
						// is read back as params[0] in doInBackground.
						new DoCancelCollectLoadingDialog(mContext, R.string.loading_data, R.string.loading_fail).execute(storeBo);
					}
					
				});
			}
		}
		return convertView;
	}
	
	static class ViewHolder{
		public ImageView mStoreIv;
		TextView mStoreNameTv;
		TextView mStoreAddressTv;
		TextView mStoreRangeTv;
		ImageView mIsYunposIv;
		public LinearLayout mDeleteLayout;
		TextView mColorLabelTv;
		public ImageView mDeleteIv;
		public ImageView mIconArrowIv;
		ImageView mIsDeliver;
		ImageView mIsHadDiscount;
		public RelativeLayout mStoreItemLayout;
		public LinearLayout store_geo_dist;
	}
	
	
	/**
	 * 获取删除操作线程
	 */
	class DoCancelCollectLoadingDialog extends LoadingDialog<Object, BaseBO> {
		/**
		 * Set in doInBackground and read in doStuffWithResult, so the result is applied to the
		 * store the request was sent for.
		 */
		private StoreBO storeBo;
		Gson gson = new Gson();
		public DoCancelCollectLoadingDialog(Context context, int message, int failMessage) {
			super(context, message, failMessage);
		}

		@Override
		protected BaseBO doInBackground(Object... params) {
			storeBo = (StoreBO) params[0];
			Httprequest.getInstance(mContext);
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// The user id comes from the user saved through SharedPreferencesUtils; together with
			// the store id it forms the parameters of the DO_UNCOLLECTSTORE request.
			paramMap.put(UserBO.USERID, SharedPreferencesUtils.getUserBo(context).userId);
			paramMap.put(StoreBO.STOREID, storeBo.storeId);
			String retJson = Httprequest.syncRequestString(ServerInterEnum.DO_UNCOLLECTSTORE, paramMap);
			// The raw JSON reply is parsed straight into BaseBO; its resultId and resultMsg decide
			// what doStuffWithResult does.
			BaseBO baseBo = gson.fromJson(retJson, BaseBO.class);
			return baseBo;
		}
		
		@Override
		public void doStuffWithResult(BaseBO result) {
			
			// A null result shows nothing. resultId 1 means the store was uncollected; any other
			// value only shows the server's resultMsg.
			if(result != null){
				if(result.resultId == 1){
					// Removes the store by equals, redraws, shows the server message and starts
					// the delete animation, in that order.
					mStoreList.remove(storeBo);
					StoreAdapter.this.notifyDataSetChanged();
					UIHelperUtil.showMsg(context, result.resultMsg);
					((MyCollectActivity)mContext).start_animation(R.anim.delete_animation);
					// Once the list is empty, MyCollectActivity swaps the list and delete bar for
					// its no-data layout.
					if(mStoreList.size() == 0 && mContext instanceof MyCollectActivity){
						((MyCollectActivity) mContext).noDataLayout.setVisibility(View.VISIBLE);
						((MyCollectActivity) mContext).myCollectListView.setVisibility(View.GONE);
						((MyCollectActivity) mContext).deleteLayout.setVisibility(View.GONE);
					}
				}else{
					UIHelperUtil.showMsg(context, result.resultMsg);
				}
			}
		}
	}
}
