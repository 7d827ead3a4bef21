package com.fennovik.commons.netformwork;

import com.fennovik.commons.netformwork.quque.ANetMsgQueue;
import com.fennovik.commons.netformwork.timer.NetTimer;

/**  
 * 网络包
 */
public abstract class ANetMsg implements Cloneable{

	//所属拥有者
	private INetMsgOwner owner;
	//计时器
	private NetTimer timer;
	//发送时刻
	private long sendTime;
	//超时设置毫秒
	private long timeout;
	//所在队列
	private ANetMsgQueue queue;

	//连接信息
	private ConnectionInfo connectionInfo;
	//接收监听
	private ANetReceiveListener listener;

	//消息标识
	private String msgFlag;
	//消息级别
	private EMsgLevel msgLevel = EMsgLevel.normal;//默认为正常优先级
	//发送状态
	private EMsgSendStatus sendStatus = EMsgSendStatus.wait;
	//接收状态
	private EMsgReceiveStatus receiveStatus = EMsgReceiveStatus.wait ;
	//消息状态
	private EMsgStatus msgStatus = EMsgStatus.wait;
	//接收服务端返回消息
	private String serverMsg;

	//发送数据
	private byte[] sendData;
	//服务端接收数据
	private byte[] receiveServerData;
	//接收解码数据
	private byte[] receiveData = new byte[0];
	
	//主功能号
	private short nMFuncNo;
	//子功能号
	private short nSFuncNo;
	//命令版本号
	private int cmdVersion = 0;
	//服务端命令版本号
	private int cmdServerVersion = -1;

	//传送实时控制
	private byte bCompress;
	private byte bEncrypt;
	/**
	 * Always 8 bytes. getUserId returns this same array, so callers fill it in place, and every
	 * encoded frame carries it.
	 */
	private byte[] userId = new byte[8];
	/**
	 * No setter exists for this flag, so it stays true and sendMsg always decodes replies through
	 * the code engine.
	 */
	private boolean isDecodeOnReceive = true;

	/**
	 * 构造函数
	 * @param owner
	 * @param timer
	 * @param connectionInfo
	 * @param msgLevel
	 * @param msgFlag
	 * @param nMFuncNo
	 * @param nSFuncNo
	 * @param cmdVersion
	 * @param isCompress
	 * @param isEncrypt
	 */
	public ANetMsg(INetMsgOwner owner,NetTimer timer,ConnectionInfo connectionInfo,EMsgLevel msgLevel,String msgFlag,short nMFuncNo,short nSFuncNo,int cmdVersion,boolean isCompress,boolean isEncrypt){
		this.owner = owner;
		this.timer = timer;
		this.connectionInfo = connectionInfo;
		this.msgFlag = msgFlag;
		this.nMFuncNo = nMFuncNo;
		this.nSFuncNo = nSFuncNo;
		this.cmdVersion = cmdVersion;

		this.msgLevel = msgLevel;
		// The flags are kept as bytes 0x01 or 0x00 because encode passes them straight to
		// KCodeEngine.encode.
		if(isCompress){
			this.bCompress = 0x01;		
		}else{
			this.bCompress = 0x00;			
		}
		if(isEncrypt){
			this.bEncrypt = 0x01;		
		}else{
			this.bEncrypt = 0x00;			
		}
	}

	/**
	 * 设置发送数据
	 * @param sendData
	 */
	public void setSendData(byte[] sendData) {
		this.sendData = sendData;
	}

	/**
	 * 得到发送数据
	 * @return
	 */
	public byte[] getSendData() {
		return sendData;
	}

	/**
	 * 得到服务端返回数据
	 * @return
	 */
	public byte[] getReceiveServerData() {
		return receiveServerData;
	}

	/**
	 * 设置服务端返回数据
	 * @param data
	 */
	public void setReceiveServerData(byte[] data){
		this.receiveServerData = data;
	}

	/**
	 * 得到连接信息
	 * @return
	 */
	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	/**
	 * @param msgFlag the msgFlag to set
	 */
	public void setMsgFlag(String msgFlag) {
		this.msgFlag = msgFlag;
	}

	/**
	 * @return the msgFlag
	 */
	public String getMsgFlag() {
		return this.msgFlag;
	}

	/**
	 * @return the msgLevel
	 */
	public EMsgLevel getMsgLevel() {
		return msgLevel;
	}

	/**
	 * @return the listener
	 */
	public ANetReceiveListener getListener() {
		return listener;
	}

	public void setListener(ANetReceiveListener listener) {
		this.listener = listener;
	}

	public EMsgStatus getMsgStatus() {
		return this.msgStatus;
	}

	public void setMsgStatus(EMsgStatus eMsgStatus) {
		this.msgStatus = eMsgStatus;
	}

	/**
	 * @return the nMFuncNo
	 */
	public short getnMFuncNo() {
		return nMFuncNo;
	}

	/**
	 * @return the nSFuncNo
	 */
	public short getnSFuncNo() {
		return nSFuncNo;
	}

	/**
	 * @return the cmdVersion
	 */
	public int getCmdVersion() {
		return this.cmdVersion;
	}

	/**
	 * @return the bCompress
	 */
	public byte getbCompress() {
		return bCompress;
	}

	/**
	 * @return the bEncrypt
	 */
	public byte getbEncrypt() {
		return bEncrypt;
	}

	/**
	 * @return the userId
	 */
	public byte[] getUserId() {
		return userId;
	}

	public boolean isDecodeOnReceive() {
		return isDecodeOnReceive;
	}

	/**
	 * @return the receiveData
	 */
	public byte[] getReceiveData() {
		return receiveData;
	}

	/**
	 * @param receiveData the receiveData to set
	 */
	public void setReceiveData(byte[] receiveData) {
		this.receiveData = receiveData;
	}
	public String getServerMsg() {
		return serverMsg;
	}

	public void setServerMsg(String serverMsg) {
		this.serverMsg = serverMsg;
	}

	/**
	 * @return the cmdServerVersion
	 */
	public int getCmdServerVersion() {
		return this.cmdServerVersion;
	}

	/**
	 * @param cmdServerVersion the cmdServerVersion to set
	 */
	public void setCmdServerVersion(int cmdServerVersion) {
		// Fed from a single decoded byte with sign extension. For example, byte 0xFF arrives as
		// -1, the same as the initial value.
		this.cmdServerVersion = cmdServerVersion;
	}

	/**
	 * @return the timer
	 */
	public NetTimer getTimer() {
		return timer;
	}

	/**
	 * @return the owner
	 */
	public Object getOwner() {
		return owner;
	}

	/**
	 * @return the sendStatus
	 */
	public EMsgSendStatus getSendStatus() {
		return sendStatus;
	}

	/**
	 * @param sendStatus the sendStatus to set
	 */
	public void setSendStatus(EMsgSendStatus sendStatus) {
		this.sendStatus = sendStatus;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime() {
		// Stamped when sending starts, in milliseconds since the epoch.
		this.sendTime = System.currentTimeMillis();
	}

	/**
	 * @return the timeout
	 */
	public long getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the receiveStatus
	 */
	public EMsgReceiveStatus getReceiveStatus() {
		return receiveStatus;
	}

	/**
	 * @param receiveStatus the receiveStatus to set
	 */
	public void setReceiveStatus(EMsgReceiveStatus receiveStatus) {
		this.receiveStatus = receiveStatus;
	}

	/**
	 * @return the queue
	 */
	public ANetMsgQueue getQueue() {
		return queue;
	}

	/**
	 * @param queue the queue to set
	 */
	public void setQueue(ANetMsgQueue queue) {
		this.queue = queue;
	}

	/**
	 * 重写报文比较是否相等
	 */
	@Override
	public boolean equals(Object o){
		if(o instanceof ANetMsg){
			ANetMsg anotherMsg = (ANetMsg)o;
			// Equality depends only on msgFlag, so two messages with the same flag are equal
			// whatever else differs. The other message's flag must be non-null.
			if(anotherMsg.getMsgFlag().equals(this.msgFlag)){
				return true;
			}else{
				return false;	
			}
		}else{
			return false;
		}
	}

	/**
	 * Hashes msgFlag alone, as equals compares it alone.
	 */
	@Override
	public int hashCode(){
		return null == this.msgFlag ? 0 : this.msgFlag.hashCode();
	}

	/**
	 * 复制
	 */
	@Override
	protected Object clone() {
		try {
			// This is a shallow copy. Only sendData gets its own array, while receive buffers,
			// userId, owner, timer and connectionInfo stay shared with the original.
			ANetMsg msg = (ANetMsg) super.clone();
			//发送数据
			if(msg.sendData != null && msg.sendData.length >0){
				msg.sendData = new byte[msg.sendData.length];
				System.arraycopy(this.sendData, 0, msg.sendData, 0, this.sendData.length);
			}
			return msg;
		} catch (CloneNotSupportedException e) {
			// Not reached in practice, since this class implements Cloneable.
			return null;
		}
	}

}
