/*
 * Finishes a message whose reply has come in. Unless the message was dropped, it marks it
 * received, takes it off its timer and its queue, then calls the listener's onReceive.
 * ANetMsgReceiverTest shows that call reaching onSuccess for a message whose status is success.
 */
package com.fennovik.commons.netformwork;

/**  
 * 报文包接收
 */
public abstract class ANetMsgReceiver {

	/**
	 * 接收
	 * @param netMsg
	 */
	public final void receive(ANetMsg netMsg){
		NetLogs.d_msginfo(netMsg,"NetMsgReceiver","receive",String.format("rs:%s,ms:%s", netMsg.getReceiveStatus(), netMsg.getMsgStatus()));
		// A dropped message stops here and tells no listener.
		if(netMsg.getReceiveStatus()==EMsgReceiveStatus.receiveDrop){
			return;
		}
		// Set before the listener runs, so onReceive already sees received.
		netMsg.setReceiveStatus(EMsgReceiveStatus.received);
		//结束计时
		if(null!=netMsg.getTimer()){
			netMsg.getTimer().removeTimingMsg(netMsg);
		}
		//从队列中移除
		if(null!=netMsg.getQueue()){
			netMsg.getQueue().removeSent(netMsg);
		}
		//通知监听
		if(null!=netMsg.getListener()){
			netMsg.getListener().onReceive(netMsg);
		}
	}

}
