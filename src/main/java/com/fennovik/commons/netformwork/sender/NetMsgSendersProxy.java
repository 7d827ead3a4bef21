package com.fennovik.commons.netformwork.sender;

import java.util.Collection;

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
	 * Stops every sender before clearing the registry, so none is dropped while still running.
	 * Throws NullPointerException if setSenders was never called.
	 */
	public void stop(){
		Collection<ANetMsgSender> _senders = senders.list();
		for (ANetMsgSender sender : _senders) {
			sender.stop();
		}
		senders.clear();
	}
}
