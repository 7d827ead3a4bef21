/*
 * Null-or-empty test; a string of spaces counts as not empty.
 */
package com.fennovik.commons.lang;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null 或空串
	 */
	public static boolean isEmpty(String s){
		return s == null || s.length() == 0;
	}
}
