/*
 * Process-wide holder for the ANetTimerRunner; run and stop forward to it and throw
 * NullPointerException until setRunner has been called.
 */
package com.fennovik.commons.netformwork.timer;

public final class NetTimerRunnerProxy {
	private static final NetTimerRunnerProxy instance = new NetTimerRunnerProxy();

	private ANetTimerRunner runner;

	private NetTimerRunnerProxy() {
	}

	public static final NetTimerRunnerProxy getInstance() {
		return instance;
	}

	public void setRunner(ANetTimerRunner runner) {
		this.runner = runner;
	}

	public void run() {
		runner.startTimers();
	}

	public void stop() {
		runner.stopTimers();
	}

}
