/*
 * Builds debug lines for message, timer and connection steps and hands them to Logger.d, so they
 * appear only at FINE. Each line opens with bracketed context, followed by the step and its info.
 * The context is the message's flag with its main and sub function numbers, the timer flag, or the
 * connection's simple class name.
 */
package com.fennovik.commons.netformwork;

import com.fennovik.commons.log.Logger;

/**  
 * 网络调试日志
 */
public class NetLogs {

	/**
	 * 报文步骤
	 */
	public static void d_msginfo(ANetMsg netMsg,String tag,String step,String info){
		Logger.getLogger().d(tag, String.format("[%s]%s %s", msgInfo(netMsg), step, info));
	}

	/**
	 * 定时器步骤
	 */
	public static void d_time(String tag,String timerFlag,String step,String info){
		Logger.getLogger().d(tag, String.format("[timer:%s]%s %s", timerFlag, step, info));
	}

	/**
	 * 定时器中报文步骤
	 */
	public static void d_time_msginfo(String timerFlag,ANetMsg netMsg,String tag,String step,String info){
		Logger.getLogger().d(tag, String.format("[timer:%s][%s]%s %s", timerFlag, msgInfo(netMsg), step, info));
	}

	/**
	 * 连接步骤
	 */
	public static void d_netstep(ANetMsg netMsg,ANetConnection netConnection,String tag,String step){
		Logger.getLogger().d(tag, String.format("[%s][%s]%s", msgInfo(netMsg), netConnection.getClass().getSimpleName(), step));
	}

	/**
	 * Example: flag q, main 1 and sub 2 give "msg:q,mf:1,sf:2". netMsg must not be null.
	 */
	private static String msgInfo(ANetMsg netMsg){
		return String.format("msg:%s,mf:%s,sf:%s", netMsg.getMsgFlag(), netMsg.getnMFuncNo(), netMsg.getnSFuncNo());
	}
}
