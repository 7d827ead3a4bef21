/*
 * Callback that NetTimer.runTimer invokes when the timer is due.
 */
package com.fennovik.commons.netformwork.timer;

public interface INetTimerListener {
	public void onTime();
}
