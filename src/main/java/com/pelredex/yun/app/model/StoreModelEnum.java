/*
 * Enum with no constants, so it has no values and no instances.
 */
package com.pelredex.yun.app.model;

public enum StoreModelEnum {
	;
}
