package com.fennovik.commons.netformwork;

/**  
 * 报文队列类型
 */
public enum EMsgQueueType {

	/** 前台 */
	foreground,

	/** 后台 */
	background;
}
