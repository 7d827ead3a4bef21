/*
 * Sends EchoMsg messages end to end through NetMsgMessengerProxy to a local HttpServer from
 * FrameServer.start, then checks what the RecordingListener heard and what landed in reply. setUp
 * installs a fresh proxy factory, messenger, receiver and coder on the shared singletons before
 * each test, plus a queue set that only records removeSentMsg. The factory and messenger read the
 * proxyInfo and valid fields, so a test steers them by reassigning those fields. The assertions
 * right after each send rely on the listener having been told by the time send returns.
 */
package com.fennovik.commons.netformwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fennovik.commons.netformwork.coder.KCodeEngine;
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
 * Messages sent through NetMsgMessengerProxy to the stand-in frame server.
 */
public class SendTest {

	private HttpServer server;
	private String serverUrl;
	/**
	 * A loopback port taken from a ServerSocket that is closed again at once; connects to it are
	 * expected to be refused.
	 */
	private String deadUrl;
	private int deadPort;
	/**
	 * A null host means no proxy; the socket test expects StockNetConnectionImpl with it.
	 */
	private NetProxyInfo proxyInfo = new NetProxyInfo(null, 0);
	/**
	 * Returned by the messenger's isValidMsg, so false makes every send a drop.
	 */
	private boolean valid = true;
	/**
	 * Every message passed to removeSentMsg, in call order.
	 */
	private final List<ANetMsg> removedFromQueues = new ArrayList<ANetMsg>();

	@Before
	public void setUp() throws IOException {
		server = FrameServer.start(0);
		// Port 0 lets the system pick a free port. The trailing slash lets tests append a path
		// such as "query?a=1".
		serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			deadPort = free.getLocalPort();
			deadUrl = "http://127.0.0.1:" + deadPort + "/";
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
		// Only the server is stopped; the singletons keep what setUp gave them until the next
		// setUp replaces it.
		server.stop(0);
	}

	private ConnectionInfo connTo(String url) {
		// Wraps the url in its own ServerInfo of type 1 without adding it to ServerInfoMgr.
		return ConnectionInfo.newConnectionInfoSockePost(new ServerInfo(1, "stand-in", "frame server", url, false), false);
	}

	/**
	 * A new listener per message, so statuses holds only that message's callbacks.
	 */
	private RecordingListener send(EchoMsg msg) {
		RecordingListener listener = new RecordingListener();
		msg.setListener(listener);
		NetMsgMessengerProxy.getInstance().send(msg);
		return listener;
	}

	/**
	 * Drives an existing connection directly, skipping NetMsgMessengerProxy; this shows a
	 * connection object can send again after an earlier refusal or reply.
	 */
	private RecordingListener sendOn(ANetConnection conn, EchoMsg msg) {
		RecordingListener listener = new RecordingListener();
		msg.setListener(listener);
		conn.setNetMsg(msg);
		conn.sendMsg();
		return listener;
	}

	@Test
	public void socketSendComesBackDecodedToOnSuccess() throws IOException {
		EchoMsg msg = new EchoMsg(null, connTo(serverUrl), "over the socket");
		RecordingListener listener = send(msg);
		assertTrue(msg.getConnectionInfo().getNetConnection() instanceof StockNetConnectionImpl);
		assertEquals(Arrays.asList(EMsgStatus.success), listener.statuses);
		assertEquals("over the socket", msg.reply);
		// The 3 given in EchoMsg's constructor comes back here.
		assertEquals(3, msg.getCmdServerVersion());

		// The query string reaches the server, and a reply in two chunks comes back whole.
		server.createContext("/query", exchange -> {
			// Echoes the request frame unchanged, in two writes with a flush between. A length of
			// 0 makes HttpServer send a chunked body; without the query it answers 400 with no
			// body.
			byte[] frame = exchange.getRequestBody().readAllBytes();
			boolean asked = "a=1".equals(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(asked ? 200 : 400, asked ? 0 : -1);
			exchange.getResponseBody().write(frame, 0, 10);
			exchange.getResponseBody().flush();
			exchange.getResponseBody().write(frame, 10, frame.length - 10);
			exchange.close();
		});
		EchoMsg queried = new EchoMsg(null, connTo(serverUrl + "query?a=1"), "chunked");
		assertEquals(Arrays.asList(EMsgStatus.success), send(queried).statuses);
		assertEquals("chunked", queried.reply);

		// A reply with neither length nor chunks ends when the server closes the connection.
		try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = raw.accept()) {
					// Reads the request once and ignores it.
					socket.getInputStream().read(new byte[4096]);
					// No Content-Length and no chunked encoding, so only the closed stream marks
					// the end of the body.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n".getBytes());
					// Compress and encrypt both on, so "closed" in reply shows the client
					// decrypted and inflated a frame read until end of stream.
					socket.getOutputStream().write(KCodeEngine.create().encode((short) 1, (short) 2, 1, 3, (byte) 1, (byte) 1, new byte[8], "closed".getBytes()));
					socket.shutdownOutput();
					// Keeps the socket open until the client closes its side, so the client is not
					// cut off while still reading.
					while (socket.getInputStream().read() != -1) {
					}
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}).start();
			EchoMsg closed = new EchoMsg(null, connTo("http://127.0.0.1:" + raw.getLocalPort() + "/"), "until closed");
			assertEquals(Arrays.asList(EMsgStatus.success), send(closed).statuses);
			assertEquals("closed", closed.reply);
		}

		// The same connection sends again after a refused connect, then after a finished send.
		EchoMsg refused = new EchoMsg(null, connTo(deadUrl), "refused");
		assertEquals(Arrays.asList(EMsgStatus.netError), send(refused).statuses);
		// The connection object of the refused message is reused by the next two sends.
		ANetConnection conn = refused.getConnectionInfo().getNetConnection();
		assertEquals(Arrays.asList(EMsgStatus.success), sendOn(conn, new EchoMsg(null, connTo(serverUrl), "after refusal")).statuses);
		assertEquals(Arrays.asList(EMsgStatus.success), sendOn(conn, new EchoMsg(null, connTo(serverUrl), "after reply")).statuses);
	}

	@Test
	public void proxySendComesBackDecodedToOnSuccess() {
		// The proxy is the frame server itself.
		proxyInfo = new NetProxyInfo("127.0.0.1", server.getAddress().getPort());
		// The server's own address answers nothing: the reply can only come through the proxy.
		EchoMsg msg = new EchoMsg(null, connTo(deadUrl), "through the proxy");
		RecordingListener listener = send(msg);
		// A proxy host makes the HTTP implementation the connection.
		assertTrue(msg.getConnectionInfo().getNetConnection() instanceof HttpNetConnectionImpl);
		assertEquals(Arrays.asList(EMsgStatus.success), listener.statuses);
		assertEquals("through the proxy", msg.reply);

		// The same connection sends again after its proxy refused the connect.
		proxyInfo = new NetProxyInfo("127.0.0.1", deadPort);
		EchoMsg refused = new EchoMsg(null, connTo(serverUrl), "refused");
		// The proxy now points at deadPort, so the connect is refused and onError gets netError.
		assertEquals(Arrays.asList(EMsgStatus.netError), send(refused).statuses);
		proxyInfo = new NetProxyInfo("127.0.0.1", server.getAddress().getPort());
		// With the proxy restored, the same connection reaches deadUrl's server through it again.
		assertEquals(Arrays.asList(EMsgStatus.success), sendOn(refused.getConnectionInfo().getNetConnection(), new EchoMsg(null, connTo(deadUrl), "after refusal")).statuses);
	}

	@Test
	public void failedSendsReachOnErrorWithTheirStatus() {
		// A refused connect reports netError.
		assertEquals(Arrays.asList(EMsgStatus.netError), send(new EchoMsg(null, connTo(deadUrl), "nobody listens")).statuses);
		// A URL without a port goes to the scheme's port, 80, where nothing listens either.
		assertEquals(Arrays.asList(EMsgStatus.netError), send(new EchoMsg(null, connTo("http://127.0.0.1/"), "default port")).statuses);

		server.createContext("/notframe", exchange -> {
			// 11 bytes, shorter than KCodeEngine's 23-byte header, so the reply cannot decode and
			// the listener gets serverErrorData.
			byte[] reply = "not a frame".getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		assertEquals(Arrays.asList(EMsgStatus.serverErrorData), send(new EchoMsg(null, connTo(serverUrl + "notframe"), "bad reply")).statuses);

		// An anonymous subclass is a class of its own, so it gets its own coder without changing
		// EchoMsg's.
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
		// The test expects the 20 ms stall in building the body to exceed a timeout of 5, giving
		// sentTimeout.
		slow.setTimeout(5);
		assertEquals(Arrays.asList(EMsgStatus.sentTimeout), send(slow).statuses);

		// No coder is registered for this subclass, and lookup is by exact class, so sending fails
		// with otherError.
		EchoMsg noCoder = new EchoMsg(null, connTo(serverUrl), "no coder") {};
		assertEquals(Arrays.asList(EMsgStatus.otherError), send(noCoder).statuses);
	}

	@Test
	public void invalidMessageIsDroppedAndTakenOffTheQueuesAndDroppedMessagesTellNoListener() {
		valid = false;
		EchoMsg invalid = new EchoMsg(null, connTo(serverUrl), "invalid");
		RecordingListener listener = send(invalid);
		// The messenger rejects the message, marks it sendDrop and sends nothing.
		assertEquals(EMsgSendStatus.sendDrop, invalid.getSendStatus());
		// Taken off the queues exactly once, and no callback runs.
		assertEquals(Arrays.asList(invalid), removedFromQueues);
		assertTrue(listener.statuses.isEmpty());

		// The caller drops a message while its reply is on the way.
		valid = true;
		EchoMsg inFlight = new EchoMsg(null, connTo(serverUrl + "drop"), "in flight");
		server.createContext("/drop", exchange -> {
			// Drops the message on its own connection while its request is still being answered;
			// the 400 that follows then reaches no listener.
			inFlight.getConnectionInfo().getNetConnection().drop();
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
		});
		assertTrue(send(inFlight).statuses.isEmpty());
		// The receiver stopped at its receiveDrop check, so the listener list stays empty.
		assertEquals(EMsgReceiveStatus.receiveDrop, inFlight.getReceiveStatus());
	}
}
