/*
 * Fixed host and port pair returned by the proxy factory; ServerInfoMgrTest shows an empty host
 * yields a socket connection.
 */
package com.fennovik.commons.netformwork;

/**
 * 代理信息
 */
public class NetProxyInfo {

	//代理主机，为空时不走代理
	private String host;
	//代理端口
	private int port;

	public NetProxyInfo(String host,int port){
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
