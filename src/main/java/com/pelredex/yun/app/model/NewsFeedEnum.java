/*
 * Defines the news-feed entry types, each tying a type id to a server call, a display label, a
 * drawable and an id category. getEnumByTypeId turns a type id string into one of these constants.
 * The setters change the single shared constant, so any change is seen by every user of that
 * constant for the rest of the process.
 */
package com.pelredex.yun.app.model;

import com.pelredex.yun.R;

/**
 * @desc 商家日志类型 （4.分享商家, 5.推荐商家）
 */
public enum NewsFeedEnum {
	
	DO_CORRECT_STORE("correct", ServerInterEnum.DO_CORRECTSTORE, "商家纠错", R.drawable.icon_activity_correct,"store"),
	DO_SCAN_PRODUCT("scan", ServerInterEnum.GET_PRODUCTINFO, "商品扫码", R.drawable.icon_activity_scan,"goods"),
	DO_COLLECT_STORE("favorite", ServerInterEnum.DO_COLLECTSTORE, "商家收藏", R.drawable.icon_activity_collect,"store"),
	DO_SHARE_STORE("4", null, "分享商家", R.drawable.icon_activity_share,""),
	DO_RECOMMENT_STORE("5", null, "推荐商家", R.drawable.icon_yunpos,"");

	private String typeId;
	private ServerInterEnum interEnum;
	private String typeDesc;
	private int drawableId;
	private String idType;
	
	private NewsFeedEnum(String typeId, ServerInterEnum interEnum, String typeDesc, int drawableId, String idType) {
		this.typeId = typeId;
		this.interEnum = interEnum;
		this.typeDesc = typeDesc;
		this.drawableId = drawableId;
		this.idType = idType;
	}
	

	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public ServerInterEnum getInterEnum() {
		return interEnum;
	}
	public void setInterEnum(ServerInterEnum interEnum) {
		this.interEnum = interEnum;
	}
	public String getTypeDesc() {
		return typeDesc;
	}
	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}
	public int getDrawableId() {
		return drawableId;
	}
	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}
	public String getIdType() {
		return idType;
	}
	public void setIdType(String idType) {
		this.idType = idType;
	}


	/**
	 * Compares typeId against each constant's id in declaration order and returns the first match;
	 * an id that matches nothing, such as "9" or null, yields DO_SHARE_STORE.
	 */
	public static NewsFeedEnum getEnumByTypeId(String typeId) {
		NewsFeedEnum retEnum = DO_SHARE_STORE;
		for(NewsFeedEnum newsFeedEnum:NewsFeedEnum.values()) {
			if (newsFeedEnum.getTypeId().equals(typeId)) {
				retEnum = newsFeedEnum;
				break;
			}
		}
		return retEnum;
	}
	
}
