package com.fennovik.commons.netformwork;

/**  
 * 消息接收状态
 */
public enum EMsgStatus {
	/** 等待 */
	wait,
	/** 成功 */
	success,
	/** 网络错误 */
	netError,
	/** 网络超时错误 */
	netErrorTimeout,
	/** 服务确认错误 */
	serverError,
	/** 服务包数据错误 */
	serverErrorData,
	/** 发送超时 */
	sentTimeout,
	/** 其他错误 */
	otherError,
}
