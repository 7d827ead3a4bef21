package com.fennovik.commons.netformwork;

import com.fennovik.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**  
 * 连接描述
 */
public class ConnectionInfo {
	
	//网络连接类型
	public static final int CONN_TYPE_HTTP = 1;
	public static final int CONN_TYPE_SOCKET = 2;

	//网络连接方式
	public static final int CONN_METHOD_GET = 1;
	public static final int CONN_METHOD_POST = 2;
	
	//网络类型
	public static final int CONN_NET_GPRS = 1; //cmnet Gprs连接
	public static final int CONN_NET_CTWAP = 2; //ctwap连接
	public static final int CONN_NET_WIFI = 3; //wifi连接
	
	//联网顺序
	private List<ServerInfo> sentServers = new ArrayList<ServerInfo>();

	//重复连接
	private boolean reSend;
	//连接类型HTTP、SOCKET
	private int connType;
	//代理
	private String proxyHost;
	private int proxyPort;
	//超时
	private int timeOut;
	//链接方法GET、POST
	private int connMethod;
	//链接网络类型
	private int connNetType;
	//服务端地址描述
	private ServerInfo serverInfo;
	//网络链接
	private ANetConnection netConnection;

	/**
	 * Leaves every field at zero or null. connType 0 matches no connection type, so
	 * NetConnectionMgr returns null for it.
	 */
	public ConnectionInfo(){};
	private ConnectionInfo(ServerInfo serverInfo,boolean reSend,int connType,String proxyHost,int proxyPort,int timeOut,int connMethod){
		this.serverInfo = serverInfo;
		this.reSend = reSend;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.connType = connType;
		this.timeOut = timeOut;
		this.connMethod = connMethod;
		// This constructor always sets GPRS, and no setter changes it.
		this.connNetType =  CONN_NET_GPRS;
	}

	/**
	 * 新建链接信息
	 * @param serverInfo
	 * @param reSend
	 * @param timeOut
	 * @param connMethod
	 * @return ConnectionInfo
	 */
	private static ConnectionInfo newConnectionInfo(ServerInfo serverInfo,boolean reSend,int timeOut,int connMethod){
		// The proxy info must be non-null, because its host is read directly.
		NetProxyInfo proxy = NetProxyInfoProxy.getInstance().getNetProxyInfo();
		// A non-empty proxy host selects HTTP through that proxy. An empty or null host selects a
		// direct socket.
		boolean isProxy = !StringUtils.isEmpty(proxy.getHost());
		int connType = -1;// 连接方法 HTTP 或 SOCKET
		if(isProxy){
			connType = CONN_TYPE_HTTP;
		}else{
			connType = CONN_TYPE_SOCKET;
		}
		return new ConnectionInfo(serverInfo,reSend, connType, proxy.getHost(), proxy.getPort(), timeOut, connMethod);
	}

	/**
	 * 新建Stock Socket Post 链接信息
	 * @param serverType
	 * @param reSend
	 * @return
	 */
	public static ConnectionInfo newConnectionInfoSockePost(int serverType,boolean reSend){
		ServerInfo serverInfo = ServerInfoMgr.getInstance().getDefaultServerInfo(serverType);
		// Both overloads fix the timeout at 50000 and the method at POST. They differ only in
		// where the server info comes from.
		return newConnectionInfo(serverInfo,reSend,50000, CONN_METHOD_POST);
	}

	/**
	 * 新建Stock Socket Post 链接信息
	 * @param serverInfo
	 * @param reSend
	 * @return
	 */
	public static ConnectionInfo newConnectionInfoSockePost(ServerInfo serverInfo,boolean reSend){
		return newConnectionInfo(serverInfo,reSend,50000, CONN_METHOD_POST);
	}

	/**
	 * 得到联网顺序
	 * @return
	 */
	public List<ServerInfo> getSentServers() {
		// Returns the live list, so changes by callers alter the recorded order.
		return sentServers;
	}

	/**
	 * 标识发送
	 */
	public void markSentServer() {
		// Appends the current server on every call, so repeats are kept in the order they were
		// tried.
		this.sentServers.add(this.serverInfo);
	}

	/**
	 * 设置服务端信息
	 * @param serverInfo
	 */
	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	/**
	 * 得到服务端信息
	 * @return
	 */
	public ServerInfo getServerInfo() {

		return serverInfo;
	}

	public boolean isReSend() {
		return reSend;
	} 
	
	/**
	 * @return the connType
	 */
	public int getConnType() {
		return connType;
	}

	/**
	 * @return the proxyHost
	 */
	public String getProxyHost() {
		return proxyHost;
	}

	/**
	 * @return the proxyPort
	 */
	public int getProxyPort() {
		return proxyPort;
	}

	/**
	 * @return the timeOut
	 */
	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * @return the connMethod
	 */
	public int getConnMethod() {
		return connMethod;
	}

	/**
	 * @return the connNetType
	 */
	public int getConnNetType() {
		return connNetType;
	}

	/**
	 * @return the netConnection
	 */
	public ANetConnection getNetConnection() {
		return netConnection;
	}

	/**
	 * @param netConnection the netConnection to set
	 */
	public void setNetConnection(ANetConnection netConnection) {
		this.netConnection = netConnection;
	}
}
