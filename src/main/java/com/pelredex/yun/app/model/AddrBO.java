/*
 * Delivery address record that maps to and from SQLite rows through the column-name constants, so
 * the names in COLUMNS must match the table schema. parseContentValues builds a row and parseBO
 * reads one.
 */
package com.pelredex.yun.app.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddrBO extends BaseBO implements Serializable {

	/**
	 * 送货地址
	 */
	private static final long serialVersionUID = 1L;

	public static final String TAG =  AddrBO.class.getSimpleName();
	
	public int id;

	public String contract; // 联系人
	
	public String telphone;// 联系电话

	public String address;// 联系地址

	public String desc; //描述
	
	public int state; //状态
	
	/**
	 * Holds further addresses; it starts as an empty list, so callers can add without a null
	 * check.
	 */
	public List<AddrBO> data =new ArrayList<AddrBO>();
	
	
	public static String ID = "id";
	public static String CONTRACT = "contract";
	public static String TELPHONE = "telphone";
	public static String ADDRESS = "address";
	public static String DESC = "desc";
	public static String STATE = "state";
	
	public static final String[] COLUMNS = { ID, CONTRACT, TELPHONE, ADDRESS, DESC,
			STATE  };
	
	
	/**
	 * Returns null for a null input. Otherwise every field is put, id included, so an insert with
	 * these values sets the id explicitly.
	 */
	public static ContentValues parseContentValues(AddrBO addrBo) {
		ContentValues retObj = null;
		if (addrBo != null) {
			retObj = new ContentValues();
			retObj.put(ID, addrBo.id);
			retObj.put(CONTRACT, addrBo.contract);
			retObj.put(TELPHONE, addrBo.telphone);
			retObj.put(ADDRESS, addrBo.address);
			retObj.put(DESC, addrBo.desc);
			retObj.put(STATE, addrBo.state);
		}
		return retObj;
	}

	/**
	 * Reads the cursor's current row, so the caller must position the cursor first; a null cursor
	 * gives an empty object rather than null.
	 */
	public static AddrBO parseBO(Cursor c) {
		AddrBO retObj= new AddrBO();
		if(c!=null){
			retObj.id = c.getInt(c.getColumnIndex(AddrBO.ID));
			retObj.contract = c.getString(c.getColumnIndex(AddrBO.CONTRACT));
			retObj.telphone = c.getString(c.getColumnIndex(AddrBO.TELPHONE));
			retObj.address = c.getString(c.getColumnIndex(AddrBO.ADDRESS));
			retObj.desc = c.getString(c.getColumnIndex(AddrBO.DESC));
			retObj.state = c.getInt(c.getColumnIndex(AddrBO.STATE));
		}
		return retObj;
	}

}
