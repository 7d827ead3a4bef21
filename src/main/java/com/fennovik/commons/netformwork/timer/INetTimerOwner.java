/*
 * Marker with no members that lets NetTimerMgr pause, restart or remove timers per owner.
 */
package com.fennovik.commons.netformwork.timer;

public interface INetTimerOwner {
}
