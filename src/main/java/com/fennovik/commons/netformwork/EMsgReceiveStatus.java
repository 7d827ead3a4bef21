package com.fennovik.commons.netformwork;

/**  
 * 消息接收状况
 */
public enum EMsgReceiveStatus {
	/** 等待 */
	wait,

	/** 已接收 */
	received,
	
	/** 丢包 */
	receiveDrop;
}
