/*
 * Turns a message into its send bytes: a fresh code engine wraps the subclass's request body with
 * the message's function numbers, version, flags and user id.
 */
package com.fennovik.commons.netformwork;

import com.fennovik.commons.netformwork.coder.KCodeEngine;
import com.fennovik.commons.netformwork.coder.KCodeEngineMgr;

/**  
 * 报文编码器
 */
public abstract class ANetMsgCoder {

	/**
	 * 得到请求包体
	 * @param netMsg
	 * @return
	 */
	protected abstract byte[]  getRequestBody(ANetMsg netMsg);

	/**
	 * 序列化编码
	 */
	public final void encode(ANetMsg netMsg){
		//编码引擎
		KCodeEngine codeEngine = KCodeEngine.create();
		// Stored per message so ANetConnection.sendMsg can fetch this same engine to decode the
		// reply.
		KCodeEngineMgr.getInstance().put(netMsg, codeEngine);
		//得到编码后数据包
		byte[] data =  codeEngine.encode(netMsg.getnMFuncNo(), netMsg.getnSFuncNo(), codeEngine.getSessionID(), netMsg.getCmdVersion(), netMsg.getbCompress(), netMsg.getbEncrypt(), netMsg.getUserId(), getRequestBody(netMsg));
		netMsg.setSendData(data);
	}
	
	/**
	 * 序列化解码
	 */
	public abstract void decode(ANetMsg netMsg);

	
	
}
