/*
 * Singleton that forwards each send to the messenger installed by setNetMsgMessenger.
 */
package com.fennovik.commons.netformwork;

/**  
 * 报文包通讯代理
 */
public class NetMsgMessengerProxy {

	//实现类
	private ANetMsgMessenger messenger; 
	
	//单例模式
	private static final NetMsgMessengerProxy instance = new NetMsgMessengerProxy();
	private NetMsgMessengerProxy(){};
	public static final NetMsgMessengerProxy getInstance(){
		return instance;
	}
	
	/**
	 * 指定报文发送器
	 * @param messenger
	 */
	public final void setNetMsgMessenger(ANetMsgMessenger messenger){
		this.messenger = messenger;
	}
	
	/**
	 * 发送
	 * @param netMsg
	 */
	public final void send(ANetMsg netMsg){
		// setNetMsgMessenger must be called before the first send; a later call replaces the
		// messenger for all later sends.
		this.messenger.send(netMsg);
	}
	
}
