/*
 * Carries one message through one connection. setNetMsg binds the message, its connection and
 * server info and the coder registered for its class. sendMsg then encodes, sends, reads the
 * reply, decodes it in two stages and hands the message to NetMsgReceiverProxy. Results are
 * recorded as statuses on the message rather than thrown.
 */
package com.fennovik.commons.netformwork;

import com.fennovik.commons.log.Logger;
import com.fennovik.commons.netformwork.coder.KCodeEngineMgr;

import java.io.IOException;

/**  
 * 连接
 */
public abstract class ANetConnection {

	//报文
	protected ANetMsg netMsg;

	//连接信息
	protected ConnectionInfo connectionInfo;

	//服务信息
	protected ServerInfo serverInfo;

	//序列化
	private ANetMsgCoder coder;

	/**
	 * 设置报文
	 * @param netMsg
	 */
	public final void setNetMsg(ANetMsg netMsg) {
		this.netMsg = netMsg;
		this.connectionInfo = netMsg.getConnectionInfo();
		// Links the connection info back to this connection, so holders of the ConnectionInfo can
		// reach it.
		this.connectionInfo.setNetConnection(this);
		this.serverInfo = this.connectionInfo.getServerInfo();
		// Looked up by exact runtime class; if no coder is registered, the encode call in sendMsg
		// throws and the message ends as otherError.
		this.coder = NetMsgCoderMgr.getInstance().getNetMsgCoder(netMsg.getClass());
	}

	/**
	 * 连接
	 */
	protected abstract void open() throws IOException;

	/**
	 * 发送数据
	 */
	protected abstract void send() throws IOException;

	/**
	 * 得到服务端返回数据
	 * @return
	 */
	protected abstract byte[] getReceiveServerData();

	/**
	 * 关闭连接
	 */
	protected abstract void close();

	/**
	 * 丢弃报文
	 */
	public final void drop(){
		//报文丢弃
		this.netMsg.setSendStatus(EMsgSendStatus.sendDrop);
		this.netMsg.setReceiveStatus(EMsgReceiveStatus.receiveDrop);
		close();
	}

	/**
	 * 仅仅关闭连接
	 */
	public final void onlyDrop(){
		close();
	}

	/**
	 * 发送报文
	 */
	public final void sendMsg() {
		//如果丢弃，不发送
		if(this.netMsg.getSendStatus()==EMsgSendStatus.sendDrop){
			// A message marked sendDrop, by drop() or the messenger, is neither sent nor passed to
			// the receiver proxy.
			return;				
		}

		//准备发送
		this.netMsg.setSendStatus(EMsgSendStatus.sending);
		this.netMsg.setSendTime();
		try {
			//序列化数据
			coder.encode(this.netMsg);
			//发送数据
			this.send();
		//网络错误
		}catch (IOException ex) {
			String msg = ex.getMessage();
			ex.printStackTrace();
			// Only the exception text separates a timeout; any other or null text maps to
			// netError.
			if(null!=msg && msg.indexOf("Connection timed out")>-1){
				this.netMsg.setMsgStatus(EMsgStatus.netErrorTimeout);
			}else if(null!=msg && msg.indexOf("Connection refused")>-1){
				this.netMsg.setMsgStatus(EMsgStatus.netError);
			}else{
				this.netMsg.setMsgStatus(EMsgStatus.netError);
			}
		//其他错误
		}catch (Exception ex) {
			ex.printStackTrace();
			this.netMsg.setMsgStatus(EMsgStatus.otherError);
			this.netMsg.setServerMsg(String.format("%s:%s", EMsgStatus.otherError,ex.getMessage()));
		}
		//如果发送超时
		if(this.netMsg.getSendStatus() == EMsgSendStatus.sentTimeout){
			// A send status changed to sentTimeout during the attempt overrides the message
			// status; otherwise the send status becomes sent, even after a caught exception.
			this.netMsg.setMsgStatus(EMsgStatus.sentTimeout);
		}else{
			this.netMsg.setSendStatus(EMsgSendStatus.sent);	
		}
		//接收返回包
		this.netMsg.setReceiveServerData(this.getReceiveServerData());
		//解码数据
		if(this.netMsg.getMsgStatus()==EMsgStatus.success){
			//服务端解码
			if(netMsg.isDecodeOnReceive()){
				try{
					// This stage runs only if the message status is already success, which this
					// method never sets. The engine was stored for this message by
					// ANetMsgCoder.encode, so encode must have run first.
					byte[][] data = KCodeEngineMgr.getInstance().get(netMsg).decode(netMsg.getReceiveServerData());
					if (null == data) {
						this.netMsg.setMsgStatus(EMsgStatus.serverErrorData);
					}else {
						// The first byte of row 0 becomes the server command version, and row 1
						// becomes the payload.
						this.netMsg.setCmdServerVersion(data[0][0]);
						this.netMsg.setReceiveData(data[1]);
					}
				}catch(Exception ex){
					Logger.getLogger().d("ANetMsgReceiverTag",ex.getMessage(), ex);
					this.netMsg.setMsgStatus(EMsgStatus.serverError);
					this.netMsg.setServerMsg(ex.getMessage());
				}
			}else{
				this.netMsg.setReceiveData(this.netMsg.getReceiveServerData());
			}
			//报文解码
			if(this.netMsg.getMsgStatus()==EMsgStatus.success) {
				try{	
					Logger.getLogger().d("ANetMsgReceiverTag",String.format("recvOK:%s", netMsg.getMsgFlag()));
					coder.decode(this.netMsg);
				}catch(Exception ex){
					Logger.getLogger().d("ANetMsgReceiverTag", ex.getMessage(), ex);
					this.netMsg.setMsgStatus(EMsgStatus.serverErrorData);
				}
			}
		}

		//返回给接收器
		NetMsgReceiverProxy.getInstance().receiverMsg(netMsg);
	}

}
