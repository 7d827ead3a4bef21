/*
 * Checks ANetMsgReceiver.receive on two messages that share one timer, queue and listener. The
 * queue is backed by the queued list, and its removeSent takes a message back out. A dropped
 * message must leave timer, queue and listener untouched. A normal message must be marked
 * received, leave the timer and queue, and reach the listener's onSuccess.
 */
package com.fennovik.commons.netformwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.fennovik.commons.netformwork.quque.ANetMsgQueue;
import com.fennovik.commons.netformwork.timer.NetTimer;

import example.Example.EchoMsg;

public class ANetMsgReceiverTest {

	private final List<ANetMsg> queued = new ArrayList<ANetMsg>();
	/**
	 * Only add and removeSent touch queued; the other methods do nothing.
	 */
	private final ANetMsgQueue queue = new ANetMsgQueue(EMsgQueueType.foreground) {
		public void add(ANetMsg msg) { queued.add(msg); }
		public void removeSent(ANetMsg msg) { queued.remove(msg); }
		public ANetMsg get() { return null; }
		public void destroy() {}
		public void log() {}
	};

	@Test
	public void droppedMessageTellsNobodyAnyOtherLeavesTimerAndQueueAndReachesItsListener() {
		NetTimer timer = NetTimer.createTimer(null, "receiver", 1000, true);
		RecordingListener listener = new RecordingListener();
		ANetMsgReceiver receiver = new ANetMsgReceiver() {};

		EchoMsg dropped = sent(timer, listener, "dropped");
		// Set after setup, so the early return in receive is the only thing keeping this message
		// on the timer and queue.
		dropped.setReceiveStatus(EMsgReceiveStatus.receiveDrop);
		receiver.receive(dropped);
		assertTrue(listener.statuses.isEmpty());

		EchoMsg answered = sent(timer, listener, "answered");
		receiver.receive(answered);
		assertEquals(EMsgReceiveStatus.received, answered.getReceiveStatus());
		// Both messages were added to the timer and only the answered one was removed, leaving
		// one.
		assertEquals(1, timer.getTimingMsgCount());
		// Only the dropped message is still queued.
		assertEquals(Arrays.asList(dropped), queued);
		assertEquals(Arrays.asList(EMsgStatus.success), listener.statuses);
	}

	/**
	 * Puts a message in the state receive expects after a send. setMsgStatus(success) is what
	 * steers the listener to onSuccess.
	 */
	private EchoMsg sent(NetTimer timer, RecordingListener listener, String text) {
		EchoMsg msg = new EchoMsg(timer, null, text);
		msg.setListener(listener);
		msg.setQueue(queue);
		queue.add(msg);
		timer.addTimingMsg(msg);
		msg.setMsgStatus(EMsgStatus.success);
		return msg;
	}
}
