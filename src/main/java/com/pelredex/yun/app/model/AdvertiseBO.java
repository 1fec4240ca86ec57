/*
 * Serializable advertisement record holding an id, a type code and an image URL.
 */
package com.pelredex.yun.app.model;

import java.io.Serializable;

public class AdvertiseBO extends BaseBO implements Serializable{

	/**
	 * 广告
	 */
	private static final long serialVersionUID = 1L;
	
	public int id;
	public int type; // 广告类型
	public String photoUrl;// 图片URL

	
}
