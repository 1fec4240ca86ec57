/*
 * Lists the three store kinds, each with a numeric id, a short tag and a Chinese display name.
 */
package com.pelredex.yun.app.model;

/**
 * ClassName: StoreTypeEnum <br/>
 * 
 */
public enum StoreTypeEnum {

	STORE_DIME(1,"dime","便利店"),
	STORE_EATERY(2,"eatery","餐饮店"),
	STORE_DRUG(3,"drug","药品店");
	
	private int typeId;
	private String typeTag;
	private String typeName;
	
	private StoreTypeEnum(int typeId,String typeTag,String typeName){
		this.typeId = typeId;
		this.typeTag = typeTag;
		this.typeName = typeName;
	}

	public int getTypeId() {
		return typeId;
	}

	/**
	 * Setters change the enum constant itself, so a new value is seen by every user of that
	 * constant for the rest of the process.
	 */
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeTag() {
		return typeTag;
	}

	public void setTypeTag(String typeTag) {
		this.typeTag = typeTag;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
