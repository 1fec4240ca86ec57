/*
 * Maps one order line between Java fields and rows of the SQLite table m_order_detail, and keeps
 * the parent row in m_order in step. parseContentValues and parseBO convert in each direction.
 * Each write method follows its insert, update or delete with updateOrderTotalNumAndTotalPrice,
 * which recomputes the parent order's totals from its remaining lines. The read queries join
 * detail rows to m_order and keep only orders still in the WAIT_SUBMIT state. Each database method
 * opens the helper's writable database itself and closes it at the end of its normal path.
 */
package com.pelredex.yun.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelredex.yun.common.database.DBHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailBO extends BaseBO implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = OrderDetailBO.class.getSimpleName();
	
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String PRODUCT_PHOTO = "productPhoto";
	public static final String STANDARD = "standard";
	public static final String UNIT = "unit";
	public static final String PRICE = "price";
	public static final String BUYCOUNT = "buycount";
	public static final String TYPE ="type";
	
	/**
	 * Projection for m_order_detail queries; the parent order's key is OrderBO.ORDERID.
	 */
	public static final String[] COLUMNS = {ID,NAME,PRODUCT_PHOTO,
			STANDARD,UNIT,PRICE,BUYCOUNT,TYPE,OrderBO.ORDERID};
	
	/**
	 * Parent order. Only its orderId is read and written here, as the row's orderId column and as
	 * the key for recomputing totals.
	 */
	public OrderBO orderBo = new OrderBO();
	
	/**
	 * Sole key for update, delete and lookup in m_order_detail, apart from the order id.
	 */
	public int id; // 商品Id
	public String name; // 商品名称
	public String productPhoto; // 商品图片
	public String standard; // 规格说明
	public String unit; // 单位
	public double price; // 单价
	public int buycount; // 购买数量
	public int type = 0; // 优惠类型
	public List<OrderDetailBO> data = new ArrayList<OrderDetailBO>(); //订单明细列表
	
	/**
	 * Returns null for a null input. Otherwise it puts one value per COLUMNS entry, with the order
	 * id taken from orderBo, so orderBo.orderId must be set before a write.
	 */
	public static ContentValues parseContentValues(OrderDetailBO orderDetailBO){
		ContentValues retValues = null;
		if(orderDetailBO != null){
			retValues = new ContentValues();
			
			retValues.put(OrderBO.ORDERID, orderDetailBO.orderBo.orderId);
			retValues.put(ID, orderDetailBO.id);
			retValues.put(NAME, orderDetailBO.name);
			retValues.put(PRODUCT_PHOTO, orderDetailBO.productPhoto);
			retValues.put(STANDARD, orderDetailBO.standard);
			retValues.put(UNIT, orderDetailBO.unit);
			retValues.put(PRICE, orderDetailBO.price);
			retValues.put(BUYCOUNT, orderDetailBO.buycount);
			retValues.put(TYPE, orderDetailBO.type);
		}
		return retValues;
	}
	
	/**
	 * Reads the row the cursor currently points at, so the caller must first move it onto a row
	 * that holds every name in COLUMNS. A null cursor yields a default object.
	 */
	public static OrderDetailBO parseBO(Cursor cursor){
		OrderDetailBO retBO = new OrderDetailBO();
		if(cursor != null){
			retBO.orderBo.orderId = cursor.getInt(cursor.getColumnIndex(OrderBO.ORDERID));
			retBO.id = cursor.getInt(cursor.getColumnIndex(ID));
			retBO.name = cursor.getString(cursor.getColumnIndex(NAME));
			retBO.productPhoto = cursor.getString(cursor.getColumnIndex(PRODUCT_PHOTO));
			retBO.standard = cursor.getString(cursor.getColumnIndex(STANDARD));
			retBO.unit = cursor.getString(cursor.getColumnIndex(UNIT));
			retBO.price = cursor.getDouble(cursor.getColumnIndex(PRICE));
			retBO.buycount = cursor.getInt(cursor.getColumnIndex(BUYCOUNT));
			retBO.type = cursor.getInt(cursor.getColumnIndex(TYPE));
		}
		return retBO;
	}
	/**
	 * 根据商户id，获取订单栏目标
	 * @param storeId
	 * @param dbHelper
	 * @return
	 */
	public static List<OrderDetailBO> getOrderDetailListByStoreId(int storeId,DBHelper dbHelper){
		// Collects the lines of this store's unsubmitted orders. The store id is bound as a
		// parameter, while the WAIT_SUBMIT id is appended into the SQL text, giving o.orderState
		// == 0. When nothing matches, an empty list is returned.
		List<OrderDetailBO> dataList = new ArrayList<OrderDetailBO>();
		SQLiteDatabase database =dbHelper.getWritableDatabase();
		
		String[] selectionArgs = {String.valueOf(storeId).trim()};
		
		StringBuffer sql = new StringBuffer();
		sql.append("select d.* from ");
		sql.append("m_order_detail");
		sql.append(" as d,");
		sql.append("m_order");
		sql.append(" as o where d.orderId = o.orderId and o.storeId = ?");
		sql.append(" and o.orderState == ");
		sql.append(OrderStateEnum.WAIT_SUBMIT.getStateId());
		sql.append(" ");
		Cursor cursor = database.rawQuery(sql.toString(),selectionArgs);
		while(cursor.moveToNext()){
			OrderDetailBO orderDetailBO = parseBO(cursor);
			dataList.add(orderDetailBO);
		}
		cursor.close();
		database.close();
		return dataList;
	}
	/**
	 * 修改订单信息
	 * @param orderDetailBO
	 * @param isAdd
	 * @param dbHelper
	 * @return
	 */
	public static OrderDetailBO doUpdateOrderDetail(OrderDetailBO orderDetailBO,boolean isAdd,DBHelper dbHelper){
		// Upsert keyed only by the line id: a lookup inside the transaction picks update when a
		// row exists and insert otherwise. The parent totals are recomputed after the transaction
		// has ended. Returns the same object on success and null when any step throws.
		OrderDetailBO retBO = null;
		String whereClause = ID +  "= ? ";
		String[] whereArgs = {String.valueOf(orderDetailBO.id).trim()};
		ContentValues contentValues = parseContentValues(orderDetailBO);
		
		try{
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			Cursor cursor = database.query("m_order_detail", 
					COLUMNS, whereClause, whereArgs, null, null, null);
			if(cursor.moveToNext()){
				database.update("m_order_detail", 
						contentValues, whereClause, whereArgs);
			}else{
				database.insert("m_order_detail", null, contentValues);
			}
			cursor.close();
			database.setTransactionSuccessful();
			database.endTransaction();
			updateOrderTotalNumAndTotalPrice(orderDetailBO.orderBo.orderId, database);
	
			database.close();
			retBO = orderDetailBO;
		}catch (Exception e) {
			e.printStackTrace();
			retBO = null;
		}
		return retBO;
	}
	/**
	 * 修改改订单信息
	 * @param orderDetailBO
	 * @param dbHelper
	 * @return
	 */
	public static OrderDetailBO doUpdateOrderDetail(OrderDetailBO orderDetailBO,DBHelper dbHelper){
		// A buycount of zero deletes the line instead, and the input object is returned whatever
		// the delete reports. Any other count takes the same upsert path as the other overload and
		// returns null if it throws.
		OrderDetailBO retBO = orderDetailBO;
		
		if(orderDetailBO.buycount == 0){
			
			doDeleteOrderDetailById(orderDetailBO,dbHelper);
			
		}else{
			String whereClause = ID +  "= ? ";
			String[] whereArgs = {String.valueOf(orderDetailBO.id).trim()};
			ContentValues contentValues = parseContentValues(orderDetailBO);
			
			try{
				SQLiteDatabase database = dbHelper.getWritableDatabase();
				database.beginTransaction();
				Cursor cursor = database.query("m_order_detail", 
						COLUMNS, whereClause, whereArgs, null, null, null);
				if(cursor.moveToNext()){
					database.update("m_order_detail", 
							contentValues, whereClause, whereArgs);
				}else{
					database.insert("m_order_detail", null, contentValues);
				}
				cursor.close();
				database.setTransactionSuccessful();
				database.endTransaction();
				updateOrderTotalNumAndTotalPrice(orderDetailBO.orderBo.orderId, database);
		
				database.close();
				retBO = orderDetailBO;
			}catch (Exception e) {
				e.printStackTrace();
				retBO = null;
			}
		}
		return retBO;
	}
	/**
	 * 获取新的订单明细ID
	 * @param dbHelper
	 * @return
	 */
	public static int getNewOrderDetailId(DBHelper dbHelper){
		// The next id is one more than the largest stored id, so a highest id of 7 gives 8. The
		// starting value 1 stays only when the query yields no row.
		int retNum = 1;
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		String sql = "select Max(" + ID + ") as detailNum from " + 
				"m_order_detail";
		Cursor cursor = database.rawQuery(sql, null);
		if(cursor.moveToNext()){
			retNum =cursor.getInt(cursor.getColumnIndex("detailNum")) + 1;
		}
		cursor.close();
		database.close();
		return retNum;
	}
	/**
	 * 删除订单明细表信息
	 * @param orderDetailBO
	 * @param dbHelper
	 * @return
	 */
	public static boolean doDeleteOrderDetailById(OrderDetailBO orderDetailBO,DBHelper dbHelper){
		// Totals are recomputed for the argument's orderBo.orderId, so the caller must set it to
		// the deleted line's order. Returns false if any step throws.
		boolean boolRet = true;
		
		String whereClause = ID +  "= ? ";
		String[] whereArgs = {String.valueOf(orderDetailBO.id).trim()};
		
		try{
			
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			database.delete("m_order_detail", whereClause, whereArgs);
			database.setTransactionSuccessful();
			database.endTransaction();
			updateOrderTotalNumAndTotalPrice(orderDetailBO.orderBo.orderId, database);
			database.close();
		}catch (Exception e) {
			e.printStackTrace();
			boolRet = false;
		}
		return boolRet;
	}
	/**
	 * 更新订单的totalNum和totalPrice
	 * @param orderId
	 * @param database
	 */
	private static void updateOrderTotalNumAndTotalPrice(int orderId,SQLiteDatabase database){
		// Runs on the caller's open database and sets both totals from the order's remaining
		// lines, binding the same id once per placeholder. Example: lines of 2 × 3.50 and 1 × 1.25
		// give totalPrice 8.25 and totalNum 3. When no lines remain, SQL sum yields NULL for both.
		StringBuffer sb = new StringBuffer();
		sb.append("update m_order set totalPrice = (select round(sum(buycount*price),2) from m_order_detail where orderId=?), ");
		sb.append(" totalNum =(select sum(buycount) from m_order_detail where orderId=? ) ");
		sb.append("where orderId = ?");
		String[] bindArgs = {String.valueOf(orderId).trim(),
				String.valueOf(orderId).trim(),String.valueOf(orderId).trim()};
		database.execSQL(sb.toString(), bindArgs);
	}
	
	/**
	 * Returns the line with this id only while its order is still WAIT_SUBMIT, and null otherwise.
	 * If several rows match, the loop keeps the last one.
	 */
	public static OrderDetailBO getOrderDetailBO(int orderDetailId,DBHelper dbHelper){
		OrderDetailBO orderDetailBO =null;
		SQLiteDatabase database =dbHelper.getWritableDatabase();
		
		String[] selectionArgs = {String.valueOf(orderDetailId).trim()};
		
		StringBuffer sql = new StringBuffer();
		sql.append("select d.* from ");
		sql.append("m_order_detail");
		sql.append(" as d,");
		sql.append("m_order");
		sql.append(" as o where d.orderId = o.orderId and d.Id = ?");
		sql.append(" and o.orderState == ");
		sql.append(OrderStateEnum.WAIT_SUBMIT.getStateId());
		sql.append(" ");
		Cursor cursor = database.rawQuery(sql.toString(),selectionArgs);
		while(cursor.moveToNext()){
			orderDetailBO = parseBO(cursor);
		}
		cursor.close();
		database.close();
		return orderDetailBO;
	}
}
