/*
 * Advertisement link record with an id, name, target url and image; the static strings use the
 * same names as the fields, and data can carry a list of such records.
 */
package com.pelredex.yun.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UrlBO extends BaseBO implements Serializable {

	public static final String TAG = UrlBO.class.getSimpleName();// TAG
	
	private static final long serialVersionUID = 1L;

	public List<UrlBO> data = new ArrayList<UrlBO>();// 等待刷新的数据
	public int adtid;
	public String name;
	public String url;
	public String adImage;
	
	public static String ADTID = "adtid";
	public static String NAME   = "name";
	public static String URL  = "url";
	public static String ADIMAGE = "adImage";
}
