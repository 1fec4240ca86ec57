/*
 * Holds the upload parameter names sign, attach and uid plus the result fields errorid and
 * errormsg; unlike the other models it does not extend BaseBO.
 */
package com.pelredex.yun.app.model;

import java.io.Serializable;

public class UploadUserPhotoBO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SIGN = "sign";// 签名
	public static final String ATTACH = "attach";// 图片
	public static final String UID = "uid";// 用户ID
	
	public int  errorid ; 
	public String errormsg ;
	
}
