/*
 * Common base for the request and response models: device and app identifiers, current
 * coordinates, paging, and the status code and message returned by an interface call.
 */
package com.pelredex.yun.app.model;

public class BaseBO {
	public String channelKey;	//渠道标识
	public int categoryTypeId; // 大类型
	
	public int resultId;			//调用接口返回状态
	public String resultMsg;	//调用接口返回错误信息
	
	public String phoneImei;	//手机IMEI编码
	public String phoneModel;	//手机型号
	public String phoneSysCode; //手机系统
	public String appCode; //APP 版本
	
	public String currentLat;
	public String currentLng;
	
	public int page;				//第几页
	public int prePage;			//每页个数
	
	
	//参数
	public static String ISCANCELALL = "isCancelAll";		//全部取消
	
	/**
	 * Parameter names used as string keys; they are mutable statics, so reassigning one changes it
	 * for every user.
	 */
	public static String CURRENTLAT = "currentLat";
	public static String CURRENTLNG = "currentLng";
	public static String PAGE = "page";
	public static String PERPAGE = "perPage";
	public static String OLDPWD = "oldPwd";
	public static String AUTHCODE = "authCode";
	public static String DESC = "desc";
	
	
}
