/*
 * Binds a list of AddrBO records to rows of receive_address_list_item, showing contact, phone,
 * address and a default tag. When the adapter is built with isManager equal to 1, rows show a
 * delete icon and a row click starts a delete. The click plays an end animation on the hosting
 * ReceiveAddressListActivity and runs DoDeleteAddLoadingDialog with the row's AddrBO. Its
 * background step posts the user id and address id to the DO_DELETEADDR interface and parses the
 * reply into BaseBO with Gson. On resultId 1 the result step removes the address from the shared
 * list, refreshes the rows, shows the server message and starts the animation again.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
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
import com.pelredex.yun.R;
import com.pelredex.yun.app.activity.ReceiveAddressListActivity;
import com.pelredex.yun.app.model.AddrBO;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Receive Address data configuration 
 */
public class ReceiveAddrAdatper extends BaseAdapter {
	/**
	 * Held by reference, not copied, so a successful delete also shrinks the caller's list.
	 */
	private List<AddrBO> mAddrBoList;
	/**
	 * 1 turns on management mode, with the delete icon and click-to-delete; any other value leaves
	 * those views untouched.
	 */
	private int isManager;
	/**
	 * Cast to ReceiveAddressListActivity by the click handler and the result step, so it must be
	 * that activity.
	 */
	private Context mContext;
	
	public ReceiveAddrAdatper(Context context,List<AddrBO> addrBoList,int isManager){
		mContext = context;
		mAddrBoList = addrBoList;
		this.isManager= isManager;
	}
	
	

	@Override
	public int getCount() {
		return mAddrBoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddrBoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final AddrBO addrBo= mAddrBoList.get(position);
		final ViewHolder holder;
		// The row is inflated and its views looked up once; the holder rides on the view's tag for
		// reuse on later binds.
		if(convertView==null){
			convertView =  LayoutInflater.from(mContext).inflate(R.layout.receive_address_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.mIconArrowIv = (ImageView) convertView.findViewById(R.id.icon_arrow_iv);
			holder.mColorLabelTv = (TextView) convertView.findViewById(R.id.color_label_tv);
			holder.mAddrNameTv = (TextView) convertView.findViewById(R.id.addr_name_tv);
			holder.mAddrTelTv = (TextView) convertView.findViewById(R.id.addr_tel_tv);
			holder.mAddrTv = (TextView) convertView.findViewById(R.id.addr_tv);
			holder.mDefaultAddrTv = (TextView) convertView.findViewById(R.id.default_addr_tv);
			holder.mDeleteIv = (ImageView) convertView.findViewById(R.id.delete_iv);
			holder.mReciveItemLayout = (RelativeLayout) convertView.findViewById(R.id.receive_item_layout);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The color label's background is picked from the row position through
		// UIHelperUtil.setYunposColor.
		holder.mColorLabelTv.setBackgroundResource(UIHelperUtil.setYunposColor(position));
		if(null!=addrBo){
			// Fields that are null or empty are not written to their TextViews.
			if(!TextUtils.isEmpty(addrBo.contract)){
				holder.mAddrNameTv.setText(addrBo.contract);
			}
			if(!TextUtils.isEmpty(addrBo.telphone)){
				holder.mAddrTelTv.setText(addrBo.telphone);
			}
			if(!TextUtils.isEmpty(addrBo.address)){
				holder.mAddrTv.setText(addrBo.address);
			}
			// state 1 marks the default address; any other value hides the tag.
			if(addrBo.state==1){
				holder.mDefaultAddrTv.setVisibility(View.VISIBLE);//默认地址
			}else{
				holder.mDefaultAddrTv.setVisibility(View.GONE);
			}
			if(isManager==1){
				holder.mIconArrowIv.setVisibility(View.GONE);
				holder.mDeleteIv.setVisibility(View.VISIBLE);
				holder.mReciveItemLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						((ReceiveAddressListActivity)mContext).end_animation(R.anim.delete_animation);
						// addrBo is captured per bind, so the task deletes the item bound when the
						// listener was set.
						new DoDeleteAddLoadingDialog(mContext,R.string.loading_data,R.string.loading_fail).execute(addrBo);
					}
				});
			}
		}
		
		return convertView;
		
	}
	
	static class ViewHolder{
		public ImageView mIconArrowIv;//右箭头
		public ImageView mDeleteIv;
		public TextView mColorLabelTv;//标签
		public TextView mAddrNameTv;//收货人名字
		public TextView mAddrTelTv;//收货人电话
		public TextView mAddrTv;//收货人所在地址
		public TextView mDefaultAddrTv;//默认地址标签
		public LinearLayout mDeleteLayout;
		public ImageView mIconIv;
		public RelativeLayout mReciveItemLayout;
	}
	
	/** 删除地址 loadingdialog */
	private class DoDeleteAddLoadingDialog extends LoadingDialog<Object, BaseBO> {
		/**
		 * Set in doInBackground and read in doStuffWithResult to know which list entry to drop.
		 */
		private AddrBO addrBo;
		Gson gson = new Gson();

		public DoDeleteAddLoadingDialog(Context context, int loadingTextID, int errorTextID) {
			super(context, loadingTextID, errorTextID);
		}
		@Override
		protected BaseBO doInBackground(Object... params) {
			// The first parameter must be the AddrBO to delete.
			addrBo = (AddrBO) params[0];
			// 获得Httprequest 并初始化
			Httprequest.getInstance(mContext);
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(UserBO.USERID, SharedPreferencesUtils.getUserBo(context).userId);
			paramMap.put(AddrBO.ID, addrBo.id);
			// A blocking request, which is why it runs in the background step.
			String retJson = Httprequest.syncRequestString(ServerInterEnum.DO_DELETEADDR, paramMap);
			// Gson returns null for a null reply, and the result step then does nothing.
			BaseBO baseBo = gson.fromJson(retJson, BaseBO.class);
			return baseBo;
		}
		@Override
		public void doStuffWithResult(BaseBO result) {
			if (result!=null) {
				if(result.resultId==1){
					// remove(Object) drops the first element equal to addrBo, then the list view
					// is redrawn.
					mAddrBoList.remove(addrBo);
					notifyDataSetChanged();
					UIHelperUtil.showMsg(mContext,result.resultMsg);
					((ReceiveAddressListActivity)mContext).start_animation(R.anim.delete_animation);
				}else{
					// On any resultId other than 1 only the server message is shown and the list
					// is kept.
					UIHelperUtil.showMsg(mContext,result.resultMsg);
				}
			}
		}
	}
}
