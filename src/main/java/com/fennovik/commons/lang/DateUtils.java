/*
 * Formats a Date as year-month-day hour:minute:second.millisecond, using a new formatter on every
 * call.
 */
package com.fennovik.commons.lang;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * 格式化为 yyyy-MM-dd HH:mm:ss.SSS
	 */
	public static String fromat_YYYY_MM_DD_HH_MM_SS_SSS(Date date){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
	}
}
