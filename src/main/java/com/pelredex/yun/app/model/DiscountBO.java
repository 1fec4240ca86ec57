/*
 * Discount record tied to a store, with helpers that write it to and read it from the
 * m_discount_browse table of viewed discounts, clear that table, and build share text.
 * initBrowserDiscount upserts by discountId: it queries first, then updates an existing row or
 * inserts a new one. Reads go through initStoreBoByDiscount, which also fills the nested StoreBO
 * from store columns in the same cursor.
 */
package com.pelredex.yun.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelredex.yun.R;
import com.pelredex.yun.common.database.DBHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscountBO extends BaseBO implements Serializable {

	/**
	 * 优惠
	 */
	private static final long serialVersionUID = 1L;

	public static final String TAG =  DiscountBO.class.getSimpleName();

	/**
	 * Set by the no-argument constructor, so parseContentValues and initStoreBoByDiscount can
	 * dereference it without a check.
	 */
	public StoreBO storeBo;
	
	public int discountId;

	public String discountTitle;// 标题

	public String discountDesc;// 描述

	public String startTime;// 开始时间

	public String endTime;// 结束时间

	public String discountPhoto;// 活动图片

	public List<DiscountBO>  data = new ArrayList<DiscountBO>();
	
	

	public DiscountBO() {
		super();
		storeBo = new StoreBO();
	}

	public static String DISCOUNTID = "discountId";
	public static String DISCOUNTTITLE = "discountTitle";
	public static String DISCOUNTDESC = "discountDesc";
	public static String STARTTIME = "startTime";
	public static String ENDTIME = "endTime";
	public static String DISCOUNTPHOTO = "discountPhoto";
	public static String BROWSEDATE = "browseDate";
	
	/**
	 * Projection for initBrowserDiscount's existence query; it lists no store fields beyond the id
	 * and distance.
	 */
	public static final String[] COLUMNS = { StoreBO.STOREID, DISCOUNTID, DISCOUNTTITLE,
			DISCOUNTDESC, STARTTIME, StoreBO.GEODIST, ENDTIME,
			DISCOUNTPHOTO, BROWSEDATE };

	/**
	 * Sorts by browse date, latest first.
	 */
	public static final String ORDER_SORT = BROWSEDATE + " DESC ";
	
	
	
	/**
	 * Maps the discount fields plus the store id to columns; the browse date and distance are not
	 * set here. A null input returns null.
	 */
	public static ContentValues parseContentValues(DiscountBO discountBo) {
		ContentValues retObj = null;
		if (discountBo != null) {
			retObj = new ContentValues();
			retObj.put(DISCOUNTID, discountBo.discountId);
			retObj.put(DISCOUNTTITLE, discountBo.discountTitle);
			retObj.put(DISCOUNTDESC, discountBo.discountDesc);
			retObj.put(STARTTIME, discountBo.startTime);
			retObj.put(ENDTIME, discountBo.endTime);
			retObj.put(DISCOUNTPHOTO, discountBo.discountPhoto);
			retObj.put(StoreBO.STOREID, discountBo.storeBo.storeId);
		}
		return retObj;
	}


	
	/**
	 * Reads the current row. The cursor must also carry the StoreBO columns, because
	 * getColumnIndex returns -1 for a name it lacks. A null cursor gives null.
	 */
	public static DiscountBO initStoreBoByDiscount(Cursor cursor) {
		DiscountBO retObj = null;
		if (cursor != null) {
			retObj = new DiscountBO();
			retObj.discountId = cursor.getInt(cursor.getColumnIndex(DISCOUNTID));
			retObj.discountTitle = cursor.getString(cursor.getColumnIndex(DISCOUNTTITLE));
			retObj.discountDesc = cursor.getString(cursor.getColumnIndex(DISCOUNTDESC));
			retObj.startTime = cursor.getString(cursor.getColumnIndex(STARTTIME));
			retObj.endTime = cursor.getString(cursor.getColumnIndex(ENDTIME));
			retObj.discountPhoto = cursor.getString(cursor.getColumnIndex(DISCOUNTPHOTO));
			retObj.storeBo.storeId = cursor.getInt(cursor.getColumnIndex(StoreBO.STOREID));
			retObj.storeBo.storeName = cursor.getString(cursor.getColumnIndex(StoreBO.STORENAME));	
			retObj.storeBo.storeType = cursor.getInt(cursor.getColumnIndex(StoreBO.STORETYPE));
			retObj.storeBo.storeTel = cursor.getString(cursor.getColumnIndex(StoreBO.STORETEL));
			retObj.storeBo.storeAddr = cursor.getString(cursor.getColumnIndex(StoreBO.STOREADD));
			retObj.storeBo.storeLng = cursor.getString(cursor.getColumnIndex(StoreBO.STORELNG));
			retObj.storeBo.storeLat = cursor.getString(cursor.getColumnIndex(StoreBO.STORELAT));
			retObj.storeBo.opentTime = cursor.getString(cursor.getColumnIndex(StoreBO.OPENTIME));
			retObj.storeBo.isDeliver = cursor.getInt(cursor.getColumnIndex(StoreBO.ISDELIVER));
			retObj.storeBo.deliverPrice = cursor.getString(cursor.getColumnIndex(StoreBO.DELIVERPRICE));
			retObj.storeBo.deliverDesc = cursor.getString(cursor.getColumnIndex(StoreBO.DELIVERDESC));	
			retObj.storeBo.goodValue = cursor.getInt(cursor.getColumnIndex(StoreBO.GOODVALUE));
			retObj.storeBo.isYunpos = cursor.getInt(cursor.getColumnIndex(StoreBO.ISYUNPOS));
			retObj.storeBo.isHadDiscount = cursor.getInt(cursor.getColumnIndex(StoreBO.ISHADDISCOUNT));
			retObj.storeBo.isHadGood = cursor.getInt(cursor.getColumnIndex(StoreBO.ISHADGOOD));
			retObj.storeBo.isCollected = cursor.getInt(cursor.getColumnIndex(StoreBO.ISCOLLECTED));	
			retObj.storeBo.cityId = cursor.getInt(cursor.getColumnIndex(StoreBO.CITYID));
			retObj.storeBo.cityName = cursor.getString(cursor.getColumnIndex(StoreBO.CITYNAME));	
		}
		return retObj;
	}

	/**
	 * discountBo must be non-null: parseContentValues tolerates null, but the next lines read
	 * discountId directly.
	 */
	public static void initBrowserDiscount(final DiscountBO discountBo, DBHelper dbHelper){
		final ContentValues cv = DiscountBO.parseContentValues(discountBo);
		final String where =  DISCOUNTID + "= ?";
		final String[] whereValue = { String.valueOf(discountBo.discountId).trim() };
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("m_discount_browse",DiscountBO.COLUMNS, where, whereValue, null, null, null);
		// A matching row switches to update, so repeated views of the same discount keep one row
		// per discountId; an empty cursor means insert.
		if (cursor.moveToNext()) {
			db.update("m_discount_browse", cv, where, whereValue);
		}else{
			db.insert("m_discount_browse", null, cv);
		}
		// The cursor is closed before the database, so neither stays open after the write.
		cursor.close();
		db.close();
	}
	
	/**
	 * Removes every row of m_discount_browse, since the where clause is null.
	 */
	public static void deleteDiscountBrowser(DBHelper dbHelper){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("m_discount_browse", null, null);
		db.close();
	}
	
	/**
	 * Example: store "S" and title "T" give the opening phrase, then 【S】【T】, then the closing
	 * sentence with the download link; empty parts are skipped.
	 */
	public static String shareDiscount(Context context, DiscountBO discountBo) {
		StringBuffer retObj = new StringBuffer();
		retObj.append("我正在使用@掌上便利，发现了");
		if (discountBo != null) {
			if (discountBo.storeBo!=null && !TextUtils.isEmpty(discountBo.storeBo.storeName)) {
				retObj.append("【").append(discountBo.storeBo.storeName).append("】");
			}
			if(!TextUtils.isEmpty(discountBo.discountTitle)){
			    retObj.append("【").append(discountBo.discountTitle).append("】");
			}		
			retObj.append("优惠活动，超实惠哦！详细信息可在掌上便利上查看哦!掌上便利下载地址：").append(
					context.getString(R.string.app_download_url)+"。");
		}
		return retObj.toString();
	}
}
