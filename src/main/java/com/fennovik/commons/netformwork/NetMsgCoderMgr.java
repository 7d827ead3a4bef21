/*
 * Singleton registry from message classes to their coders, filled by putCoder and read by
 * ANetConnection.setNetMsg.
 */
package com.fennovik.commons.netformwork;

import java.util.HashMap;
import java.util.Map;

/**  
 * 报文编码器
 */
public class NetMsgCoderMgr {

	//报文编码
	private Map<Class<? extends ANetMsg>, ANetMsgCoder> aNetMsgCoders = new HashMap<Class<? extends ANetMsg>, ANetMsgCoder>();

	//单例   
    private static final NetMsgCoderMgr instance = new NetMsgCoderMgr();
	private NetMsgCoderMgr(){};
	public static final NetMsgCoderMgr getInstance(){
		return instance;
	}
	
	/**
	 * 注册编码器
	 */
	public final void putCoder(Class<? extends ANetMsg> clazz,ANetMsgCoder coder){
		// A second registration for the same class replaces the first.
		aNetMsgCoders.put(clazz,coder);
	}
	
	/**
	 * 得到报文编码
	 * @param clazz
	 * @return
	 */
	public final ANetMsgCoder getNetMsgCoder(Class<? extends ANetMsg> clazz){
		// Matches the exact class only; a coder registered for a superclass is not found for its
		// subclasses.
		return aNetMsgCoders.get(clazz);
	}
	
}
