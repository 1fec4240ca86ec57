/*
 * Version record with name, code and description, all kept as strings.
 */
package com.pelredex.yun.app.model;

import java.io.Serializable;

public class VersionBO extends BaseBO implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public String code;
	public String desc; // 描述
}
