/*
 * Singleton that forwards d, w and e to one java.util.logging logger named for the package root,
 * at FINE, WARNING and SEVERE. The tag goes in as the source class and no source method is given.
 * FINE records stay hidden unless that logger's level is lowered.
 */
package com.fennovik.commons.log;

import java.util.logging.Level;

/**
 * 日志，交给 java.util.logging：d 为 FINE，w 为 WARNING，e 为 SEVERE，tag 记在每条记录的来源类上
 */
public class Logger {

	private final java.util.logging.Logger log = java.util.logging.Logger.getLogger("com.fennovik.commons");

	//单例模式
	private static final Logger instance = new Logger();
	private Logger(){};
	public static final Logger getLogger(){
		return instance;
	}

	public void d(String tag, String msg){
		log.logp(Level.FINE, tag, null, msg);
	}

	public void d(String tag, String msg, Throwable thrown){
		log.logp(Level.FINE, tag, null, msg, thrown);
	}

	public void w(String tag, String msg){
		log.logp(Level.WARNING, tag, null, msg);
	}

	public void e(String tag, String msg){
		log.logp(Level.SEVERE, tag, null, msg);
	}
}
