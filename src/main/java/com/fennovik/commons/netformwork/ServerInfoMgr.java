/*
 * Keeps server entries in two maps keyed by server type: one default entry per type, and a list of
 * distinct entries per type. addServerInfo fills both maps, and the first entry added for a type
 * becomes its default. The setters replace a single default or a whole map, and
 * clearDefaultServerInfo drops a type from both maps. The getters return the live maps and lists,
 * so changes made through them alter this shared instance. Nothing here is synchronized.
 */
package com.fennovik.commons.netformwork;

import com.fennovik.commons.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络连接信息管理
 *
 */
public class ServerInfoMgr {
    private static Logger log = Logger.getLogger();
    private static ServerInfoMgr instance = new ServerInfoMgr();

    private Map<Integer, ServerInfo> mapDefaultServers = new HashMap<Integer, ServerInfo>();
    private Map<Integer, List<ServerInfo>> mapServers = new HashMap<Integer, List<ServerInfo>>();

    private ServerInfoMgr() {
    }

    public static ServerInfoMgr getInstance() {
        return instance;
    }

    /**
     * 添加服务器
     *
     */
    public final void addServerInfo(ServerInfo serverInfo) {
        if (null == serverInfo) {
            return;
        }
        // Only the first entry of a type becomes its default. Later entries leave the default
        // unchanged unless setDefaultServerInfo replaces it.
        if (null == mapDefaultServers.get(serverInfo.getServerType())) {
            mapDefaultServers.put(serverInfo.getServerType(), serverInfo);
            log.e("ServerInfoMgr",
                    String.format("mapDefaultServers is null[%s],serverType=[%s],sUrl=[%s], sName=[%s],mapDefaultServers.size=[%s]",
                            (mapDefaultServers.get(serverInfo.getServerType()) == null), serverInfo.getServerType(), serverInfo.getUrl(), serverInfo.getServerName(), mapDefaultServers.size()));
        }

        List<ServerInfo> lstServerInfos = mapServers.get(serverInfo.getServerType());
        if (null == lstServerInfos) {
            lstServerInfos = new ArrayList<ServerInfo>();
        }
        boolean addSuccess = false;
        // contains relies on ServerInfo's equals, so adding an equal entry twice keeps a single
        // copy and leaves addSuccess false.
        if (!lstServerInfos.contains(serverInfo)) {
            lstServerInfos.add(serverInfo);
            addSuccess = true;
        }
        // A new list is stored only when an entry was added. An existing list is already in the
        // map and has received the entry in place.
        if (addSuccess) {
            mapServers.put(serverInfo.getServerType(), lstServerInfos);
        }
        log.d("ServerInfoMgr", String.format("addServer:[st:%s][sf:%s][sn:%s][url:%s][kl:%s][success:%s][mapServers.size:%s]",
                serverInfo.getServerType(), serverInfo.getServerFlag(),
                serverInfo.getServerName(), serverInfo.getUrl(), serverInfo.isKeepAlive(),
                addSuccess, mapServers.size()));
    }

    /*************************************************************************
     * 默认服务器配置信息 *
     *************************************************************************/
    public final ServerInfo getDefaultServerInfo(int serverType) {
        // Returns null for a type that has no default.
        return mapDefaultServers.get(serverType);
    }

    public final Map<Integer, ServerInfo> getDefaultServers() {
        return mapDefaultServers;
    }

    public final void setDefaultServerInfo(ServerInfo serverInfo) {
        if (null == serverInfo) {
            return;
        }
        mapDefaultServers.put(serverInfo.getServerType(), serverInfo);
    }

    public final void setDefaultServers(Map<Integer, ServerInfo> servers) {
        if (null == servers) {
            return;
        }
        log.e("ServerInfoMgr", String.format("setDefaultServers:::servers.size=%s", servers.size()));
        // The caller's map is kept as given, so later changes the caller makes to it show up here.
        mapDefaultServers = servers;
    }

    /*************************************************************************
     * 通用服务器配置信息列表 *
     *************************************************************************/
    public final List<ServerInfo> getServerInfos(int serverType) {
        // Returns null, not an empty list, for a type that was never added or has been cleared.
        return this.mapServers.get(serverType);
    }

    public final Map<Integer, List<ServerInfo>> getServers() {
        return mapServers;
    }

    public final void setServers(Map<Integer, List<ServerInfo>> servers) {
        if (null == servers) {
            return;
        }
        // Like setDefaultServers, this keeps the caller's map itself.
        mapServers = servers;
    }

    /**
     * 清除服务器
     *
     */
    public final void clearDefaultServerInfo(int serverType) {
        log.w("ServerInfoMgr", String.format("clearServers:[st:%s]:::mapDefaultServers.size=%s, mapServers.size=%s", serverType, mapDefaultServers.size(), mapServers.size()));
        log.w("ServerInfoMgr", String.format("mapDefaultServers.get(4) == null[%s], mapDefaultServers.get(8) == null[%s]", mapDefaultServers.get(4) == null, mapDefaultServers.get(8) == null));
        // Removing the type from both maps means a later addServerInfo for it makes its first
        // entry the default again.
        if (mapServers.containsKey(serverType)) {
            mapServers.remove(serverType);
        }
        if (mapDefaultServers.containsKey(serverType)) {
            mapDefaultServers.remove(serverType);
        }
    }
}
