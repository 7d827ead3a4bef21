/*
 * Contract for a set of queues where messages are added by queue type but read back and looked up
 * by a string flag.
 */
package com.fennovik.commons.netformwork.quque;

import com.fennovik.commons.netformwork.ANetMsg;
import com.fennovik.commons.netformwork.EMsgQueueType;

public interface INetMsgQueues {
	void addMsg(EMsgQueueType queueType, ANetMsg msg);
	ANetMsg getMsg(String queueFlag);
	void removeSentMsg(ANetMsg msg);
	ANetMsgQueue getQueue(String queueFlag);
	void destroy();
}
