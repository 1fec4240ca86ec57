/*
 * Moves orders between in-memory OrderBO objects, local SQLite tables and a request parameter map.
 * Order rows live in m_order, their lines in m_order_detail, and delivery addresses in m_addr.
 * Each order row flattens its store fields and address id into its own columns, which
 * parseContentValues writes and parseBO reads back. The read methods see only rows whose
 * orderState is 0. doOperateOrder is the write entry point: it chooses between updating or
 * inserting an order under an existing id and adding one under a new id.
 */
package com.pelredex.yun.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.pelredex.yun.common.database.DBHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderBO extends BaseBO implements Serializable {

	public final static String ORDERID = "orderId";
	public final static String ORDERNO = "orderNo";
	public final static String ORDERTIME = "orderTime";
	public final static String ORDERSTATE = "orderState";
	public final static String ORDERSTATEDESC = "orderStateDesc";
	public final static String TOTALPRICE = "totalPrice";
	public final static String TOTALNUM = "totalNum";
	public final static String ORDERREACHTIME = "orderReachTime";
	public final static String ORDERDESC = "orderDesc";

	private static final long serialVersionUID = 1L;
	public final static String TAG = OrderBO.class.getSimpleName();
	/**
	 * Projection used by every m_order query here, and the set of columns parseBO expects to find
	 * on the cursor.
	 */
	public final static String[] COLUMNS = { ORDERID, ORDERNO, ORDERTIME, ORDERSTATE,ORDERSTATEDESC,ORDERDESC, TOTALPRICE, TOTALNUM,
											 StoreBO.STOREID, StoreBO.STORENAME, StoreBO.ISHADDISCOUNT, StoreBO.ISHADGOOD,
											 AddrBO.ID };
	
	public int orderId;
	public String orderNo;
	public String orderTime;
	public int orderState;
	public String orderStateDesc;
	public String orderDesc;
	public double totalPrice;
	public int totalNum;
	public String orderReachTime;
	/**
	 * Persistence in this class reads and writes the store fields through storeBo, not through the
	 * flat storeId, storeName and similar fields below.
	 */
	public AddrBO addrBo = new AddrBO();
	public StoreBO storeBo = new StoreBO();
	
	public int storeId;
	public int storeType;
	public String storeName;
	public String storePhoto;
	public String storeTel;
	public int isHadDiscount;
	public int isHadGood;
	
	public String pushMsg;
	public String pushTime;
	public List<OrderStateBO> orderStateBo = new ArrayList<OrderStateBO>();
	public List<OrderDetailBO> detailList = new ArrayList<OrderDetailBO>();
	public List<OrderBO> data= new ArrayList<OrderBO>();
	
	
	/**
	 * Returns null when bo is null. orderStateDesc and orderReachTime are not written, so a round
	 * trip through the table keeps only the columns put here.
	 */
	public static ContentValues parseContentValues(OrderBO bo) {
		ContentValues retValue = null;
		if (bo != null) {
			retValue = new ContentValues();
			retValue.put(ORDERID, bo.orderId);
			retValue.put(ORDERNO, bo.orderNo);
			retValue.put(ORDERTIME, bo.orderTime);
			retValue.put(ORDERSTATE, bo.orderState);
			retValue.put(TOTALPRICE, bo.totalPrice);
			retValue.put(TOTALNUM, bo.totalNum);
			retValue.put(ORDERDESC, bo.orderDesc);
			
			retValue.put(StoreBO.STOREID, bo.storeBo.storeId);
			retValue.put(StoreBO.STORENAME, bo.storeBo.storeName);
			retValue.put(StoreBO.ISHADDISCOUNT, bo.storeBo.isHadDiscount);
			retValue.put(StoreBO.ISHADGOOD, bo.storeBo.isHadGood);
			
			retValue.put(AddrBO.ID, bo.addrBo.id);
		}
		
		return retValue;
	}
	
	/**
	 * The cursor must already be on a row and must contain every column in COLUMNS, because
	 * getColumnIndex is not checked. A null cursor gives a default OrderBO. Only the address id is
	 * filled in; the full address comes from m_addr in getOrderInfoById.
	 */
	public static OrderBO parseBO(Cursor cursor) {
		OrderBO retValue = new OrderBO();
		if (cursor != null) {
			retValue.orderId = cursor.getInt(cursor.getColumnIndex(ORDERID));
			retValue.orderNo = cursor.getString(cursor.getColumnIndex(ORDERNO));
			retValue.orderTime = cursor.getString(cursor.getColumnIndex(ORDERTIME));
			retValue.orderState = cursor.getInt(cursor.getColumnIndex(ORDERSTATE));
			retValue.orderStateDesc = cursor.getString(cursor.getColumnIndex(ORDERSTATEDESC));
			retValue.orderDesc = cursor.getString(cursor.getColumnIndex(ORDERDESC));
			retValue.totalPrice = cursor.getDouble(cursor.getColumnIndex(TOTALPRICE));
			retValue.totalNum = cursor.getInt(cursor.getColumnIndex(TOTALNUM));
			retValue.storeBo.storeId = cursor.getInt(cursor.getColumnIndex(StoreBO.STOREID));
			retValue.storeBo.isHadDiscount = cursor.getInt(cursor.getColumnIndex(StoreBO.ISHADDISCOUNT));
			retValue.storeBo.isHadGood = cursor.getInt(cursor.getColumnIndex(StoreBO.ISHADGOOD));
			retValue.storeBo.storeName = cursor.getString(cursor.getColumnIndex(StoreBO.STORENAME));
			retValue.addrBo.id = cursor.getInt(cursor.getColumnIndex(AddrBO.ID));
		}
		
		return retValue;
	}
	
	/**
	 * Fills the caller's paramsMap in place. The address and the detail lines are sent as JSON
	 * strings under "addrBo" and "detailList", and a detail line's unit is sent under the key
	 * "standard". An empty or null detail list is sent as "[]".
	 */
	public static void initSubmitOrderData(OrderBO orderBo,HashMap<String, Object> paramsMap) {
		paramsMap.put(ORDERTIME, orderBo.orderTime);
		paramsMap.put(ORDERSTATE, orderBo.orderState);
		paramsMap.put(TOTALPRICE, orderBo.totalPrice);
		paramsMap.put(TOTALNUM, orderBo.totalNum);
		paramsMap.put(ORDERREACHTIME, orderBo.orderReachTime);
		paramsMap.put(ORDERDESC, orderBo.orderDesc);
		paramsMap.put(StoreBO.STOREID, orderBo.storeBo.storeId);
		paramsMap.put(StoreBO.STORENAME, orderBo.storeBo.storeName);
		paramsMap.put(StoreBO.ISHADDISCOUNT, orderBo.storeBo.isHadDiscount);
		paramsMap.put(StoreBO.ISHADGOOD, orderBo.storeBo.isHadGood);

		Gson gson = new Gson();
		HashMap<String, Object> addrMap = new HashMap<String, Object>();
		// An address id of 0 or less is left out, so the address goes without an id.
		if(orderBo.addrBo.id>0){
			addrMap.put(AddrBO.ID, orderBo.addrBo.id);
		}
		addrMap.put(AddrBO.CONTRACT, orderBo.addrBo.contract);
		addrMap.put(AddrBO.TELPHONE, orderBo.addrBo.telphone);
		addrMap.put(AddrBO.ADDRESS, orderBo.addrBo.address);
		addrMap.put(AddrBO.DESC, orderBo.addrBo.desc);
		paramsMap.put("addrBo", gson.toJson(addrMap));
		
		List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
		  if(orderBo.detailList!=null&&orderBo.detailList.size()>0){
			  for(OrderDetailBO detailBo:orderBo.detailList){
				  HashMap<String, Object> itemMap = new HashMap<String, Object>();
				  itemMap.put("id", detailBo.id);
				  itemMap.put("name", detailBo.name);
				  itemMap.put("standard", detailBo.unit);
				  itemMap.put("price", detailBo.price);
				  itemMap.put("buycount", detailBo.buycount);
				  itemMap.put("type", detailBo.type);
				  itemList.add(itemMap);
			  }	 
		  }
		  paramsMap.put("detailList", gson.toJson(itemList));
	}
	
	/**
	 * Sums totalNum over pending orders only (orderState 0); for example, orders with totals 2 and
	 * 3 give 5.
	 */
	public static int GetTotalOrderProductNum(DBHelper dbHelper){
		int totalnum=0;	
		List<OrderBO> orderList = getOrderList(dbHelper);
		for(OrderBO orderBO:orderList){
			totalnum+=orderBO.totalNum;
		}
		return totalnum;
	}
	
	public static double GetTotalOrderPrice(DBHelper dbHelper){
		double totalprice=0;	
		List<OrderBO> orderList = getOrderList(dbHelper);
		for(OrderBO orderBO:orderList){
			totalprice+=orderBO.totalPrice;
		}
		return totalprice;
	}
	
	/**
	 * Returns every order row with orderState 0, and an empty list when there are none. Detail
	 * lines and the full address are not loaded.
	 */
	public static List<OrderBO> getOrderList(DBHelper dbHelper) {
		List<OrderBO> retList = new ArrayList<OrderBO>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = ORDERSTATE+" = 0 ";
		Cursor cursor = db.query("m_order", COLUMNS, whereClause, null, null, null, null);
		while (cursor.moveToNext()) {
			OrderBO orderBo = parseBO(cursor);
			retList.add(orderBo);
		}
		cursor.close();
		return retList;
	}
	
	/**
	 * When no pending order has this id, the result is a fresh OrderBO with orderId 0. Otherwise
	 * it loads the full address from m_addr by the stored address id, then replaces detailList
	 * with the order's rows from m_order_detail.
	 */
	public static OrderBO getOrderInfoById(int orderId, DBHelper dbHelper) {
		OrderBO retOrder = new OrderBO();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = ORDERID+"= ? and "+ORDERSTATE+" = 0 ";
		String[] whereArgs = { String.valueOf(orderId).trim() };
		
		Cursor cursor = db.query("m_order", COLUMNS,whereClause, whereArgs, null, null, null);
		if (cursor.moveToNext()) {
			retOrder = parseBO(cursor);
			String addrWhereClause= AddrBO.ID+ "= ? ";
			String[] addrWhereArgs = { String.valueOf(retOrder.addrBo.id).trim() };
			Cursor addrCursor = db.query("m_addr", AddrBO.COLUMNS,addrWhereClause, addrWhereArgs, null, null, null);
			if (addrCursor.moveToNext()) {
				retOrder.addrBo = AddrBO.parseBO(addrCursor);
			}
			
			addrCursor.close();
			
			List<OrderDetailBO> detailList = new ArrayList<OrderDetailBO>();
			String detailWhereClause = ORDERID+ "= ? ";
			String[] detailWhereArgs = { String.valueOf(orderId).trim() };
			
			Cursor detailCursor = db.query("m_order_detail", OrderDetailBO.COLUMNS, detailWhereClause, detailWhereArgs, null, null, null);
			while(detailCursor.moveToNext()){
				detailList.add(OrderDetailBO.parseBO(detailCursor));
			}
			retOrder.detailList.clear();
			retOrder.detailList.addAll(detailList);
			detailCursor.close();
		}
		
		cursor.close();
		db.close();
		return retOrder;
	}

	/**
	 * Takes the first pending order for the store, if there are several, and loads its detail
	 * lines but not its full address.
	 */
	public static OrderBO getOrderByStoreId(int storeId,
			DBHelper dbHelper) {
		OrderBO retOrder = new OrderBO();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = StoreBO.STOREID + "= ? and " + ORDERSTATE+" = 0 ";
		String[] whereArgs = { String.valueOf(storeId).trim() };
		Cursor cursor = db.query("m_order", COLUMNS, whereClause,
				whereArgs, null, null, null);

		if (cursor.moveToNext()) {
			retOrder = OrderBO.parseBO(cursor);

			List<OrderDetailBO> detailList = new ArrayList<OrderDetailBO>();
			String detailWhereClause = ORDERID + "= ? ";
			String[] detailWhereArgs = { String.valueOf(retOrder.orderId).trim() };
			Cursor detailCursor = db.query("m_order_detail",
					OrderDetailBO.COLUMNS, detailWhereClause, detailWhereArgs, null, null, null);
			while (detailCursor.moveToNext()) {
				OrderDetailBO detailBo = OrderDetailBO.parseBO(detailCursor);
				detailList.add(detailBo);
			}
			retOrder.detailList.clear();
			retOrder.detailList.addAll(detailList);
			detailCursor.close();
		}

		cursor.close();
		db.close();
		return retOrder;
	}

	/**
	 * Lighter form of getOrderInfoById: it returns the order row alone, without the address or
	 * detail lines.
	 */
	public static OrderBO getOrderBo(int orderId, DBHelper dbHelper) {
		OrderBO retOrder = new OrderBO();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = ORDERID + "= ? and "+ORDERSTATE+" = 0 ";
		String[] whereArgs = { String.valueOf(orderId).trim() };

		Cursor cursor = db.query("m_order", COLUMNS, whereClause, whereArgs, null, null, null);
		if (cursor.moveToNext()) {
			retOrder = parseBO(cursor);
		}

		cursor.close();
		db.close();
		return retOrder;
	}
	
	/**
	 * Needs orderId > 0. When the row exists it is overwritten and its totals are then recomputed.
	 * Otherwise a row is inserted under the given id. Any exception is swallowed and reported as
	 * false.
	 */
	public static boolean doUpdateOrder(OrderBO orderBo, DBHelper dbHelper){
		boolean ret = false;
		if (orderBo.orderId > 0) {
			String whereClause = ORDERID + "= ? ";
			String[] whereArgs = { String.valueOf(orderBo.orderId).trim() };
			ContentValues cv = parseContentValues(orderBo);
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.query("m_order", COLUMNS,
						whereClause, whereArgs, null, null, null);
				if (cursor.moveToNext()) {
					// The update has to come before the recomputation, or the totals in cv would
					// overwrite the ones derived from the detail lines.
					db.update("m_order", cv, whereClause, whereArgs);
					// recompute the order totals from its detail lines
					StringBuffer sb = new StringBuffer();
					// For example, lines of 2 at 1.5 and 1 at 3.25 give a totalPrice of
					// round(6.25, 2) = 6.25 and a totalNum of 3.
					sb.append("update m_order set totalPrice = (select round(sum(buycount*price),2) from m_order_detail where orderId=?), ");
					sb.append(" totalNum =(select sum(buycount) from m_order_detail where orderId=? ) where orderId = ?");
					String[] bindArgs={String.valueOf(orderBo.orderId).trim(),String.valueOf(orderBo.orderId).trim(),String.valueOf(orderBo.orderId).trim()};
		            
					db.execSQL(sb.toString(), bindArgs);
				} else {
					db.insert("m_order", null, cv);
				}

				cursor.close();
				db.close();
				ret = true;
			} catch (Exception e) {

			}
		}

		return ret;
	}
	
	/**
	 * Removes only the m_order row and leaves its m_order_detail rows in place. It returns true
	 * even when no row matched, and false only for orderId <= 0 or an exception.
	 */
	public static boolean deleteOrder(OrderBO orderBo, DBHelper dbHelper){
		boolean ret = false;
		if (orderBo.orderId > 0) {
			String whereClause = ORDERID + "= ? ";
			String[] whereArgs = { String.valueOf(orderBo.orderId).trim() };
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.query("m_order", COLUMNS,
						whereClause, whereArgs, null, null, null);
				if (cursor.moveToNext()) {
					db.delete("m_order", whereClause, whereArgs);
				}
				
				cursor.close();
				db.close();
				ret = true;
			} catch (Exception e) {

			}
		}
	
		return ret ;
	}
	
	
	/**
	 * Overwrites the caller's orderBo.orderId with the next id before inserting, so the caller can
	 * read the assigned id afterwards.
	 */
	public static boolean doAddOrder(OrderBO orderBo, DBHelper dbHelper){	
		boolean ret = false;
		orderBo.orderId = getNewOrderId(dbHelper);
		ContentValues cv = parseContentValues(orderBo);
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.insert("m_order", null, cv);
			db.close();
			
			ret = true;
		}catch(Exception e){
			
		}
		
		return ret;
	}
	
	
	/**
	 * The MAX query returns one row, so the result is the largest stored id plus one; for example,
	 * a maximum of 7 gives 8. The starting value of 1 is used only if no row comes back.
	 */
	public static int getNewOrderId(DBHelper dbHelper) {
		int retNum = 1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select Max(orderId) as orderNum from m_order";

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToNext()) {
			retNum = cursor.getInt(cursor.getColumnIndex("orderNum"));
			retNum = retNum + 1;
		}

		cursor.close();
		db.close();

		return retNum;
	}
	
	/**
	 * An order with a positive id is updated, or inserted under that id when it is not stored yet.
	 * An order with id 0 or less gets a new id through doAddOrder.
	 */
	public static boolean doOperateOrder(OrderBO orderBo,
			DBHelper dbHelper) {
		boolean ret = false;
		if (orderBo.orderId>0) {
			ret = doUpdateOrder(orderBo, dbHelper);
			
		}
		else{
			ret = doAddOrder(orderBo, dbHelper);
		}
		return ret;
	}
	
	/**
	 * Deletes the detail lines and the order row inside one transaction, so both are committed
	 * together. It returns true even when nothing matched the id.
	 */
	public static boolean doDeleteOrder(int orderId,DBHelper dbHelper) {
		boolean ret = false;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			String[] whereArgs = { String.valueOf(orderId) };
			String whereClause = ORDERID + "=?";
			
			db.delete("m_order_detail", whereClause, whereArgs);
			db.delete("m_order", whereClause, whereArgs);
			ret = true;
			
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Empties m_order_detail and m_order completely, whatever the orderState, inside one
	 * transaction.
	 */
	public static boolean doAllDeleteOrder(List<OrderBO> orderList, DBHelper dbHelper) {
		boolean ret = false;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();	
			db.delete("m_order_detail", null, null);
			db.delete("m_order", null, null);
			
			ret = true;
			
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
}
