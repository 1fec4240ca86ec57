/*
 * Defines the tab entries of three tab bars, grouped by modelType. Each entry has a tab tag, a
 * content layout id, a label, an icon and an optional indicator view. getHomeMenuList filters the
 * constants by group in declaration order, so reordering constants reorders the returned list.
 */
package com.pelredex.yun.app.model;

import android.view.View;

import com.pelredex.yun.R;

import java.util.ArrayList;
import java.util.List;

//菜单对象
public enum HomeMenuEnum {
	
	/**
	 * Group 0 has five tabs with icons; tags tab1 to tab5 pair with content layouts 1 to 5.
	 */
	MENU_HOME(0, "tab1", R.id.tab_content_layout1, "首页", R.drawable.icon_tabitem_home , null), 
	MENU_MESSAGE(0, "tab2", R.id.tab_content_layout2, "购物车", R.drawable.icon_tabitem_msg, null), 
	MENU_SCAN(0, "tab3", R.id.tab_content_layout3, "扫码识货", R.drawable.tabitem_scan, null), 
	MENU_ACTIVITY(0, "tab4", R.id.tab_content_layout4, "动态", R.drawable.icon_tabitem_activity, null),
	MENU_DISCOUNT(0, "tab5", R.id.tab_content_layout5, "优惠", R.drawable.icon_tabitem_discount, null), 
	/**
	 * Groups 1 and 2 reuse tags tab1 to tab3 and layouts 1 to 3, and set the icon to 0 instead of
	 * a drawable; tags are unique only within a group.
	 */
	MENU_DIME_STORE(1, "tab1", R.id.tab_content_layout1, "便利店", 0, null), 
	MENU_EATERY_STORE(1, "tab2", R.id.tab_content_layout2, "餐饮店", 0, null), 
	MENU_DRUG_STORE(1, "tab3", R.id.tab_content_layout3, "药品店", 0, null),
	
	MENU_STORE_INFO(2, "tab1", R.id.tab_content_layout1, "店家详情", 0, null), 
	MENU_STORE_PRODUCTTYPE(2, "tab2", R.id.tab_content_layout2, "商品分类", 0, null), 
	MENU_STORE_DISCOUNT(2, "tab3", R.id.tab_content_layout3, "店家优惠", 0, null);
	
	private HomeMenuEnum(int modelType, String tabSpec, int contentId,
			String indicatorLable, int indicatorIcon, View indicatorView) {
		this.modelType = modelType;
		this.tabSpec = tabSpec;
		this.contentId = contentId;
		this.indicatorLable = indicatorLable;
		this.indicatorIcon = indicatorIcon;
		this.indicatorView = indicatorView;
	}

	private String tabSpec;
	private int contentId;
	private String indicatorLable;
	private int indicatorIcon;
	private View indicatorView;
	private int modelType;

	public int getModelType() {
		return modelType;
	}

	/**
	 * Enum constants are single shared instances, so any setter changes the value for every later
	 * caller in the process, getHomeMenuList included.
	 */
	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public String getTabSpec() {
		return tabSpec;
	}

	public void setTabSpec(String tabSpec) {
		this.tabSpec = tabSpec;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getIndicatorLable() {
		return indicatorLable;
	}

	public void setIndicatorLable(String indicatorLable) {
		this.indicatorLable = indicatorLable;
	}

	public int getIndicatorIcon() {
		return indicatorIcon;
	}

	public void setIndicatorIcon(int indicatorIcon) {
		this.indicatorIcon = indicatorIcon;
	}

	public View getIndicatorView() {
		return indicatorView;
	}

	public void setIndicatorView(View indicatorView) {
		this.indicatorView = indicatorView;
	}
	
	/**
	 * Example: getHomeMenuList(2) returns store info, product type and store discount in that
	 * order; an unused modelType returns an empty list.
	 */
	public static List<HomeMenuEnum> getHomeMenuList(int modelType){
		List<HomeMenuEnum> homeMenuList = new ArrayList<HomeMenuEnum>();
		for(HomeMenuEnum menu : HomeMenuEnum.values()){
			if(menu.modelType == modelType){
				homeMenuList.add(menu);
			}
		}
		return homeMenuList;
	}

}
