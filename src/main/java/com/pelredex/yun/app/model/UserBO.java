/*
 * User account record with profile, order count, remember-password and session fields; the static
 * strings are keys mostly matching the field names, and data holds StoreBO items, not users.
 */
package com.pelredex.yun.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserBO extends BaseBO implements Serializable{

	public static final String TAG = UserBO.class.getSimpleName();// TAG
	
	private static final long serialVersionUID = 1L;
	
	public List<StoreBO> data = new ArrayList<StoreBO>();// 等待刷新的数据

	public int userId;// 用户id
	public String userName;// 用户名称
	public String userPwd;// 用户密码
	public String userTel;// 用户电话
	public int userSex;// 用户性别
	public String userPhoto;// 用户头像
	public int userType;// 用户类型
	public int userLevel;// 用户等级
	public int orderingCount;// 正在处理中的订单数量
	/**
	 * A boolean, unlike the int flags used elsewhere in these models.
	 */
	public boolean isRemember;// 是否记住密码
	public int userStatus;// 用户状态
	public String userBitmapPath;// 用户头像缺省路径
	public String seesionKey;// session值
	
	public static String USERID   = "userId";
	public static String USERNAME  = "userName";
	public static String USERPWD = "userPwd";
	public static String USERTEL  = "userTel";
	public static String USERSEX  = "userSex";
	public static String USERPHOTO = "userPhoto";
	/**
	 * No matching field in this class, unlike the other keys.
	 */
	public static String ISBIND = "isbind";
	public static String USERTYPE = "userType";
	public static String USERLEVEL = "userLevel";
	public static String ORDERINGCOUNT = "orderingCount";
	public static String ISREMEMBER = "isRemember";
	public static String USERSTATUS = "userStatus";
	public static String USERBITMAPPATH = "userBitmapPath";
	/**
	 * The key string keeps the same spelling as the seesionKey field.
	 */
	public static String SESSION_KEY = "seesionKey";
	
}
