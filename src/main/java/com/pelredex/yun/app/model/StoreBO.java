/*
 * Models a store, both as a data holder and as a row in a local SQLite table of browsed stores.
 * parseContentValues turns a store into column values keyed by the static column names, and
 * parseBo reads those same names back from a cursor row. initBrowserStore uses parseContentValues
 * to insert or update one row per storeId, stamping browseDate with the current time, so a query
 * ordered by ORDER_SORT lists the most recently viewed stores first. deleteStoreBrowser empties
 * the history table, and shareStore builds share text from a store's name.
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

public class StoreBO extends BaseBO implements Serializable {

	public static final String TAG = StoreBO.class.getSimpleName();// TAG
	
	private static final long serialVersionUID = 1L;

	/**
	 * Same-type list, so one StoreBO can act as a container for a list of stores as well as a
	 * single record.
	 */
	public List<StoreBO> data = new ArrayList<StoreBO>();// 等待刷新的数据

	public List<ProductTypeBO> productTypeList = new ArrayList<ProductTypeBO>();// 店铺有的商品类型

	public List<DiscountBO> discountList = new ArrayList<DiscountBO>();// 店铺打折的商品列表

	public int storeId;// 店铺id
	public String storeName;// 店铺名称
	public int storeType;// 店铺类型
	public String storeTel;// 店铺电话
	public String storeAddr;// 店铺地址
	/**
	 * storeState, storeRange, isVirtual and storePhoto have no entry in COLUMNS, so they are not
	 * saved to or read back from the browse table and come back as defaults from parseBo.
	 */
	public int storeState;// 店铺状态
	public String storeLng;// 店铺经度
	public String storeLat;// 店铺纬度
	public String opentTime;// 营业时间
	public String storeRange;// 距离
	public int isDeliver;// 是否送货
	public String deliverPrice;// 送货费
	public String deliverDesc;// 是否送货描述
	public int goodValue;// 点赞数
	public int isYunpos;// 是否云pos覆盖
	public int isVirtual;// 是否虚拟店铺
	public int isHadDiscount;// 是否有打折
	public int isHadGood;// 是否有点赞过
	public int isCollected;// 是否收藏了
	public int cityId;// 城市id
	public String cityName;// 城市名称
	public String storePhoto;// 店铺图片
	public String geoDist;// 距离

	/**
	 * 表字段
	 */
	public static String STOREID = "storeId";// 店铺id
	public static String STORENAME = "storeName";// 店铺名称
	public static String STORETYPE = "storeType";// 店铺类型
	public static String STORETEL = "storeTel";// 店铺电话
	public static String STOREADD = "storeAddr";// 店铺地址
	public static String STORELNG = "storeLng";// 店铺经度
	public static String STORELAT = "storeLat";// 店铺纬度
	public static String OPENTIME = "openTime";// 营业时间
	public static String ISDELIVER = "isDeliver";// 是否送货
	public static String DELIVERPRICE = "deliverPrice";// 送货费
	public static String DELIVERDESC = "deliverDesc";// 是否送货描述
	public static String GOODVALUE = "goodValue";// 点赞数
	public static String ISYUNPOS = "isYunpos";// 是否云pos覆盖
	public static String ISHADDISCOUNT = "isHadDiscount";// 是否有打折
	public static String ISHADGOOD = "isHadGood";// 是否有点赞过
	public static String ISCOLLECTED = "isCollected";// 是否收藏了
	public static String CITYID = "cityId";// 城市id
	public static String CITYNAME = "cityName";// 城市名称
	/**
	 * No matching field: only initBrowserStore writes it, as epoch milliseconds, and ORDER_SORT
	 * sorts on it.
	 */
	public static String BROWSEDATE = "browseDate";
	public static String STOREPHOTO = "storePhoto";// 店铺图片
	public static String GEODIST = "geoDist";// 距离

	/**
	 * Projection used by initBrowserStore's existence query; it and the keys in parseContentValues
	 * and parseBo must name the same table columns.
	 */
	public static final String[] COLUMNS = { STOREID, STORENAME, STORETYPE,
			STORETEL, STOREADD, STORELNG, STORELAT, OPENTIME, ISDELIVER,
			DELIVERPRICE, DELIVERDESC, GOODVALUE, ISYUNPOS, ISHADDISCOUNT,
			ISHADGOOD, ISCOLLECTED, CITYID, CITYNAME, BROWSEDATE, GEODIST };

	/**
	 * Meant as an orderBy argument, giving the newest browseDate, and so the latest view, first.
	 */
	public static final String ORDER_SORT = BROWSEDATE + " DESC ";// 浏览历史
	/**
	 * Returns null for a null store; otherwise fills every COLUMNS entry except BROWSEDATE, which
	 * the caller adds.
	 */
	public static ContentValues parseContentValues(StoreBO storeBO) {
		ContentValues values = null;
		if (storeBO != null) {
			values = new ContentValues();
			values.put(STOREID, storeBO.storeId);
			values.put(STORENAME, storeBO.storeName);
			values.put(STORETYPE, storeBO.storeType);
			values.put(STORETEL, storeBO.storeTel);
			values.put(STOREADD, storeBO.storeAddr);
			values.put(STORELNG, storeBO.storeLng);
			values.put(STORELAT, storeBO.storeLat);
			values.put(OPENTIME, storeBO.opentTime);
			values.put(ISDELIVER, storeBO.isDeliver);
			values.put(DELIVERPRICE, storeBO.deliverPrice);
			values.put(DELIVERDESC, storeBO.deliverDesc);
			values.put(GOODVALUE, storeBO.goodValue);
			values.put(ISYUNPOS, storeBO.isYunpos);
			values.put(ISHADDISCOUNT, storeBO.isHadDiscount);
			values.put(ISHADGOOD, storeBO.isHadGood);
			values.put(ISCOLLECTED, storeBO.isCollected);
			values.put(CITYID, storeBO.cityId);
			values.put(CITYNAME, storeBO.cityName);
			values.put(GEODIST, storeBO.geoDist);
		}
		return values;
	}

	/**
	 * Reads only the row the cursor already points at, so the caller must move it first; it
	 * neither advances nor closes the cursor, and returns null for a null cursor.
	 */
	public static StoreBO parseBo(Cursor cursor) {
		StoreBO storeBO = null;
		if (cursor != null) {
			storeBO = new StoreBO();
			storeBO.storeId = cursor.getInt(cursor.getColumnIndex(STOREID));
			storeBO.storeName = cursor.getString(cursor.getColumnIndex(STORENAME));
			storeBO.storeType = cursor.getInt(cursor.getColumnIndex(STORETYPE));
			storeBO.storeTel = cursor.getString(cursor.getColumnIndex(STORETEL));
			storeBO.storeAddr = cursor.getString(cursor.getColumnIndex(STOREADD));
			storeBO.storeLng = cursor.getString(cursor.getColumnIndex(STORELNG));
			storeBO.storeLat = cursor.getString(cursor.getColumnIndex(STORELAT));
			storeBO.opentTime = cursor.getString(cursor.getColumnIndex(OPENTIME));
			storeBO.isDeliver = cursor.getInt(cursor.getColumnIndex(ISDELIVER));
			storeBO.deliverPrice = cursor.getString(cursor
					.getColumnIndex(DELIVERPRICE));
			storeBO.deliverDesc = cursor
					.getString(cursor.getColumnIndex(DELIVERDESC));
			storeBO.goodValue = cursor.getInt(cursor.getColumnIndex(GOODVALUE));
			storeBO.isYunpos = cursor.getInt(cursor.getColumnIndex(ISYUNPOS));
			storeBO.isHadDiscount = cursor.getInt(cursor
					.getColumnIndex(ISHADDISCOUNT));
			storeBO.isHadGood = cursor.getInt(cursor.getColumnIndex(ISHADGOOD));
			storeBO.isCollected = cursor.getInt(cursor.getColumnIndex(ISCOLLECTED));
			storeBO.cityId = cursor.getInt(cursor.getColumnIndex(CITYID));
			storeBO.cityName = cursor.getString(cursor.getColumnIndex(CITYNAME));
			storeBO.geoDist = cursor.getString(cursor.getColumnIndex(GEODIST));
		}
		return storeBO;
	}
	
	/**
	 * initBrowserStore:初始化浏览店铺. <br/>
	 */
	public static void initBrowserStore(StoreBO storeBO,DBHelper helper,String tableName){
		ContentValues content = StoreBO.parseContentValues(storeBO);
		// Refreshed on every view, so viewing the same store again moves it to the top instead of
		// adding a second row.
		content.put(StoreBO.BROWSEDATE, System.currentTimeMillis());
		String where = StoreBO.STOREID + "=?";
		// The id becomes the single bound argument, e.g. storeId 42 gives whereArgs {"42"} for
		// "storeId=?".
		String[] whereArgs = {String.valueOf(storeBO.storeId).trim()};
		
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(tableName, StoreBO.COLUMNS, where, whereArgs, null, null, null);
		// If any row for storeId 42 exists it is overwritten with the new values and time; if none
		// exists a new row is inserted.
		if(cursor != null && cursor.moveToNext()){
			db.update(tableName, content, where, whereArgs);
		}else{
			db.insert(tableName, null, content);
		}
		// Closes both the cursor and the database before returning, so each call opens its own
		// writable database from the helper.
		cursor.close();
		db.close();
	}
	/**
	 * deleteStoreBrowser:(清除浏览记录). <br/>
	 */
	public static void deleteStoreBrowser(DBHelper helper){
		// Removes every row, since the where clause is null, and always from the fixed table
		// "m_store_browse", whatever table name initBrowserStore was given.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("m_store_browse", null, null);
		db.close();
	}
	
	/**
	 * shareStore:分享店铺. <br/>
	 */
	public static String shareStore(Context context, StoreBO storeBo) {
		// Builds fixed Chinese text; the store name is added in 【】 brackets only when the store is
		// non-null and its name is non-empty, otherwise the sentence runs on without it; the
		// download link comes from the app_download_url string resource, so context must be
		// non-null.
		StringBuffer retObj = new StringBuffer();
		retObj.append("我正在使用@掌上便利，发现了");
		
		if(null != storeBo && !TextUtils.isEmpty(storeBo.storeName)){
			retObj.append("【").append(storeBo.storeName).append("】");
		}
		retObj.append("很有趣哦！店家详情可在掌上便利上查看哦！掌上便利下载地址:")
		.append(context.getString(R.string.app_download_url)).append("。");
		return retObj.toString();
	}

}
