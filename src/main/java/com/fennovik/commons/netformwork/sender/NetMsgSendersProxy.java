/*
 * Process-wide holder for the INetMsgSenders registry; its stop halts every listed sender and then
 * empties the registry.
 */
package com.fennovik.commons.netformwork.sender;

public class NetMsgSendersProxy {
	private static final NetMsgSendersProxy instance = new NetMsgSendersProxy();
	private INetMsgSenders senders;
	
	private NetMsgSendersProxy(){}
	
	public static final NetMsgSendersProxy getInstance(){
		return instance;
	}

	public INetMsgSenders getSenders() {
		return senders;
	}

	public void setSenders(INetMsgSenders senders) {
		this.senders = senders;
	}
	
	/**
	 * Fails with NullPointerException when setSenders has never been called.
	 */
	public void stop(){
		for (ANetMsgSender sender : senders.list()) {
			sender.stop();
		}
		senders.clear();
	}
}
