/*
 * Each constant pairs a drawable resource id with a string resource id for one user-centre entry,
 * giving the icon and label. The nine constants' declaration order sets their ordinal and the
 * order of values(), so inserting one shifts every later ordinal.
 */
package com.pelredex.yun.app.model;

import com.pelredex.yun.R;

/**
 * 个人中心枚举类 
 */
public enum UcenterModeEnum {

	U_SETTING(R.drawable.uc_manager,R.string.user_setting),
	U_ACTIVITY(R.drawable.uc_bind,R.string.user_activity),
	U_ADDRESS(R.drawable.uc_address,R.string.user_address),
	U_ORDER_SUBMITING(R.drawable.uc_startorder,R.string.user_order_submiting),
	U_ORDER_WAITING(R.drawable.uc_waitorder,R.string.user_order_waiting),
	U_ORDER_FINISHED(R.drawable.uc_endorder,R.string.user_order_finished),
	U_MAKE_MONEY(R.drawable.uc_activity,R.string.user_make_money),
	U_COLLECT(R.drawable.uc_collect,R.string.user_collect),
	U_BROWSER(R.drawable.uc_browse,R.string.user_browser);
	
	private int ucenterIcon;
	private int ucenterName ;
	
	/**
	 * Both values are Android resource ids, not text, so callers must resolve them through
	 * resources; the setters change the shared constant for the whole process.
	 */
	private UcenterModeEnum(int ucenterIcon,int ucenterName){
		this.ucenterIcon = ucenterIcon;
		this.ucenterName = ucenterName ;
	}
	

	public int getUcenterIcon() {
		return ucenterIcon;
	}


	public void setUcenterIcon(int ucenterIcon) {
		this.ucenterIcon = ucenterIcon;
	}


	public int getUcenterName() {
		return ucenterName;
	}

	public void setUcenterName(int ucenterName) {
		this.ucenterName = ucenterName;
	}
   
}
