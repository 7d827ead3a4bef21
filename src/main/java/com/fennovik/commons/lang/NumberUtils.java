/*
 * Tells whether a string is non-empty and every char passes Character.isDigit, which also accepts
 * non-ASCII digits.
 */
package com.fennovik.commons.lang;

/**
 * 数字工具
 */
public class NumberUtils {

	/**
	 * 非空且只含数字
	 */
	public static boolean isDigits(String s){
		if(StringUtils.isEmpty(s)){
			return false;
		}
		for(int i = 0; i < s.length(); i++){
			if(!Character.isDigit(s.charAt(i))){
				return false;
			}
		}
		return true;
	}
}
