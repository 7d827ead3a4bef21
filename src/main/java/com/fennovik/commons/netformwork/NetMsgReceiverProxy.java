/*
 * Holds one process-wide receiver and hands each incoming message to it. setReceiver must run
 * before receiverMsg, which otherwise throws NullPointerException on the unset field.
 */
package com.fennovik.commons.netformwork;

/**
 * 接收数据代理类
 */
public class NetMsgReceiverProxy {

    private static final NetMsgReceiverProxy instance = new NetMsgReceiverProxy();
    private ANetMsgReceiver receiver;

    private NetMsgReceiverProxy() {
    }

    public static final NetMsgReceiverProxy getInstance() {
        return NetMsgReceiverProxy.instance;
    }

    public final void setReceiver(ANetMsgReceiver receiver) {
        this.receiver = receiver;
    }

    public final void receiverMsg(ANetMsg msg) {
        this.receiver.receive(msg);
    }
}
