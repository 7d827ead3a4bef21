/*
 * Holds the single process-wide set of NetTimers in a ConcurrentLinkedQueue, so a runner can
 * iterate it while timers are added or removed. Timers are identified by flag through
 * NetTimer.equals, which lets addTimer skip duplicates. Owner-based methods act on every timer
 * whose owner matches. Pausing only clears the runnable flag, while the stop methods also take the
 * timers out of the set.
 */
package com.fennovik.commons.netformwork.timer;

import com.fennovik.commons.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class NetTimerMgr {
	private static final NetTimerMgr instance = new NetTimerMgr();
	private final Collection<NetTimer> timers;

	private NetTimerMgr() {
		timers = new ConcurrentLinkedQueue<NetTimer>();
	}

	public static final NetTimerMgr getInstance() {
		return instance;
	}

	public void addTimer(NetTimer timer) {
		boolean addtrue = false;
		if (!timers.contains(timer)) {
			addtrue = timers.add(timer);
		} else {
			// With a duplicate flag the passed timer is discarded, and the stored timer with that
			// flag is the one started.
			timer = getTimer(timer.getTimerFlag());
		}
		Logger.getLogger().d("Timer", String.format("%s:%s:%s", "AddTimer", timer.getTimerFlag(), addtrue));
		timer.start();
	}

	public void removeTimer(NetTimer timer) {
		// Removes the first stored timer with the same flag, which need not be the same instance.
		boolean removetrue = timers.remove(timer);
		Logger.getLogger().d("Timer", String.format("%s:%s:%s", "RemoveTimer", timer.getTimerFlag(), removetrue));
	}
	
	protected Collection<NetTimer> getTimers(){
		return timers;
	}

	public NetTimer getTimer(String timer_flag) {
		for (NetTimer timer : timers) {
			if (timer.getTimerFlag().equals(timer_flag)) {
				return timer;
			}
		}
		return null;
	}

	/**
	 * Gives the same result as getTimer(ownTimer.getTimerFlag()), since equals compares flags.
	 */
	public NetTimer isExistsTimer(NetTimer ownTimer) {
		for (NetTimer timer : timers) {
			if (timer.equals(ownTimer)) {
				return timer;
			}
		}
		return null;
	}
	
	public void clearTimer(){
		timers.clear();
	}

	/**
	 * 暂停当前拥有者的定时器
	 * @param owner
	 */
	public List<NetTimer> pauseTimers(INetTimerOwner owner) {
		List<NetTimer> lst = new ArrayList<NetTimer>();
		for(NetTimer timer : timers){
			// Matching uses the owner's equals; timers with no owner are never matched here, even
			// when owner is null.
			if (timer.getOwner()!=null && timer.getOwner().equals(owner)) {
				timer.pause();
				lst.add(timer);
			}
		}
		return lst;
	}

	/**
	 * 重启当前拥有者的定时器
	 * @param owner
	 */
	public List<NetTimer> restartTimers(INetTimerOwner owner) {
		List<NetTimer> lst = new ArrayList<NetTimer>();
		for(NetTimer timer : timers){
			if (timer.getOwner()!=null && timer.getOwner().equals(owner)) {
				timer.start();
				lst.add(timer);
			}
		}
		return lst;
	}

	/**
	 * 暂停和删除当前拥有者的定时器
	 * @param owner
	 */
	public void stopTimers(INetTimerOwner owner) {
		List<NetTimer> lst = filterPauseTimers(owner);
		/* debug info */
		for (NetTimer timer : lst) {
			Logger.getLogger().d("NetTimer", String.format("[Timer:%s]stop", timer.getTimerFlag()));
		}
		/* debug info */
		timers.removeAll(lst);
	}

	/**
	 * Unlike pauseTimers, a null owner selects the timers that have no owner, so stopTimers(null)
	 * removes ownerless timers.
	 */
	private List<NetTimer> filterPauseTimers(INetTimerOwner owner) {
		List<NetTimer> lst = new ArrayList<NetTimer>();
		for(NetTimer timer : timers){
			if (timer.getOwner()!=null && timer.getOwner().equals(owner)) {
				timer.pause();
				lst.add(timer);
			} else if (owner == null
					&& timer.getOwner()==owner) {//无拥有者的定时器
				timer.pause();
				lst.add(timer);
			}
		}
		return lst;
	}

	/**
	 * 删除所列拥有者的所有网络定时对象
	 * @param owners
	 */
	public void stopTimersByOwners(List<INetTimerOwner> owners) {
		List<NetTimer> lst = filterTimers(owners);
		timers.removeAll(lst);
	}

	private List<NetTimer> filterTimers(List<INetTimerOwner> owners) {
		List<NetTimer> lst = new ArrayList<NetTimer>();
		for (NetTimer timer : timers) {
			// List.contains uses equals, so a null entry in owners selects ownerless timers;
			// matched timers are removed without being paused first.
			if (owners.contains(timer.getOwner())) {
				lst.add(timer);
			}
		}
		return lst;
	}

}
