/*
 * Shared constants: intent extra keys, handler message codes, page size, download and image
 * folders, version numbers, and the upgrade APK address. That address is read from the
 * yun.upgradeUrl system property, with a built-in fallback.
 */
package com.pelredex.yun.app.model;

public class ConstantBO {

	public static final String TAG = "tag";
	public static final String CURRENT_CITY ="currentCity";
	public static final String CURRENT_ADDR ="currentAddr";
	public static final String FINISH_AFTER_DO ="finishAfterDo";
	
	
	// handle 状态
	public static final int SEARCH_ADDRESS = 0x30001;
	public static final int SEARCH_LOCATION = 0x30002;

	// 业务逻辑
	public static final int SELECT_ADDRESS = 0x10001;
	public static final int SELECT_ADDRESS_OK = 0x10002;
	public static final int ADD_ORDERDESC = 0x20001;
	public static final int ADD_ORDERDESC_OK = 0x20002;

	/**
	 * The LOAD_* codes mark the stages of a data load, from start to failure, and must stay
	 * distinct so a handler can switch on them.
	 */
	public static final int LOAD_DATA_START = 0x01;
	public static final int LOAD_DATA_ING = 0x02;
	public static final int LOAD_DATA_SUCCESS = 0x03;
	public static final int LOAD_DATA_MORE_SUCCESS = 0x04;
	public static final int LOAD_NO_DATA = 0x05;
	public static final int LOAD_DATA_FAIL = 0x06;
	public static final int TOP_IMAGEVIEW = 0x10;
	
	// 分页参数
	public static final int PERPAGE = 10;

	
	/********* 版本用参数 ***************/
	public static String VERSION_SP = "version_sp";
	/**
	 * Mutable statics, so they act as process-wide state rather than constants; both start at 0
	 * until set.
	 */
	public static int localVersion = 0;
	public static int serverVersion = 0;
	
	//文件夹
	public static String downloadDir = "yunpos/download/"; // 下载目录
	public static String imageDir = "yunpos/image/"; // 图片目录

	public static String DEFAULT_AUTO_PLAN = "系统自动生成";
	
	
	
	//个人设置
	public static int VERSION_LOCAL = 0;	//本地版本号
	public static int VERSION_SERVER = 0;	//服务器端版本号
	public static String DIR_DOWNLOAD = "yunpos/download/";	//下载目录
	public static String DIR_IMAGE = "yunpos/image/";	//图片目录
	
	
	//版本更新
	public static String UPGRADE_HTTPURL = System.getProperty("yun.upgradeUrl", "http://downloads.example/apk/mstore_latest.apk");

	
}
