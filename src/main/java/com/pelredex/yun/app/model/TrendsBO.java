/*
 * Single-field holder for the int flag that decides whether the trends button is shown.
 */
package com.pelredex.yun.app.model;

import java.io.Serializable;

/**
 * ClassName: TrendsBO 
 * 是否显示动态按钮
 */
public class TrendsBO extends BaseBO implements Serializable{

	private static final long serialVersionUID = 1L;

	public int isShowTrends ; // 是否显示动态按钮
}
