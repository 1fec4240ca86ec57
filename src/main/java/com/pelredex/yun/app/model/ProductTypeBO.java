/*
 * Holds one product category's id, name and product count, plus a list of categories in data. The
 * constants hold the key names of the three fields.
 */
package com.pelredex.yun.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductTypeBO extends BaseBO implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = ProductTypeBO.class.getSimpleName();
	public static final String TYPEID = "typeId";
	public static final String TYPENAME = "typeName";
	public static final String  PRODUCTCOUNT= "productCount";
	
	public int  typeId;        // 分类Id
	public String  typeName;   // 分类名称
	public int  productCount;  // 商品数目
	
	public List<ProductTypeBO> data = new ArrayList<ProductTypeBO>();
}
