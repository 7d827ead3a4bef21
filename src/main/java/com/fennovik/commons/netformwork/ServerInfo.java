/*
 * Fixed description of one server. ServerInfoMgrTest shows ServerInfoMgr grouping instances by
 * type, treating the first added as the default and failing over among the rest by identity. It
 * has no equals override, so two instances with equal fields stay distinct.
 */
package com.fennovik.commons.netformwork;

/**  
 * 服务端地址描述
 */
public class ServerInfo {

	//服务器类型
	private int serverType;
	//服务器标识
	private String serverFlag;
	//服务器名称
	private String serverName;
	//地址
	private String url;
	//保持连接
	private boolean keepAlive;

	public ServerInfo(int serverType,String serverFlag,String serverName,String url,boolean keepAlive){
		this.serverType = serverType;
		this.serverFlag = serverFlag;
		this.serverName = serverName;
		this.url = url;
		this.keepAlive = keepAlive;
	}

	public int getServerType() {
		return serverType;
	}

	public String getServerFlag() {
		return serverFlag;
	}

	public String getServerName() {
		return serverName;
	}

	public String getUrl() {
		return url;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}
}
