/*
 * Serializable model that carries a File for an application exception.
 */
package com.pelredex.yun.app.model;

import java.io.File;
import java.io.Serializable;

public class ExceptionBO extends BaseBO implements Serializable {

	/**
	 * error异常
	 */
	private static final long serialVersionUID = 1L;

	public File appExceptionFile;
	
	
}
