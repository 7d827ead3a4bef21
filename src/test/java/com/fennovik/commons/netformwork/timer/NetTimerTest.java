/*
 * Exercises when a NetTimer fires, the singleton NetTimerMgr that keys timers by flag and acts on
 * them by owner, and the NetTimerRunnerProxy that passes the manager's timers to a runner. A
 * Counting listener records each onTime call, so a test can see whether runTimer actually fired.
 * All tests share the manager singleton, so its state outlives a test unless tearDown clears it.
 */
package com.fennovik.commons.netformwork.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import com.fennovik.commons.netformwork.ANetMsgReceiver;

import example.Example.EchoMsg;

/**
 * Timers, their manager and the runner proxy.
 */
public class NetTimerTest {

	private final NetTimerMgr mgr = NetTimerMgr.getInstance();

	private static class Counting implements INetTimerListener {
		int runs;

		public void onTime() {
			runs++;
		}
	}

	/**
	 * Only creates the timer and attaches the listener; the timer is not registered with the
	 * manager unless a test calls addTimer.
	 */
	private static NetTimer timer(INetTimerOwner owner, String flag, int interval, boolean runAtOnce, Counting counting) {
		NetTimer timer = NetTimer.createTimer(owner, flag, interval, runAtOnce);
		timer.setListener(counting);
		return timer;
	}

	@After
	public void tearDown() {
		// Without this, timers stay registered under their flags, and because addTimer keeps the
		// first timer of a flag, a later test reusing a flag would get a stale timer.
		mgr.clearTimer();
	}

	@Test
	public void timerFiresOnlyOnceDueAndWhileStarted() {
		Counting late = new Counting();
		// runAtOnce is false and the interval is 60000, so the first runTimer finds the timer not
		// yet due and the count stays 0.
		timer(null, "late", 60000, false, late).runTimer();
		assertEquals(0, late.runs);

		Counting counting = new Counting();
		NetTimer timer = timer(null, "now", 0, true, counting);
		// A paused timer is not runnable, so runTimer skips it even though interval 0 with
		// runAtOnce makes it due at once.
		timer.pause();
		timer.runTimer();
		assertEquals(0, counting.runs);
		timer.start();
		timer.runTimer();
		assertEquals(1, counting.runs);
	}

	@Test
	public void messageSentWithATimerHoldsItsNextRunUntilItIsReceived() {
		Counting counting = new Counting();
		NetTimer timer = timer(null, "held", 0, true, counting);
		// The message carries the timer, so receiving it can release the hold that addTimingMsg
		// puts on the timer.
		EchoMsg msg = new EchoMsg(timer, null, "timed");
		// As ANetMsgMessenger.send does before sending.
		timer.addTimingMsg(msg);
		timer.runTimer();
		// The first runTimer fires and the second is skipped while the message is still
		// outstanding, leaving the count at 1.
		timer.runTimer();
		assertEquals(1, counting.runs);

		// The base receiver's receive releases the timer, so the next runTimer fires again.
		new ANetMsgReceiver() {}.receive(msg);
		timer.runTimer();
		assertEquals(2, counting.runs);
	}

	@Test
	public void mgrKeepsTheFirstTimerOfAFlagAndPausesRestartsAndStopsByOwner() {
		INetTimerOwner owner = new INetTimerOwner() {};
		INetTimerOwner other = new INetTimerOwner() {};
		NetTimer owned = NetTimer.createTimer(owner, "owned", 0, true);
		NetTimer others = NetTimer.createTimer(other, "others", 0, true);
		NetTimer ownerless = NetTimer.createTimer(null, "ownerless", 0, true);
		for (NetTimer timer : Arrays.asList(owned, others, ownerless)) {
			mgr.addTimer(timer);
		}

		// Only the owner's timer is paused and returned; the other owner's timer stays runnable.
		assertEquals(Arrays.asList(owned), mgr.pauseTimers(owner));
		assertFalse(owned.isRunnable());
		assertTrue(others.isRunnable());
		// A second timer of the same flag is ignored, and the first one is started.
		mgr.addTimer(NetTimer.createTimer(other, "owned", 0, true));
		assertSame(owned, mgr.getTimer("owned"));
		assertTrue(owned.isRunnable());
		// Still three timers, because the duplicate flag was dropped instead of being added.
		assertEquals(3, mgr.getTimers().size());

		mgr.pauseTimers(owner);
		assertEquals(Arrays.asList(owned), mgr.restartTimers(owner));
		assertTrue(owned.isRunnable());

		// Stopping by owner both stops the timer and removes it from the manager, so getTimer then
		// gives null.
		mgr.stopTimers(owner);
		assertFalse(owned.isRunnable());
		assertNull(mgr.getTimer("owned"));
		// A null owner matches the timers created without an owner, so only the other owner's
		// timer remains.
		mgr.stopTimers(null);
		assertFalse(ownerless.isRunnable());
		assertEquals(Arrays.asList(others), Arrays.asList(mgr.getTimers().toArray()));
	}

	@Test
	public void runnerSetOnTheProxyDrivesTheTimersThatGetTimersGivesIt() {
		Counting counting = new Counting();
		NetTimer timer = timer(null, "driven", 0, true, counting);
		mgr.addTimer(timer);
		// run leads to startTimers and stop to stopTimers, and getTimers gives these hooks the
		// timers registered with the manager.
		NetTimerRunnerProxy.getInstance().setRunner(new ANetTimerRunner() {
			protected void startTimers() {
				for (NetTimer each : getTimers()) {
					each.runTimer();
				}
			}

			protected void stopTimers() {
				for (NetTimer each : getTimers()) {
					each.pause();
				}
			}
		});
		NetTimerRunnerProxy.getInstance().run();
		assertEquals(1, counting.runs);
		NetTimerRunnerProxy.getInstance().stop();
		assertFalse(timer.isRunnable());
	}
}
