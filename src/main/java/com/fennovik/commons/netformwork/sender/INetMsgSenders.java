/*
 * Contract for a registry of senders: create one per queue type and flag, list them, and clear
 * them.
 */
package com.fennovik.commons.netformwork.sender;

import com.fennovik.commons.netformwork.EMsgQueueType;

import java.util.Collection;

public interface INetMsgSenders {
	void initSender(EMsgQueueType queueType, String flag);
	Collection<ANetMsgSender> list();
	void clear();
}
