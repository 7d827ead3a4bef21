/*
 * A timer polled from outside: each runTimer call fires the listener once runTime has passed,
 * provided the timer is runnable and no earlier firing is still open. A firing stays open while
 * timing messages are pending. Either removeTimingMsg emptying the list or clearTimingMsgs closes
 * it. Two timers are equal when their flags match.
 */
package com.fennovik.commons.netformwork.timer;

import com.fennovik.commons.lang.DateUtils;
import com.fennovik.commons.netformwork.ANetMsg;
import com.fennovik.commons.netformwork.NetLogs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 网络定时器
 *
 */
public final class NetTimer {
	private List<ANetMsg> timingMsgs;
	private int timingMsgCount;

	private String timerFlag;	//timer标识(内部使用)
	private int timeInterval;	//间隔时间
	/**
	 * Zero unless set, so a runAtOnce timer is due at its first poll.
	 */
	private long runTime;		//运行开始时间
	private INetTimerListener listener;	//事件监听器
	private boolean runnable;
	private boolean runing;
	private INetTimerOwner owner;
	
	private NetTimer(INetTimerOwner owner, String timerFlag, int timeInterval){
		timingMsgs = new ArrayList<ANetMsg>();
		timingMsgCount = 0;
		runnable = true;
		this.owner = owner;
		this.timerFlag = timerFlag;
		this.timeInterval = timeInterval;
	}

	/**
	 * 创建定时器
	 * @param owner
	 * @param timerFlag 定时器标志
	 * @param timeInterval 定时器时间间隔
	 * @param runAtOnce 
	 * @return
	 */
	public static NetTimer createTimer(INetTimerOwner owner, String timerFlag, int timeInterval, boolean runAtOnce) {
		NetTimer timer = new NetTimer(owner, timerFlag, timeInterval);
		// Example: an interval of 5000 with runAtOnce false puts the first firing five seconds
		// after creation.
		if (!runAtOnce) {
			timer.runTime = System.currentTimeMillis() + timeInterval;
		}
		return timer;
	}

	public INetTimerOwner getOwner() {
		return owner;
	}

	public boolean isRunnable() {
		return runnable;
	}
	
	public int getTimingMsgCount() {
		return timingMsgCount;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	/**
	 * 定时器启动
	 */
	public void start() {
		if (!runnable) {
			NetLogs.d_time("NetTimer", timerFlag, "start", "");
			this.runnable = true;
		}
	}

	/**
	 * 定时器暂停
	 */
	public void pause() {
		if (runnable) {
			NetLogs.d_time("NetTimer", timerFlag, "pause", "");
			this.runnable = false;
		}
	}
	
	/**
	 * 加入需要定时处理的消息对象
	 * @param msg
	 */
	public void addTimingMsg(ANetMsg msg){
		timingMsgs.add(msg);
		timingMsgCount = timingMsgs.size();
		NetLogs.d_time_msginfo(this.timerFlag, msg, "NetTimer", "addTimingMsg", String.format("msgcount:%s", timingMsgCount));
	}

	/**
	 * 移除定时处理的消息对象
	 * @param msg
	 */
	public void removeTimingMsg(ANetMsg msg){
		// Only the first equal entry is removed, so a message added twice needs two removals.
		boolean removeTrue = timingMsgs.remove(msg);
		timingMsgCount = timingMsgs.size();
		// The next firing is scheduled one interval from now.
		if (timingMsgCount == 0) {
			runTime = System.currentTimeMillis() + timeInterval;
			runing = false;
		}
		NetLogs.d_time_msginfo(this.timerFlag, msg, "NetTimer", "removeTimingMsg", String.format("rt:%s,msgcount:%s", removeTrue, timingMsgCount));
	}
	
	/**
	 * 清除所有定时器消息集
	 */
	public void clearTimingMsgs(){
		timingMsgs.clear();
		timingMsgCount = timingMsgs.size();
		NetLogs.d_time("NetTimer", this.timerFlag, "clearTimingMsgs", String.format("size:%s", timingMsgs.size()));
		// runTime is left unchanged here, so a timer already past it fires on the next poll.
		runing = false;
	}

	public String getTimerFlag(){
		return this.timerFlag;
	}
	
	public void setListener(INetTimerListener listener) {
		this.listener = listener;
	}
	
	public void runTimer(){
		timingMsgCount = timingMsgs.size();
		long ctm = System.currentTimeMillis();
		// Example: runTime 1000 and ctm 999 give false, while ctm 1000 gives true.
		boolean toRun = listener != null && ctm >= runTime;
		if (runnable && !runing && toRun) {
			runing = true;
			listener.onTime();
			NetLogs.d_time("NetTimer", timerFlag, "running", 
					String.format("size:%s,(rt:%s),(sctm:%s),ivl:%s", timingMsgCount
							, DateUtils.fromat_YYYY_MM_DD_HH_MM_SS_SSS(new Date(runTime))
							, DateUtils.fromat_YYYY_MM_DD_HH_MM_SS_SSS(new Date(ctm))
							, timeInterval));
			// The count includes messages the listener added, because addTimingMsg refreshes it;
			// zero means nothing is pending, so the timer rearms one interval later.
			if (timingMsgCount == 0) {
				runTime = System.currentTimeMillis() + timeInterval;
				runing = false;
			}
		}
	}
	
	/**
	 * Equality rests on timerFlag alone, which NetTimerMgr relies on to detect duplicate timers.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NetTimer) {
			NetTimer timer = (NetTimer) obj;
			if (timer.getTimerFlag().equals(this.getTimerFlag())) {
				return true;
			}
		}
		return false;
	}
}
