package com.fennovik.commons.netformwork;

/**  
 * 消息传送状态
 */
public enum EMsgSendStatus {
	/** 等待 */
	wait,
	/** 传送中 */
	sending,
	/** 已经传送 */
	sent,
	/**发送超时 */
	sentTimeout,
	/** 丢包 */
	sendDrop;
}
