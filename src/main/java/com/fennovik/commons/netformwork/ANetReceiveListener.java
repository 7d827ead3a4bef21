package com.fennovik.commons.netformwork;

/**  
 * 接收监听
 */
public abstract class ANetReceiveListener {

	/**
	 * 接收报文
	 * @param msg
	 */
	public final void onReceive(ANetMsg msg){
		// Any status other than success, including wait, goes to onError with bShowSysMessage set
		// to true.
		if(msg.getMsgStatus()==EMsgStatus.success){
			onSuccess(msg);			
		}else{
			onError(msg,true);			
		}
	}

	/**
	 * 成功
	 * @param msg
	 */
	public void onSuccess(ANetMsg msg){};

	/**
	 * 失败
	 * @param msg
	 * @param bShowSysMessage
	 * @return String
	 */
	public String onError(ANetMsg msg,boolean bShowSysMessage) {

		// By default this shows nothing and returns an empty string.
		return "";
	}

}
