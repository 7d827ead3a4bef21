/*
 * Sends a message only if the subclass's isValidMsg check passes. A valid message is timed, bound
 * to a new connection of its type and sent on the calling thread. An invalid one is marked
 * sendDrop and removed from the shared queues.
 */
package com.fennovik.commons.netformwork;

import com.fennovik.commons.netformwork.quque.NetMsgQueuesProxy;

/**  
 * 报文包发送
 */
public abstract class ANetMsgMessenger {

	/**
	 * 是否是可用包
	 * @param netMsg
	 * @return boolean
	 */
	protected abstract boolean isValidMsg(ANetMsg netMsg);
	
	/**
	 * 发送
	 * @param netMsg
	 */
	public final void send(ANetMsg netMsg){
		ConnectionInfo connInfo = netMsg.getConnectionInfo();
		boolean isValidMsg = isValidMsg(netMsg);
		NetLogs.d_msginfo(netMsg,"NetMsgMessenger","mgr",String.format("vm:%s", isValidMsg));
		if(isValidMsg){
			ANetConnection netConnection = NetConnectionMgr.getInstance().getNetConnection(connInfo.getConnType());
			// The timer is optional; when present, the message is registered before the connection
			// starts sending.
			if(null!=netMsg.getTimer()){
				netMsg.getTimer().addTimingMsg(netMsg);
			}
			netConnection.setNetMsg(netMsg);
			//发送:编码、发送、接收
			netConnection.sendMsg();
		}else{
			//报文丢弃
			netMsg.setSendStatus(EMsgSendStatus.sendDrop);
			//将不可用数据，从队列中移除
			NetMsgQueuesProxy.getInstance().getQueues().removeSentMsg(netMsg);
		}
	}

}
