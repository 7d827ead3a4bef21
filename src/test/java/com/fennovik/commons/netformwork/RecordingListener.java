/*
 * Test listener that appends success from onSuccess and the message's own status from onError. A
 * test can thus check both which callback ran and with what status. onError returns an empty
 * string. A listener reused across messages keeps adding to the same list.
 */
package com.fennovik.commons.netformwork;

import java.util.ArrayList;
import java.util.List;

/**
 * A listener that keeps the status of every message it was told of.
 */
public class RecordingListener extends ANetReceiveListener {

	public final List<EMsgStatus> statuses = new ArrayList<EMsgStatus>();

	@Override
	public void onSuccess(ANetMsg msg) {
		statuses.add(EMsgStatus.success);
	}

	@Override
	public String onError(ANetMsg msg, boolean bShowSysMessage) {
		statuses.add(msg.getMsgStatus());
		return "";
	}
}
