/*
 * Shows a ranking of commission entries, one row per CommissionBO with its rank, user name, store
 * count and commission amount. Row views are reused through a ViewHolder kept in the view tag.
 */
package com.pelredex.yun.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredex.yun.R;
import com.pelredex.yun.app.model.CommissionBO;

import java.util.List;

public class CommissionAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<CommissionBO> mCommissionList;
	private LayoutInflater mLayout;

	public CommissionAdapter(Context context, List<CommissionBO> commissionList) {
		this.mContext = context;
		this.mCommissionList = commissionList;
		mLayout = LayoutInflater.from(context);
	}

	/**
	 * The list passed to the constructor must not be null, because its size is read without a
	 * check.
	 */
	public int getCount() {
		return mCommissionList.size();
	}

	public Object getItem(int position) {
		return mCommissionList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CommissionBO commissionBo = mCommissionList.get(position);
		
		ViewHolder holder;
		if(convertView == null){
			convertView = mLayout.inflate(R.layout.commission_list_item,null);		
			holder = new ViewHolder();			
			holder.rankTv = (TextView)convertView.findViewById(R.id.rank_tv); 	
			holder.userNameTv = (TextView)convertView.findViewById(R.id.user_name_tv); 	
			holder.storeNumberTv = (TextView)convertView.findViewById(R.id.store_number_tv); 	
			holder.commissionNumberTv = (TextView)convertView.findViewById(R.id.commission_number_tv); 
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// If the entry is null, the row keeps whatever text a recycled view held before.
		if(commissionBo != null){
			// String.valueOf turns the value into text, so a rank of 3 shows as "3". An int passed
			// straight to setText would select the overload that looks up a string resource id.
			holder.rankTv.setText(String.valueOf(commissionBo.rank));
			holder.userNameTv.setText(commissionBo.userName);
			holder.storeNumberTv.setText(String.valueOf(commissionBo.storeNumber));
			holder.commissionNumberTv.setText(String.valueOf(commissionBo.commissionNumber));
		}
		return convertView;
	}	
	
	static class ViewHolder{
		TextView rankTv;
		TextView userNameTv;
		TextView storeNumberTv;
		TextView commissionNumberTv;
	}
}
