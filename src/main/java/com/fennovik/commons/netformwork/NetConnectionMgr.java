/*
 * Singleton that builds a connection object for a connection type constant.
 */
package com.fennovik.commons.netformwork;

import com.fennovik.commons.netformwork.impl.HttpNetConnectionImpl;
import com.fennovik.commons.netformwork.impl.StockNetConnectionImpl;

/**  
 * 连接工厂
 */
class NetConnectionMgr {

	//工厂
	private static final NetConnectionMgr instance = new NetConnectionMgr();
	private NetConnectionMgr(){};
	public static final NetConnectionMgr getInstance(){
		return instance;
	}
	
	/**
	 * 得到连接
	 * @param connType
	 * @return
	 */
	public final ANetConnection getNetConnection(int connType){
		//http连接
		if(connType == ConnectionInfo.CONN_TYPE_HTTP){
			// Each call returns a new connection, so every message gets its own connection state;
			// types other than 1 (HTTP) and 2 (SOCKET) return null.
			return new HttpNetConnectionImpl();
		}//socket连接
		else if(connType == ConnectionInfo.CONN_TYPE_SOCKET){
			return new StockNetConnectionImpl();
		}else{
			return null;
		}
	}
	
}
