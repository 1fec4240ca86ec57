/*
 * Carries one product's catalog fields together with its current activity and an order line, as a
 * serializable data holder. The static strings hold key names for several of the fields.
 */
package com.pelredex.yun.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductBO extends BaseBO implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = ProductBO.class.getSimpleName();
	/**
	 * These names are not final, so assigning one changes it for every reader.
	 */
	public static String PRODUCTBARCODE = "barcode";
	public static String ID = "id";
	public static String NAME = "name";
	public static String STANDARD = "standard";
	public static String PRICE = "price";
	public static String DESC = "desc";
	public static String PHOTO = "photo";
	public static String USERTEL= "userTel";

	public String barcode;   // 商品条码
	public int    id;        // 商品Id
	public String name;      // 商品名称
	public String standard;  // 规格说明
	public double price = 0.0; // 普通销售价
	public String desc;      // 商品描述/简介
	public String photo;     // 商品图片地址
	public String productBrand;        // 商品品牌
	public String productFactory;      // 商品厂家
	public String productArea;      // 商品地区
	public String unit;      // 商品的计量单位
	
	public ActivityBO activityBo = new ActivityBO(); // 当前活动
	public List<ProductBO> data = new ArrayList<ProductBO>();
	/**
	 * Starts as a new OrderDetailBO, which creates its own OrderBO in turn, so each new product
	 * builds this chain of objects.
	 */
	public OrderDetailBO orderDetail = new OrderDetailBO();
}
