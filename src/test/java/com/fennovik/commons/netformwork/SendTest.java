package com.fennovik.commons.netformwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fennovik.commons.netformwork.impl.HttpNetConnectionImpl;
import com.fennovik.commons.netformwork.impl.StockNetConnectionImpl;
import com.fennovik.commons.netformwork.quque.ANetMsgQueue;
import com.fennovik.commons.netformwork.quque.INetMsgQueues;
import com.fennovik.commons.netformwork.quque.NetMsgQueuesProxy;
import com.sun.net.httpserver.HttpServer;

import example.Example.EchoCoder;
import example.Example.EchoMsg;
import stubs.FrameServer;

/**
 * Jobs 1-4: messages sent through NetMsgMessengerProxy to the stand-in frame server.
 */
public class SendTest {

	private HttpServer server;
	private String serverUrl;
	private String deadUrl;
	private NetProxyInfo proxyInfo = new NetProxyInfo(null, 0);
	private boolean valid = true;
	private final List<ANetMsg> removedFromQueues = new ArrayList<ANetMsg>();

	@Before
	public void setUp() throws IOException {
		server = FrameServer.start(0);
		serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			deadUrl = "http://127.0.0.1:" + free.getLocalPort() + "/";
		}
		NetProxyInfoProxy.getInstance().setNetProxyInfoFactory(new ANetProxyInfoFactory() {
			public NetProxyInfo getNetProxyInfo() { return proxyInfo; }
		});
		NetMsgMessengerProxy.getInstance().setNetMsgMessenger(new ANetMsgMessenger() {
			protected boolean isValidMsg(ANetMsg netMsg) { return valid; }
		});
		NetMsgReceiverProxy.getInstance().setReceiver(new ANetMsgReceiver() {});
		NetMsgCoderMgr.getInstance().putCoder(EchoMsg.class, new EchoCoder());
		NetMsgQueuesProxy.getInstance().setQueues(new INetMsgQueues() {
			public void addMsg(EMsgQueueType queueType, ANetMsg msg) {}
			public ANetMsg getMsg(String queueFlag) { return null; }
			public void removeSentMsg(ANetMsg msg) { removedFromQueues.add(msg); }
			public ANetMsgQueue getQueue(String queueFlag) { return null; }
			public void destroy() {}
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private ConnectionInfo connTo(String url) {
		return ConnectionInfo.newConnectionInfoSockePost(new ServerInfo(1, "stand-in", "frame server", url, false), false);
	}

	private Told send(EchoMsg msg) {
		Told told = new Told();
		msg.setListener(told);
		NetMsgMessengerProxy.getInstance().send(msg);
		return told;
	}

	@Test
	public void socketSendComesBackDecodedToOnSuccess() {
		EchoMsg msg = new EchoMsg(null, connTo(serverUrl), "over the socket");
		Told told = send(msg);
		assertTrue(msg.getConnectionInfo().getNetConnection() instanceof StockNetConnectionImpl);
		assertEquals(Arrays.asList(EMsgStatus.success), told.statuses);
		assertEquals("over the socket", msg.reply);
		assertEquals(3, msg.getCmdServerVersion());
	}

	@Test
	public void proxySendComesBackDecodedToOnSuccess() {
		proxyInfo = new NetProxyInfo("127.0.0.1", server.getAddress().getPort());
		// The server's own address answers nothing: the reply can only come through the proxy.
		EchoMsg msg = new EchoMsg(null, connTo(deadUrl), "through the proxy");
		Told told = send(msg);
		assertTrue(msg.getConnectionInfo().getNetConnection() instanceof HttpNetConnectionImpl);
		assertEquals(Arrays.asList(EMsgStatus.success), told.statuses);
		assertEquals("through the proxy", msg.reply);
	}

	@Test
	public void failedSendsReachOnErrorWithTheirStatus() {
		assertEquals(Arrays.asList(EMsgStatus.netError), send(new EchoMsg(null, connTo(deadUrl), "nobody listens")).statuses);

		server.createContext("/notframe", exchange -> {
			byte[] reply = "not a frame".getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		assertEquals(Arrays.asList(EMsgStatus.serverErrorData), send(new EchoMsg(null, connTo(serverUrl + "notframe"), "bad reply")).statuses);

		EchoMsg slow = new EchoMsg(null, connTo(serverUrl), "slow") {};
		NetMsgCoderMgr.getInstance().putCoder(slow.getClass(), new EchoCoder() {
			@Override
			protected byte[] getRequestBody(ANetMsg netMsg) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return super.getRequestBody(netMsg);
			}
		});
		slow.setTimeout(5);
		assertEquals(Arrays.asList(EMsgStatus.sentTimeout), send(slow).statuses);

		EchoMsg noCoder = new EchoMsg(null, connTo(serverUrl), "no coder") {};
		assertEquals(Arrays.asList(EMsgStatus.otherError), send(noCoder).statuses);
	}

	@Test
	public void invalidMessageIsDroppedAndTakenOffTheQueuesAndDroppedMessagesTellNoListener() {
		valid = false;
		EchoMsg invalid = new EchoMsg(null, connTo(serverUrl), "invalid");
		Told told = send(invalid);
		assertEquals(EMsgSendStatus.sendDrop, invalid.getSendStatus());
		assertEquals(Arrays.asList(invalid), removedFromQueues);
		assertTrue(told.statuses.isEmpty());

		// The caller drops a message while its reply is on the way.
		valid = true;
		EchoMsg inFlight = new EchoMsg(null, connTo(serverUrl + "drop"), "in flight");
		server.createContext("/drop", exchange -> {
			inFlight.getConnectionInfo().getNetConnection().drop();
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
		});
		assertTrue(send(inFlight).statuses.isEmpty());
		assertEquals(EMsgReceiveStatus.receiveDrop, inFlight.getReceiveStatus());
	}
}
