/*
 * Process-wide holder for one INetMsgQueues implementation; the field stays null until setQueues
 * is called, so getQueues returns null before that.
 */
package com.fennovik.commons.netformwork.quque;

public class NetMsgQueuesProxy {
	private static final NetMsgQueuesProxy instance = new NetMsgQueuesProxy();
	private INetMsgQueues queues;
	
	private NetMsgQueuesProxy(){}
	
	public static final NetMsgQueuesProxy getInstance(){
		return instance;
	}

	public void setQueues(INetMsgQueues queues) {
		this.queues = queues;
	}

	public INetMsgQueues getQueues() {
		return queues;
	}
	
	
}
