/*
 * Exercises ServerInfoMgr, ConnectionInfo and ConnectionInfoUtils on one server type, 42, with
 * three servers. setUp registers first, second, first again and third, so the tests see a repeated
 * add skipped and the first one added made the default. tearDown clears the type, since the
 * manager is a singleton shared with other tests. The proxy factory returns the proxyInfo field,
 * which a test reassigns to choose between a proxied HTTP connection and a socket.
 */
package com.fennovik.commons.netformwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fennovik.commons.netformwork.util.ConnectionInfoUtils;

/**
 * Servers, fail-over, and the choice of connection.
 */
public class ServerInfoMgrTest {

	private static final int TYPE = 42;
	private final ServerInfoMgr mgr = ServerInfoMgr.getInstance();
	/**
	 * The ports are never contacted; the tests compare only object identity.
	 */
	private final ServerInfo first = new ServerInfo(TYPE, "a", "first", "http://127.0.0.1:8001/", false);
	private final ServerInfo second = new ServerInfo(TYPE, "b", "second", "http://127.0.0.1:8002/", false);
	private final ServerInfo third = new ServerInfo(TYPE, "c", "third", "http://127.0.0.1:8003/", false);
	/**
	 * A null host means no proxy.
	 */
	private NetProxyInfo proxyInfo = new NetProxyInfo(null, 0);

	@Before
	public void setUp() {
		NetProxyInfoProxy.getInstance().setNetProxyInfoFactory(new ANetProxyInfoFactory() {
			public NetProxyInfo getNetProxyInfo() { return proxyInfo; }
		});
		mgr.addServerInfo(first);
		mgr.addServerInfo(second);
		// The same object again; getServerInfos lists it once, in its first position.
		mgr.addServerInfo(first);
		mgr.addServerInfo(third);
	}

	@After
	public void tearDown() {
		// Removes the type's default and list, so later tests start clean.
		mgr.clearDefaultServerInfo(TYPE);
	}

	@Test
	public void firstServerOfATypeIsItsDefaultRepeatsAreSkippedAndClearRemovesBoth() {
		assertSame(first, mgr.getDefaultServerInfo(TYPE));
		assertEquals(Arrays.asList(first, second, third), mgr.getServerInfos(TYPE));

		// After clearing, both the default and the list are null rather than empty.
		mgr.clearDefaultServerInfo(TYPE);
		assertNull(mgr.getDefaultServerInfo(TYPE));
		assertNull(mgr.getServerInfos(TYPE));
		// The first server added after a clear becomes the new default.
		mgr.addServerInfo(second);
		assertSame(second, mgr.getDefaultServerInfo(TYPE));
	}

	@Test
	public void failOverMovesToTheFirstUnsentServerAndMakesItTheDefaultUntilAllAreSent() {
		ConnectionInfo conn = ConnectionInfo.newConnectionInfoSockePost(second, true);
		// Marks second as tried; failover then takes the first untried server in registration
		// order, which is first, and makes it the manager's default.
		conn.markSentServer();
		assertTrue(ConnectionInfoUtils.setResentServer(conn));
		assertSame(first, conn.getServerInfo());
		assertSame(first, mgr.getDefaultServerInfo(TYPE));

		// first and second are now tried, so third is next and becomes the default.
		conn.markSentServer();
		assertTrue(ConnectionInfoUtils.setResentServer(conn));
		assertSame(third, conn.getServerInfo());
		assertSame(third, mgr.getDefaultServerInfo(TYPE));

		// With all three tried, setResentServer returns false and leaves the connection on third.
		conn.markSentServer();
		assertFalse(ConnectionInfoUtils.setResentServer(conn));
		assertSame(third, conn.getServerInfo());
	}

	@Test
	public void connectionGoesThroughTheProxyWhenTheFactoryNamesAHostElseOnASocket() {
		// A named host gives an HTTP connection carrying the proxy host and port, aimed at the
		// type's default server.
		proxyInfo = new NetProxyInfo("127.0.0.1", 3128);
		ConnectionInfo viaProxy = ConnectionInfo.newConnectionInfoSockePost(TYPE, false);
		assertEquals(ConnectionInfo.CONN_TYPE_HTTP, viaProxy.getConnType());
		assertEquals("127.0.0.1", viaProxy.getProxyHost());
		assertEquals(3128, viaProxy.getProxyPort());
		assertSame(first, viaProxy.getServerInfo());

		// An empty host gives a socket connection.
		proxyInfo = new NetProxyInfo("", 0);
		assertEquals(ConnectionInfo.CONN_TYPE_SOCKET, ConnectionInfo.newConnectionInfoSockePost(TYPE, false).getConnType());
	}
}
