/*
 * Base for a message queue tagged with one EMsgQueueType; subclasses supply storage, retrieval,
 * removal of sent messages, teardown and logging.
 */
package com.fennovik.commons.netformwork.quque;

import com.fennovik.commons.netformwork.ANetMsg;
import com.fennovik.commons.netformwork.EMsgQueueType;

/**
 * 网络消息队列抽象类，消息队列的基类
 */
public abstract class ANetMsgQueue {
	/**
	 * Set once by the constructor and read through getQueueType.
	 */
	protected EMsgQueueType queueType;
	public ANetMsgQueue(EMsgQueueType queueType) {
		this.queueType = queueType;
	}
	
	public EMsgQueueType getQueueType() {
		return queueType;
	}
	
	public abstract void add(ANetMsg msg);
	public abstract void removeSent(ANetMsg msg);
	public abstract ANetMsg get();
	public abstract void destroy();
	public abstract void log();
}
