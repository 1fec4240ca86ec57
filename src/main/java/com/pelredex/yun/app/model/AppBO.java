/*
 * Serializable record describing a mobile app: name, descriptions, size, source, version, author,
 * download URL, three picture URLs and a download count.
 */
package com.pelredex.yun.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppBO extends BaseBO implements Serializable{

	/**
	 * 手机应用
	 */
	private static final long serialVersionUID = 1L;

	public static final String TAG =  UrlBO.class.getSimpleName();
	
	public int appId;
	
	public String appName;
	
	public String appDesc;
	
	public String appSize;
	
	public String appFrom;
	
	public String appVersion;
	
	public String appUrl;
	
	public String appPicture1;
	
	public String appPicture2;
	
	public String appPicture3;
	
	public String appImageUrl;
	
	public String appAuthor;
	
	public String appDescInfo;
	
	public int appDownNumber;
	
	public String appData;
	
	/**
	 * Starts as an empty list so a whole result set can be added without a null check.
	 */
	public List<AppBO> data = new ArrayList<AppBO>();
	

}
