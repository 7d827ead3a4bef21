/*
 * Base for a driver that starts and stops timers, reading the live timer collection from the
 * NetTimerMgr singleton.
 */
package com.fennovik.commons.netformwork.timer;

import java.util.Collection;

/**
 * 网络定时器运行器
 *
 */
public abstract class ANetTimerRunner {
	protected Collection<NetTimer> getTimers(){
		return NetTimerMgr.getInstance().getTimers();
	}
	protected abstract void startTimers();
	protected abstract void stopTimers();
}
