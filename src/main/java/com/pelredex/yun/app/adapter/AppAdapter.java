/*
 * Fills rows of an app list from AppBO items with an icon, name, size, download count and
 * description, reusing inflated rows through a ViewHolder kept in each row's tag. A row's button
 * opens a confirmation dialog. Confirming starts AppUpgradeService with the AppBO as an Intent
 * extra, shows a message, posts the app id to the server under ServerInterEnum.GET_APP_NUMBER and
 * dismisses the dialog.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.AppBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.service.AppUpgradeService;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.pelredex.yun.common.cache.Httprequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;

public class AppAdapter extends BaseAdapter{

	private Context mContext;
	private List<AppBO> mAppList;
	private LayoutInflater mlayout;
	private DisplayImageOptions options;
	private ViewHolder viewHolder;
	private CustomDialog customDialog;
	public AppAdapter(Context context,List<AppBO> appList){
		mAppList=appList;
		mContext=context;
		mlayout=LayoutInflater.from(context);
		// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of four, for every row.
		options=new DisplayImageOptions.Builder()
		        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
		        .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .build();
	}
	/**
	 * A null list counts as zero rows, so the list shows nothing instead of failing.
	 */
	public int getCount() {
		return mAppList!=null?mAppList.size():0;

	}

	public Object getItem(int index) {
		return mAppList.get(index);
	}

	public long getItemId(int index) {
		return index;
	}
	/**
	 * The first call for a row inflates it and looks up its children once; later calls read the
	 * holder back from the tag. Text is written only for non-empty values, so an empty field keeps
	 * the text a recycled row showed before.
	 */
	public View getView(int index, View convertView, ViewGroup parent) {
		final AppBO appBo=mAppList.get(index);
		if(convertView==null){
			convertView=mlayout.inflate(R.layout.app_recommend_item, null);
			viewHolder=new ViewHolder();
			viewHolder.appImage=(ImageView) convertView.findViewById(R.id.image_name);
			viewHolder.appName=(TextView) convertView.findViewById(R.id.app_name);
			viewHolder.appSize=(TextView) convertView.findViewById(R.id.app_size);
			viewHolder.appNumber=(TextView) convertView.findViewById(R.id.app_number);
			viewHolder.downBtn=(Button) convertView.findViewById(R.id.app_down_btn);
			viewHolder.appDesc=(TextView) convertView.findViewById(R.id.app_desc);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		if(appBo!=null){
			MstoreApplication.imageLoader.displayImage(appBo.appImageUrl,viewHolder.appImage,options);
			if(!TextUtils.isEmpty(appBo.appName)){
				viewHolder.appName.setText(appBo.appName);
			}
			if(!TextUtils.isEmpty(appBo.appSize)){
				viewHolder.appSize.setText(appBo.appSize);
			}
			if(!TextUtils.isEmpty(String.valueOf(appBo.appDownNumber))){
				// The count is joined as-is, so a count of 12 gives the fixed prefix, then 12,
				// then the suffix.
				viewHolder.appNumber.setText("下载"+appBo.appDownNumber+"次");
			}
			// When appUrl is empty the listener is cleared, so a recycled button does not keep the
			// listener of an earlier item.
			if(!TextUtils.isEmpty(appBo.appUrl)){
				viewHolder.downBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog=new CustomDialog(mContext, R.style.CustomDialog, "是否要下载“"+appBo.appName+"”？", null, null, "是","否", new android.view.View.OnClickListener() {

							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										AppUpgradeService.class);
								// putExtra takes the AppBO only as a Serializable or Parcelable,
								// so AppBO must stay one of these.
								intent.putExtra("appBo", appBo);
								mContext.startService(intent);
								UIHelperUtil.showMsg(mContext, "正在下载"+appBo.appName+"，请稍等...");

								// Reports the download to the server with a POST that ParamUtil
								// builds for GET_APP_NUMBER, carrying only appId, sent to
								// Httprequest.BASE_REQUEST_URL.
								HashMap<String, Object> paramMap=new HashMap<String, Object>();
								paramMap.put("appId", appBo.appId);
								GalHttpRequest mRequest=GalHttpRequest.requestWithURL(mContext,Httprequest.BASE_REQUEST_URL);
								ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_APP_NUMBER, paramMap, mContext);
								// The request runs asynchronously, and a non-empty reply is passed
								// to ParamUtil.unicodeToChinese.
								mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
									public void textLoaded(String retInput) {
										if (!TextUtils.isEmpty(retInput)) {
											ParamUtil.unicodeToChinese(retInput);
										}		
									}								
								});
								// The dialog is dismissed at once, without waiting for the server
								// reply.
								customDialog.dismiss();					
							}
						}, new android.view.View.OnClickListener() {
							public void onClick(View v) {
								customDialog.dismiss();								
							}
						});
						customDialog.show();
						// Tapping outside the shown dialog also closes it, and no download starts.
						customDialog.setCanceledOnTouchOutside(true);
					}
				});
			}else{
				viewHolder.downBtn.setOnClickListener(null);
			}
			if(!TextUtils.isEmpty(appBo.appDesc)){
				viewHolder.appDesc.setText("软件介绍："+appBo.appDesc);
			}
		}
		return convertView;
	}
	/**
	 * Holds the child views of one inflated row, found once and stored as that row's tag.
	 */
	static class ViewHolder{
		ImageView appImage;
		TextView appName;
		TextView appSize;
		TextView appNumber;
		Button downBtn;
		TextView appDesc;
		TextView appUrl;
	}
}
