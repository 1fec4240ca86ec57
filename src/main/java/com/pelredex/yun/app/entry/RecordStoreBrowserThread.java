/*
 * Runs the store-browse database write off the calling thread. The constructor captures the store,
 * table name and helper, and run passes them to StoreBO.initBrowserStore.
 */
package com.pelredex.yun.app.entry;

import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.common.database.DBHelper;

public class RecordStoreBrowserThread extends Thread {

	private StoreBO storeBO;
	private String tableName;
	private DBHelper dbHelper;
	public RecordStoreBrowserThread(StoreBO storeBO, String tableName, DBHelper dbHelper) {
		this.storeBO = storeBO;
		this.tableName = tableName;
		this.dbHelper = dbHelper;
	}

	@Override
	public void run() {
		StoreBO.initBrowserStore(this.storeBO, this.dbHelper, this.tableName);
	}

}
