/*
 * A caller of netformwork, and no more: it registers one server, sets the proxy factory, a
 * messenger, a receiver and a coder for its own message class, sends each text as one message and
 * prints what its listener got.
 *
 * Run: Example <server-url> [--proxy=host:port] <text>...
 */
package example;

import com.fennovik.commons.netformwork.ANetMsg;
import com.fennovik.commons.netformwork.ANetMsgCoder;
import com.fennovik.commons.netformwork.ANetMsgMessenger;
import com.fennovik.commons.netformwork.ANetMsgReceiver;
import com.fennovik.commons.netformwork.ANetProxyInfoFactory;
import com.fennovik.commons.netformwork.ANetReceiveListener;
import com.fennovik.commons.netformwork.ConnectionInfo;
import com.fennovik.commons.netformwork.EMsgLevel;
import com.fennovik.commons.netformwork.NetMsgCoderMgr;
import com.fennovik.commons.netformwork.NetMsgMessengerProxy;
import com.fennovik.commons.netformwork.NetMsgReceiverProxy;
import com.fennovik.commons.netformwork.NetProxyInfo;
import com.fennovik.commons.netformwork.NetProxyInfoProxy;
import com.fennovik.commons.netformwork.ServerInfo;
import com.fennovik.commons.netformwork.ServerInfoMgr;
import com.fennovik.commons.netformwork.timer.NetTimer;

import java.nio.charset.StandardCharsets;

public class Example {

	/**
	 * The same value both registers the server in main and goes into each message's
	 * ConnectionInfo, so the two must stay equal.
	 */
	public static final int SERVER_TYPE = 1;

	/**
	 * The caller's message: its text goes out as the body, the server's answer comes back as reply.
	 */
	public static class EchoMsg extends ANetMsg {
		public final String text;
		/**
		 * Stays null until EchoCoder.decode fills it from the received bytes; the success listener
		 * prints it.
		 */
		public String reply;

		public EchoMsg(NetTimer timer, ConnectionInfo connectionInfo, String text) {
			super(null, timer, connectionInfo, EMsgLevel.normal, text, (short) 1, (short) 2, 3, true, true);
			this.text = text;
		}
	}

	/**
	 * The caller's coder for EchoMsg.
	 */
	public static class EchoCoder extends ANetMsgCoder {
		@Override
		protected byte[] getRequestBody(ANetMsg netMsg) {
			// The body is the text as UTF-8 bytes, and decode reads the reply back with the same
			// charset.
			return ((EchoMsg) netMsg).text.getBytes(StandardCharsets.UTF_8);
		}

		@Override
		public void decode(ANetMsg netMsg) {
			((EchoMsg) netMsg).reply = new String(netMsg.getReceiveData(), StandardCharsets.UTF_8);
		}
	}

	public static void main(String[] args) {
		// args[0] must be present; with no arguments this line throws
		// ArrayIndexOutOfBoundsException.
		ServerInfoMgr.getInstance().addServerInfo(new ServerInfo(SERVER_TYPE, "main", "frame server", args[0], false));
		// Index of the first text argument: 1 by default, 2 when args[1] is a proxy flag, so "url
		// --proxy=h:8080 a b" sends a and b.
		int first = 1;
		// Used unchanged, with a null host and port 0, when no --proxy flag is given.
		NetProxyInfo proxyInfo = new NetProxyInfo(null, 0);
		if (args.length > 1 && args[1].startsWith("--proxy=")) {
			// "h:8080" splits into host "h" and port 8080; a missing port throws
			// ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException.
			String[] proxy = args[1].substring("--proxy=".length()).split(":");
			proxyInfo = new NetProxyInfo(proxy[0], Integer.parseInt(proxy[1]));
			first = 2;
		}
		// A final copy is needed because the anonymous factory below captures it.
		final NetProxyInfo netProxyInfo = proxyInfo;
		NetProxyInfoProxy.getInstance().setNetProxyInfoFactory(new ANetProxyInfoFactory() {
			@Override
			public NetProxyInfo getNetProxyInfo() {
				return netProxyInfo;
			}
		});
		NetMsgMessengerProxy.getInstance().setNetMsgMessenger(new ANetMsgMessenger() {
			@Override
			protected boolean isValidMsg(ANetMsg netMsg) {
				// Every message is accepted.
				return true;
			}
		});
		NetMsgReceiverProxy.getInstance().setReceiver(new ANetMsgReceiver() {});
		// The coder is registered for EchoMsg before the loop sends any message.
		NetMsgCoderMgr.getInstance().putCoder(EchoMsg.class, new EchoCoder());

		for (int i = first; i < args.length; i++) {
			// Each text gets its own message and ConnectionInfo, with no timer.
			final EchoMsg msg = new EchoMsg(null, ConnectionInfo.newConnectionInfoSockePost(SERVER_TYPE, false), args[i]);
			msg.setListener(new ANetReceiveListener() {
				@Override
				public void onSuccess(ANetMsg netMsg) {
					// Reads the captured msg, not the netMsg parameter, to reach the text and
					// reply fields.
					System.out.println(msg.text + " -> " + msg.reply);
				}

				@Override
				public String onError(ANetMsg netMsg, boolean bShowSysMessage) {
					System.out.println(msg.text + " -> failed: " + netMsg.getMsgStatus());
					return "";
				}
			});
			NetMsgMessengerProxy.getInstance().send(msg);
		}
	}
}
