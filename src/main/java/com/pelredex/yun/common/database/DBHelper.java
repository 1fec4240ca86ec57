/*
 * Creates the local SQLite schema when the database file is first opened. It holds order and
 * order-line tables linked by orderId, an address table and three browsing-history tables. Both
 * store-history tables share one column list, so a change to STORE_BROWSE_COLUMNS alters both.
 * onCreate runs only when no database exists, so editing these statements alone does not change
 * the tables on devices that already have one.
 */
package com.pelredex.yun.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：购物车订单（m_order、m_order_detail，orderState 0 为待提交）、收货地址（m_addr），
 * 以及店铺和优惠的浏览历史（m_store_browse、m_discount_store_browse、m_discount_browse）。
 * 列名即各BO的COLUMNS常量。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mstore.db";
	private static final int DB_VERSION = 1;
	/** 浏览历史中的店铺列（不保存店铺图片） */
	private static final String STORE_BROWSE_COLUMNS = "(storeId INTEGER, storeName TEXT, storeType INTEGER, storeTel TEXT, "
			+ "storeAddr TEXT, storeLng TEXT, storeLat TEXT, openTime TEXT, isDeliver INTEGER, deliverPrice TEXT, "
			+ "deliverDesc TEXT, goodValue INTEGER, isYunpos INTEGER, isHadDiscount INTEGER, isHadGood INTEGER, "
			+ "isCollected INTEGER, cityId INTEGER, cityName TEXT, browseDate INTEGER, geoDist TEXT)";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// orderId is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
		db.execSQL("CREATE TABLE m_order (orderId INTEGER PRIMARY KEY, orderNo TEXT, orderTime TEXT, "
				+ "orderState INTEGER DEFAULT 0, orderStateDesc TEXT, orderDesc TEXT, totalPrice REAL DEFAULT 0, "
				+ "totalNum INTEGER DEFAULT 0, storeId INTEGER, storeName TEXT, isHadDiscount INTEGER DEFAULT 0, "
				+ "isHadGood INTEGER DEFAULT 0, id INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE m_order_detail (id INTEGER, name TEXT, productPhoto TEXT, standard TEXT, unit TEXT, "
				+ "price REAL DEFAULT 0, buycount INTEGER DEFAULT 0, type INTEGER DEFAULT 0, orderId INTEGER)");
		// desc is quoted because it is an SQL keyword, as in ORDER BY ... DESC.
		db.execSQL("CREATE TABLE m_addr (id INTEGER, contract TEXT, telphone TEXT, address TEXT, \"desc\" TEXT, "
				+ "state INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE m_store_browse " + STORE_BROWSE_COLUMNS);
		db.execSQL("CREATE TABLE m_discount_store_browse " + STORE_BROWSE_COLUMNS);
		db.execSQL("CREATE TABLE m_discount_browse (discountId INTEGER, storeId INTEGER, discountTitle TEXT, "
				+ "discountDesc TEXT, startTime TEXT, endTime TEXT, discountPhoto TEXT, geoDist TEXT, browseDate INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第1版
	}
}
