/*
 * Switches a connection to the first registered server of its type not yet tried, making it the
 * default.
 */
package com.fennovik.commons.netformwork.util;

import com.fennovik.commons.netformwork.ConnectionInfo;
import com.fennovik.commons.netformwork.ServerInfo;
import com.fennovik.commons.netformwork.ServerInfoMgr;

import java.util.ArrayList;
import java.util.List;

public class ConnectionInfoUtils {
	public static final boolean setResentServer(ConnectionInfo connInfo) {
		ServerInfo currServerInfo = connInfo.getServerInfo();
		List<ServerInfo> lstRegisteredServerInfos = ServerInfoMgr.getInstance().getServerInfos(currServerInfo.getServerType());
		// Lock holds the registry list steady while it is copied.
		synchronized (lstRegisteredServerInfos) {
			int registeredServersSize = lstRegisteredServerInfos.size();
			List<ServerInfo> lstSentServers = connInfo.getSentServers();
			List<ServerInfo> lstUnSentServers = new ArrayList<ServerInfo>();
			lstUnSentServers.addAll(lstRegisteredServerInfos);
			// removeAll matches by equals: registered A,B,C with sent A leaves B,C, so B is
			// chosen.
			lstUnSentServers.removeAll(lstSentServers);
			if (lstUnSentServers.size() > 0) {
				currServerInfo = lstUnSentServers.get(0);//取第一个未发送过的服务器
				connInfo.setServerInfo(currServerInfo);
				// 将切换后的服务器设为默认服务器
				ServerInfoMgr.getInstance().setDefaultServerInfo(currServerInfo);
				return true;
			}
			// False when all registered servers were tried; the connection keeps its server.
			return false;
		}
	}
}
