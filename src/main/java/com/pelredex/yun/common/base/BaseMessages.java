/*
 * Declares an empty class with no fields or methods.
 */
package com.pelredex.yun.common.base;

public class BaseMessages {
}
