/*
 * Base for a sender bound to a queue type and a string flag naming its queue; subclasses define
 * how it starts and stops.
 */
package com.fennovik.commons.netformwork.sender;

import com.fennovik.commons.netformwork.EMsgQueueType;

/**
 * 网络消息发送器，发送器消息来自消息队列 ANetMsgQueue
 *
 */
public abstract class ANetMsgSender {
	protected EMsgQueueType queueType;
	protected String flag;

	public ANetMsgSender(EMsgQueueType queueType, String flag) {
		this.queueType = queueType;
		this.flag = flag;
	}
	
	public abstract void start();
	/**
	 * Protected, so NetMsgSendersProxy in the same package can call it during shutdown.
	 */
	protected abstract void stop();
	
	/**
	 * 获取关联的队列标记
	 * @return
	 */
	public String getFlag() {
		return flag;
	}

}
