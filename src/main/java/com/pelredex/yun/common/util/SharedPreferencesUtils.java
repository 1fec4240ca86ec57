/*
 * Stores and reads app state in several separate Android SharedPreferences files, each opened with
 * mode 0 (private to the app) and written with a synchronous commit. The logged-in user's fields
 * live in the file named UserBO.TAG. putUserBo and existPutUserBo rewrite that whole file,
 * putUserSessionKey patches one key, and getUserBo rebuilds a UserBO from it, which isLogined and
 * isRemember then test. Smaller files hold an avatar path, the last city, an image path, two
 * boolean marks, a push switch and a Java-serialized OAuthV2 kept as Base64 text. Readers return
 * fixed defaults when a key was never written.
 */
package com.pelredex.yun.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.auth.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.mm.algorithm.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SharedPreferencesUtils {
	/**
	 * 保存登录用户信息。
	 * 
	 * @param c
	 * @param userBo
	 * @param isRememberPwd
	 * 
	 */
	public static void putUserBo(Context c, UserBO userBo,boolean isRememberPwd) {
		SharedPreferences userSp = c.getSharedPreferences(UserBO.TAG, 0);
		SharedPreferences.Editor ed = userSp.edit();
		// clear() drops every key in the user file first, so any key not rewritten below is gone
		// after the commit rather than left over from an earlier user.
		ed.clear();
		ed.putInt(UserBO.USERID, userBo.userId);
		ed.putString(UserBO.USERNAME, userBo.userName);
		// 不记住密码时不保存密码
		ed.putString(UserBO.USERPWD, isRememberPwd ? userBo.userPwd : "");
		ed.putString(UserBO.USERTEL, userBo.userTel);
		ed.putString(UserBO.USERPHOTO, userBo.userPhoto);
		ed.putInt(UserBO.USERSEX, userBo.userSex);
		ed.putInt(UserBO.USERTYPE, userBo.userType);
		ed.putInt(UserBO.USERLEVEL, userBo.userLevel);
		ed.putInt(UserBO.ORDERINGCOUNT, userBo.orderingCount);
		ed.putInt(UserBO.USERSTATUS, userBo.userStatus);
		ed.putString(UserBO.SESSION_KEY,userBo.seesionKey);
		// The choice is stored next to the data so that existPutUserBo and isRemember can read it
		// back later.
		ed.putBoolean(UserBO.ISREMEMBER, isRememberPwd);
		// commit() writes to disk synchronously on the calling thread and returns whether it
		// succeeded.
		ed.commit();
		
	}
	
	//更新保存的用户信息
	/**
	 * 保存登录用户信息，保留原有的记住密码设置。
	 * 
	 * @param c
	 * @param userBo
	 * 
	 */
	public static void existPutUserBo(Context c, UserBO userBo) {
		SharedPreferences userSp = c.getSharedPreferences(UserBO.TAG, 0);
		// The flag must be read before clear() below wipes it; read afterwards it would always
		// fall back to false and the password would be dropped.
		boolean isRemember=userSp.getBoolean(UserBO.ISREMEMBER, false);
		SharedPreferences.Editor ed = userSp.edit();
		ed.clear();
		ed.putInt(UserBO.USERID, userBo.userId);
		ed.putString(UserBO.USERNAME, userBo.userName);
		// For example, a user who logged in without remembering the password still has "" stored
		// here after a profile refresh, even if userBo carries a password.
		ed.putString(UserBO.USERPWD, isRemember ? userBo.userPwd : "");
		ed.putString(UserBO.USERTEL, userBo.userTel);
		ed.putString(UserBO.USERPHOTO, userBo.userPhoto);
		ed.putInt(UserBO.USERSEX, userBo.userSex);
		ed.putInt(UserBO.USERTYPE, userBo.userType);
		ed.putInt(UserBO.USERLEVEL, userBo.userLevel);
		ed.putInt(UserBO.ORDERINGCOUNT, userBo.orderingCount);
		ed.putInt(UserBO.USERSTATUS, userBo.userStatus);
		ed.putString(UserBO.SESSION_KEY,userBo.seesionKey);
		ed.putBoolean(UserBO.ISREMEMBER, isRemember);
		ed.commit();
		
	}
	

	/**
	 * 保存用户的会话session
	 * 
	 * @param c
	 * @param userBo
	 * 
	 */
	public static void putUserSessionKey(Context c, UserBO userBo) {
		SharedPreferences userSp = c.getSharedPreferences(UserBO.TAG, 0);
		SharedPreferences.Editor ed = userSp.edit();
		// There is no clear() here, so every other user key keeps the value from the last full
		// save.
		ed.putString(UserBO.SESSION_KEY,userBo.seesionKey);
		ed.commit();
	}
	
	
	/*
	 * 重置用户头像路径
	 */
	public static void reSetUserBitmapPath(Context c, String path) {
		// The avatar path has its own "userImagePath" file, so the clear() in the user saves does
		// not touch it.
		SharedPreferences bitmapPathSp = c.getSharedPreferences("userImagePath", 0);
		SharedPreferences.Editor ed = bitmapPathSp.edit();
		ed.putString(UserBO.USERBITMAPPATH, path);
		ed.commit();
	}
	
	/*
	 * 获取用户头像路径
	 */
	public static String getUserBitmapPath(Context c) {
		SharedPreferences bitmapPathSp = c.getSharedPreferences("userImagePath", 0);
		String bitmapPath = bitmapPathSp.getString(UserBO.USERBITMAPPATH, "");
		return bitmapPath;
	}
	
	
	/**
	 * 清空用户头像路径
	 * @param c
	 */
	public static void clearUserBitmapPath(Context c) {
		SharedPreferences bitmapPathSp = c.getSharedPreferences("userImagePath", 0);
		SharedPreferences.Editor ed = bitmapPathSp.edit();
		// Clearing stores "" instead of removing the key; getUserBitmapPath returns "" in both
		// cases.
		ed.putString(UserBO.USERBITMAPPATH, "");
		ed.commit();
	}
	

	/**
	 * 获取登录用户信息。
	 * 
	 * @param c
	 * 
	 */
	public static UserBO getUserBo(Context c) {
		// Each field falls back to 0, "" or false when its key is missing, so with an empty file
		// this returns a non-null UserBO whose userId is 0.
		UserBO userBo = new UserBO();
		SharedPreferences userSp = c.getSharedPreferences(UserBO.TAG, 0);
		userBo.userId=userSp.getInt(UserBO.USERID, 0);
		userBo.userName=userSp.getString(UserBO.USERNAME, "");
		userBo.userPwd=userSp.getString(UserBO.USERPWD, "");
		userBo.userTel=userSp.getString(UserBO.USERTEL, "");
		userBo.userPhoto=userSp.getString(UserBO.USERPHOTO, "");
		// None of the writers in this class put USERBITMAPPATH into the UserBO.TAG file, so with
		// only them this yields "".
		userBo.userBitmapPath=userSp.getString(UserBO.USERBITMAPPATH, "");
		userBo.userSex=userSp.getInt(UserBO.USERSEX, 0);
		userBo.userType=userSp.getInt(UserBO.USERTYPE, 0);
		userBo.userLevel=userSp.getInt(UserBO.USERLEVEL, 0);
		userBo.orderingCount=userSp.getInt(UserBO.ORDERINGCOUNT, 0);
		userBo.userStatus=userSp.getInt(UserBO.USERSTATUS, 0);
		userBo.isRemember=userSp.getBoolean(UserBO.ISREMEMBER, false);
		userBo.seesionKey=userSp.getString(UserBO.SESSION_KEY,"");
		
		return userBo;

	}

	/**
	 * 检查用户是否已登录。
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isLogined(Context c) {
		UserBO userBo = getUserBo(c);
		// Both conditions must hold: an id above zero and a status of exactly 1. For example,
		// userId 12 with userStatus 0 counts as not logged in, and so does an empty file (userId
		// 0).
		if (userBo != null && userBo.userId > 0 && userBo.userStatus == 1) {
			return true;
		}
		return false;

	}
	
	/**
	 * 是否记住密码
	 * @param c
	 * @return
	 */
	
	public static boolean isRemember(Context c){
		UserBO userBo = getUserBo(c);
		// True only when the last full save stored ISREMEMBER as true; an empty file gives false.
		if (userBo != null && userBo.isRemember) {
			return true;
		}
		return false;
	}
	
     /*
      * 保存当前城市
      */
	public static void putCurrentCity(Context c,String cityName){
		SharedPreferences cityNameSp=c.getSharedPreferences("LocationCity",0);
		SharedPreferences.Editor ed=cityNameSp.edit();
		ed.putString("cityName", cityName);
		ed.commit();
	}
	
	
	/*
	 * 获取最后一次保存的城市
	 */
	public static String getLastCurrentCity(Context c){
		// This fixed city name is the result whenever nothing usable is stored.
		String retCity="厦门市";
		SharedPreferences cityNameSp=c.getSharedPreferences("LocationCity",0);
		// Because the read default is the same name, this check fails only when an empty string
		// was saved explicitly, and then the default is returned instead of "".
		if(!TextUtils.isEmpty(cityNameSp.getString("cityName", "厦门市"))){
			retCity=cityNameSp.getString("cityName", "厦门市");
		}
		
		return retCity;
	}
	
	/**
	 * 保存用户信息头像的图片路径
	 * @param c
	 * @param imagePath
	 */
	public static void putImagePath(Context c, String imagePath){
		SharedPreferences imageSp=c.getSharedPreferences("imageDown",0);
		
		// An empty or null path is ignored and the previous path stays; clearImagePath is the way
		// to blank it.
		if(!TextUtils.isEmpty(imagePath)){
		SharedPreferences.Editor editor=imageSp.edit();
		editor.putString("imagePath", imagePath);
		editor.commit();
		}
	}
	
	public static void clearImagePath(Context c){
		SharedPreferences imageSp=c.getSharedPreferences("imageDown",0);
		SharedPreferences.Editor editor=imageSp.edit();
		editor.putString("imagePath", "");
		editor.commit();
	}
	
	
	/**
	 * 获取用户信息头像的图片路径
	 * @param c
	 * @return
	 */
	public static String getImagePath(Context c){
		SharedPreferences imageSp=c.getSharedPreferences("imageDown",0);
		return imageSp.getString("imagePath", "");
	}
	
	/*
	 * 保存是照片mark
	 */
	public static void putPhoto(Context c,Boolean photo){
		SharedPreferences photoSp = c.getSharedPreferences("photo", 0);
		SharedPreferences.Editor editor=photoSp.edit();
		editor.putBoolean("photo", photo);
		editor.commit();
	}
	
	/*
	 * 获取是否照片mark
	 */
	
	public static Boolean getPhoto(Context c){
		SharedPreferences photoSp = c.getSharedPreferences("photo", 0);
		// Defaults to true when nothing was saved, while getTrends and getJpush default to false.
		return photoSp.getBoolean("photo", true);
	}
	
	/*
	 * 保存是否有消息的状态
	 */
	public static void putTrends(Context c,Boolean trends){
		SharedPreferences trendsSp = c.getSharedPreferences("trends", 0);
		SharedPreferences.Editor editor=trendsSp.edit();
		editor.putBoolean("trends", trends);
		editor.commit();
	}
	
	/*
	 * 获取是否有消息的状态
	 */
	
	public static Boolean getTrends(Context c){
		SharedPreferences trendsSp = c.getSharedPreferences("trends", 0);
		return trendsSp.getBoolean("trends", false);
	}
	
	//@绑定的OAuth对象
	public static void saveOAuth(Context c,OAuthV2 oAuth) {
		SharedPreferences preferences=c.getSharedPreferences("oauth", 0);
		
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		// If serialization throws an IOException, nothing is committed and the previously stored
		// value stays.
		try {
			// Java serialization requires OAuthV2 to be Serializable. The bytes are turned into
			// text because SharedPreferences stores strings, not byte arrays.
			ObjectOutputStream oos=new ObjectOutputStream(baos);
			oos.writeObject(oAuth);
			//oAuth_Base64:将对象保存为BASE64编码字符串
			String oAuth_Base64=new String(Base64.encodeToByte(baos.toByteArray(), true));
			SharedPreferences.Editor editor=preferences.edit();
			editor.putString("oAuth2", oAuth_Base64);
			editor.commit();
		} catch (IOException e) {
		}
	}
	
	public static OAuthV2 readOAuth(Context c){
		SharedPreferences preferences=c.getSharedPreferences("oauth", 0);
		String oAuthBase64=preferences.getString("oAuth2", "");

		//读取字节
		byte[] base64=Base64.decode(oAuthBase64.getBytes());
		//封装到字节流
		ByteArrayInputStream bais=new ByteArrayInputStream(base64);
		
		// Stays null, and is returned as null, when the bytes cannot be read as a stream or the
		// class is not found; callers must handle null.
		OAuthV2 oAuth2=null;
		try {
			//再次封装
			ObjectInputStream bis=new ObjectInputStream(bais);
			try {
				//读取对象
				oAuth2=(OAuthV2) bis.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return oAuth2;
	}
	
	public static void clearTencentAccessToken(Context c){
		SharedPreferences preferences=c.getSharedPreferences("oauth", 0);
		SharedPreferences.Editor editor=preferences.edit();
		// Stores "" instead of removing the key, so a later readOAuth decodes an empty string.
		editor.putString("oAuth2", "");
		editor.commit();
	}
	
	/*
	 * 极光推送，保存开关
	 */
	public static void putJpush(Context c,Boolean jpush){
		SharedPreferences userJphsh = c.getSharedPreferences("userJphsh", 0);
		SharedPreferences.Editor ed = userJphsh.edit();
		// The file is "userJphsh" and the key is "jphsh"; getJpush must use the same spellings.
		ed.putBoolean("jphsh", jpush);
		ed.commit();
	}
	
	/*
	 * 极光推送获取开关
	 */
	public static Boolean getJpush(Context c){
		SharedPreferences userJphsh = c.getSharedPreferences("userJphsh", 0);
		Boolean jpush=userJphsh.getBoolean("jphsh", false);
		return jpush;
	}

}
