package com.pelredex.yun.common.util;

/**
 * 常用地址前缀
 */
public class MatcherUtil {
	/** 书籍简介页面地址前缀，后接书籍id */
	public static final String DBAN_URL = "http://book.douban.example/subject/";
}
