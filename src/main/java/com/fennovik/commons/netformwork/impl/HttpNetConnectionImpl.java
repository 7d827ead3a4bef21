/*
 * Sends one message through HttpURLConnection and keeps the response bytes for the base class.
 * send calls open, skips sending if the message's timeout has passed, writes the body for POST,
 * and reads the response at most eight bytes at a time. It then marks the message successful and
 * closes in finally whether or not it succeeded. serverInfo, connectionInfo and netMsg come from
 * ANetConnection and must be set before send. close sets uc back to null, so every send opens a
 * new connection.
 */
package com.fennovik.commons.netformwork.impl;

import com.fennovik.commons.lang.StringUtils;
import com.fennovik.commons.netformwork.ANetConnection;
import com.fennovik.commons.netformwork.ConnectionInfo;
import com.fennovik.commons.netformwork.EMsgSendStatus;
import com.fennovik.commons.netformwork.EMsgStatus;
import com.fennovik.commons.netformwork.NetLogs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class HttpNetConnectionImpl extends ANetConnection {

    /**
     * Each read asks for at most this many bytes.
     */
    private byte[] readBuff = new byte[8];
    private HttpURLConnection uc;
    private BufferedInputStream bis;
    private BufferedOutputStream bos;
    /**
     * Holds an empty array until a send completes, so callers get no null before then.
     */
    private byte[] receiveServerData = new byte[0];

    public HttpNetConnectionImpl() {
    }

    @Override
    protected void open() throws IOException {
        // A connection that is already open is reused, and close resets uc to null.
        if (null != this.uc) {
            return;
        }
        URL url = new URL(this.serverInfo.getUrl());
        // An empty proxy host means a direct connection.
        if (!StringUtils.isEmpty(this.connectionInfo.getProxyHost())) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.connectionInfo.getProxyHost(),
                    this.connectionInfo.getProxyPort()));
            this.uc = (HttpURLConnection) url.openConnection(proxy);
        } else {
            this.uc = (HttpURLConnection) url.openConnection();
        }
        this.uc.setDoInput(true);
        this.uc.setDoOutput(true);
        // Only the connect timeout is set here. Reads get no timeout of their own.
        this.uc.setConnectTimeout(this.connectionInfo.getTimeOut());
        // CONN_METHOD_GET sends GET, and any other value uses POST with a binary body.
        if (this.connectionInfo.getConnMethod() == ConnectionInfo.CONN_METHOD_GET) {
            this.uc.setRequestMethod("GET");
            this.uc.addRequestProperty("User-Agent", "J2me/MIDP2.0");
        } else {
            this.uc.setRequestMethod("POST");
            this.uc.addRequestProperty("Host", url.getHost());
            this.uc.addRequestProperty("Content-Type", "application/octet-stream");
            this.uc.addRequestProperty("Accept", "*/*");
            this.uc.addRequestProperty("User-Agent", "J2me/MIDP2.0");
        }
        // The GPRS net type adds an X-Online-Host header naming the target host.
        if (this.connectionInfo.getConnNetType() == ConnectionInfo.CONN_NET_GPRS) {
            this.uc.addRequestProperty("X-Online-Host", url.getHost());
        }
        this.uc.connect();
    }

    @Override
    protected void send() throws IOException {
        NetLogs.d_netstep(this.netMsg, this, "HttpConn", "openpre->opened");
        try {
            this.open();
            // A timeout of 0 means no limit. With sendTime 1000 and timeout 500, the message times
            // out once the clock passes 1500 ms.
            if (this.netMsg.getTimeout() != 0
                    && (this.netMsg.getSendTime() + this.netMsg.getTimeout()) < System.currentTimeMillis()) {
                this.netMsg.setSendStatus(EMsgSendStatus.sentTimeout);
            }
            // The status may already be sentTimeout. In either case nothing is sent, and finally
            // still closes the connection.
            if (this.netMsg.getSendStatus() == EMsgSendStatus.sentTimeout) {
                NetLogs.d_netstep(this.netMsg, this, "StockConn", "opened->timeout");
                return;
            }
            NetLogs.d_netstep(this.netMsg, this, "HttpConn", "opened->postpre|receivepre");
            // The request body is written only for POST.
            if (this.connectionInfo.getConnMethod() == ConnectionInfo.CONN_METHOD_POST) {
                NetLogs.d_netstep(this.netMsg, this, "HttpConn", "postpre->posted");
                this.bos = new BufferedOutputStream(this.uc.getOutputStream());
                this.bos.write(this.netMsg.getSendData());
                this.bos.flush();
                this.bos.close();
                this.bos = null;
                NetLogs.d_netstep(this.netMsg, this, "HttpConn", "posted->receivepre");
            }
            NetLogs.d_netstep(this.netMsg, this, "HttpConn", "receivepre->receiveed");
            // getContentLength gives -1 when the response has no length header. In that case the
            // loop reads eight bytes at a time until the stream ends.
            int contentLength = this.uc.getContentLength();
            this.bis = new BufferedInputStream(this.uc.getInputStream());
            int readLen = this.readBuff.length;
            // A body shorter than the buffer, say 5 bytes, makes the first read ask for exactly 5.
            if (contentLength < this.readBuff.length && contentLength > 0) {
                readLen = contentLength;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int ch = 0, r = 0;
            while ((ch = this.bis.read(this.readBuff, 0, readLen)) > 0) {
                buffer.write(this.readBuff, 0, ch);
                // Without a known length, the byte count is not tracked, and only end of stream
                // stops the loop.
                if (contentLength <= 0) {
                    continue;
                }
                r = r + ch;
                // With contentLength 20, the reads ask for 8, 8, then 4. The loop stops at 20
                // without waiting for the stream to end.
                if (r >= contentLength) {
                    break;
                }
                readLen = contentLength - r;
                readLen = readLen > this.readBuff.length ? this.readBuff.length : readLen;
            }
            this.receiveServerData = buffer.toByteArray();
            NetLogs.d_netstep(this.netMsg, this, "HttpConn", "receiveed->closed");
            // Success is set only after the whole body has been read. An IOException skips it and
            // propagates after close.
            this.netMsg.setMsgStatus(EMsgStatus.success);
        } finally {
            this.close();
            NetLogs.d_netstep(this.netMsg, this, "HttpConn", "closed");
        }
    }

    @Override
    protected byte[] getReceiveServerData() {
        return this.receiveServerData;
    }

    @Override
    protected void close() {
        // Each stream is closed on its own, so a failing close still lets the connection
        // disconnect. Nulling the fields lets open start fresh.
        try {
            if (null != this.bos) {
                this.bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.bos = null;
        try {
            if (null != this.bis) {
                this.bis.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        this.bis = null;
        if (null != this.uc) {
            this.uc.disconnect();
        }
        this.uc = null;
    }
}
