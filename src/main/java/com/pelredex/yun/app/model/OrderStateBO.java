/*
 * Plain serializable holder for one order's id, state code, order time, store type and photo.
 */
package com.pelredex.yun.app.model;

import java.io.Serializable;

public class OrderStateBO extends BaseBO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int id; // 订单号id
	public int orderState; // 订单状态
	public String orderTime; // 下单时间
	public int storeType;
	public String orderPhoto; // 订单图片
}
