/*
 * Checks that stopping the senders proxy calls stop on every sender listed by the installed
 * INetMsgSenders before that collection is cleared. It puts a recording INetMsgSenders on the
 * singleton proxy, adds one anonymous sender per EMsgQueueType with the constant's name as its
 * flag, and compares the recorded event order.
 */
package com.fennovik.commons.netformwork.sender;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import com.fennovik.commons.netformwork.EMsgQueueType;

/**
 * Stopping the senders.
 */
public class NetMsgSendersProxyTest {

	@Test
	public void stopStopsEverySenderBeforeClearingThem() {
		final List<String> events = new ArrayList<String>();
		final List<ANetMsgSender> senders = new ArrayList<ANetMsgSender>();
		// The expected "stop foreground", "stop background" order follows the order of
		// EMsgQueueType.values().
		for (EMsgQueueType queueType : EMsgQueueType.values()) {
			senders.add(new ANetMsgSender(queueType, queueType.name()) {
				public void start() {}
				protected void stop() { events.add("stop " + getFlag()); }
			});
		}
		NetMsgSendersProxy.getInstance().setSenders(new INetMsgSenders() {
			public void initSender(EMsgQueueType queueType, String flag) {}
			public Collection<ANetMsgSender> list() { return senders; }
			// clear empties the same list that list returns, so any stop call made after clear
			// would find no senders and record nothing.
			public void clear() { events.add("clear"); senders.clear(); }
		});
		NetMsgSendersProxy.getInstance().stop();
		assertEquals(Arrays.asList("stop foreground", "stop background", "clear"), events);
	}
}
