/*
 * Commission ranking entry holding the commission amount, store count, rank and user name, with a
 * list field that can hold a whole ranking.
 */
package com.pelredex.yun.app.model;

import java.util.ArrayList;
import java.util.List;

public class CommissionBO extends BaseBO{

	public static final String TAG = CommissionBO.class.getSimpleName();
	
	//佣金
	public int commissionNumber;
	
	//店家
	public int storeNumber;
	
	//排名
	public int rank;
	
	//用户名
	public String userName;
	
   public List<CommissionBO> data = new ArrayList<CommissionBO>();

}
