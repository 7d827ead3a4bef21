/*
 * Sends one message as a hand-built HTTP/1.1 request over a plain socket and parses the response
 * itself. send calls open, skips sending if the message's timeout has passed, and writes headers
 * from httpHeader plus the body for POST. It then reads the header lines through skipHeader and
 * readLine, which set contentLength and chunked as side effects. The body is read as chunks, by
 * declared length, or until the server closes the connection, and the bytes are kept for
 * getReceiveServerData. The finally block closes the socket in every case, so each message uses a
 * new connection even though the request asks for Keep-Alive.
 */
package com.fennovik.commons.netformwork.impl;

import com.fennovik.commons.lang.NumberUtils;
import com.fennovik.commons.netformwork.ANetConnection;
import com.fennovik.commons.netformwork.ConnectionInfo;
import com.fennovik.commons.netformwork.EMsgSendStatus;
import com.fennovik.commons.netformwork.EMsgStatus;
import com.fennovik.commons.netformwork.NetLogs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

public class StockNetConnectionImpl extends ANetConnection {

    /**
     * Length-based body reads ask for at most 256 bytes at a time.
     */
    private byte[] readBuff = new byte[256];
    private Socket mSocket;
    private BufferedInputStream mBis;
    private BufferedOutputStream mBos;
    /**
     * Set by readLine from a Content-Length header line. -1 means no such header was seen.
     */
    private int contentLength;
    /**
     * Set by readLine when a line contains transfer-encoding: chunked, and never cleared by it.
     */
    private boolean chunked;
    private byte[] receiveServerData = new byte[0];

    @Override
    protected void open() throws IOException {
        if (null == this.mSocket) {
            URL url = new URL(this.serverInfo.getUrl());
            // A URL without a port falls back to the scheme's default, for example 80 for http.
            SocketAddress sockaddr = new InetSocketAddress(url.getHost(), url
                    .getPort() == -1 ? url.getDefaultPort() : url.getPort());
            this.mSocket = new Socket();
            // setSoTimeout limits each blocking read, including the header and chunk reads.
            // connect itself is called without a timeout.
            this.mSocket.setSoTimeout(this.connectionInfo.getTimeOut());
            this.mSocket.connect(sockaddr);

            this.mBos = new BufferedOutputStream(this.mSocket
                    .getOutputStream());
            this.mBis = new BufferedInputStream(this.mSocket.getInputStream());
        }
    }

    @Override
    protected void send() throws IOException {
        NetLogs.d_netstep(this.netMsg, this, "StockConn", "openpre->opened");
        try {
            this.open();
            // A timeout of 0 means no limit. Otherwise the message is dropped once sendTime plus
            // timeout is earlier than now.
            if (this.netMsg.getTimeout() != 0
                    && (this.netMsg.getSendTime() + this.netMsg.getTimeout()) < System
                    .currentTimeMillis()) {
                this.netMsg.setSendStatus(EMsgSendStatus.sentTimeout);
            }
            if (this.netMsg.getSendStatus() == EMsgSendStatus.sentTimeout) {
                NetLogs.d_netstep(this.netMsg, this, "StockConn", "opened->timeout");
                return;
            }
            NetLogs.d_netstep(this.netMsg, this, "StockConn", "opened->postpre|receivepre");

            URL url = new URL(this.serverInfo.getUrl());
            byte[] httpHeader = httpHeader(
                    this.connectionInfo.getConnMethod(), url,
                    this.netMsg.getSendData());
            // The headers are always written. For GET no body follows, and the header states
            // Content-Length 0.
            mBos.write(httpHeader);
            if (this.connectionInfo.getConnMethod() == ConnectionInfo.CONN_METHOD_POST) {
                NetLogs.d_netstep(this.netMsg, this, "StockConn", "postpre->posted");

                mBos.write(this.netMsg.getSendData());
                NetLogs.d_netstep(this.netMsg, this, "StockConn", "posted->receivepre");

            }
            // flush pushes the buffered request onto the socket before any read starts.
            mBos.flush();

            NetLogs.d_netstep(this.netMsg, this, "StockConn", "receivepre->receiveed");

            // 等待接收数据
            for (int test = 0; mBis.available() <= 0 && test <= 5000; test++) {
            }

            // The header lines are consumed first, which sets contentLength from the response's
            // Content-Length header and chunked from its Transfer-Encoding header.
            this.contentLength = -1;
            this.chunked = false;
            // Header reading stops at the first line readLine reports as empty, which is the blank
            // line ending the headers.
            this.skipHeader(mBis);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (this.chunked) {
                // Each chunk is its size in hex on a line, then its bytes and a line break. The chunk
                // of size 0 ends the body, and the trailer lines end with a blank line.
                for (int size = this.readChunkSize(mBis); size > 0; size = this.readChunkSize(mBis)) {
                    // readNBytes blocks until size bytes arrive or the stream ends, so a short
                    // final chunk returns fewer bytes.
                    buffer.write(mBis.readNBytes(size));
                    // Consumes the line break that follows the chunk data.
                    this.readLine(mBis);
                }
                // Skips any trailer lines up to the blank line that closes the body.
                this.skipHeader(mBis);
                // Zero keeps the length-based loop below from reading past the chunked body.
                this.contentLength = 0;
            } else if (this.contentLength < 0) {
                // Without a length the body ends when the server closes the connection.
                this.contentLength = Integer.MAX_VALUE;
            }

            // A length of 0 makes the first read ask for 0 bytes, which ends the loop. For example,
            // with 600 bytes the reads are 256, 256, then 88.
            int readLen = this.contentLength < this.readBuff.length ? this.contentLength
                    : this.readBuff.length;
            int ch = 0, r = 0;
            // read returns -1 at end of stream, which ends the loop even before contentLength is
            // reached.
            while ((ch = mBis.read(this.readBuff, 0, readLen)) > 0) {
                buffer.write(this.readBuff, 0, ch);

                r = r + ch;
                // With Integer.MAX_VALUE, the loop in practice ends only when read returns -1 as
                // the server closes.
                if (r >= this.contentLength)
                    break;

                readLen = this.contentLength - r;
                readLen = readLen > this.readBuff.length ? this.readBuff.length
                        : readLen;
            }
            // The chunked data, if any, is already in buffer, so this covers all three body modes.
            this.receiveServerData = buffer.toByteArray();

            NetLogs.d_netstep(this.netMsg, this, "StockConn", "receiveed->closed");

            // Success is set only after the whole body has been read. An IOException or
            // NumberFormatException skips it and propagates after close.
            this.netMsg.setMsgStatus(EMsgStatus.success);
        } finally {
            this.close();
            NetLogs.d_netstep(this.netMsg, this, "StockConn", "closed");
        }
    }

    @Override
    protected byte[] getReceiveServerData() {
        return this.receiveServerData;
    }

    /**
     * Stops at the first line readLine rejects. At end of stream readLine counts no bytes, which
     * also ends the loop.
     */
    private void skipHeader(InputStream is) throws IOException {
        while (true) {
            if (!readLine(is)) {
                break;
            }
        }
    }

    private boolean readLine(InputStream is) throws IOException {
        int ch = 0, readcount = 0;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Reads up to '\n' or end of stream. '\r' is left out of the text but still counted, so an
        // empty CRLF line gives readcount 1.
        while ((ch = is.read()) != '\n' && ch != -1) {
            if (ch != '\r') {
                buffer.write(ch);
            }
            readcount++;
        }

        // Lowercased so that header names match in any case. The bytes are decoded with the
        // platform default charset.
        String s = new String(buffer.toByteArray()).toLowerCase();

        String cl = "Content-Length: ".toLowerCase();
        // substring cuts the name's length off the front of the line. For "content-length: 42", s
        // becomes "42" and contentLength becomes 42.
        if (s.indexOf(cl) != -1) {
            s = s.substring(cl.length());
            // A value that isDigits rejects sets contentLength to 0, so no body bytes are then
            // read by length.
            if (NumberUtils.isDigits(s)) {
                this.contentLength = Integer.parseInt(s);
            } else {
                this.contentLength = 0;
            }
        }

        if (s.indexOf("transfer-encoding: chunked") != -1) {
            this.chunked = true;
        }

        // True only when the line held more than one byte. A CRLF line counts 1, a bare '\n'
        // counts 0, and a single-character line also returns false.
        return (readcount > 1);
    }

    /**
     * Reads a chunk's size line and returns the size, given in hex before any ';'.
     */
    private int readChunkSize(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int ch = 0;
        // Unlike readLine, this keeps '\r', and trim removes it below.
        while ((ch = is.read()) != '\n' && ch != -1) {
            buffer.write(ch);
        }
        // For the line "1a;ext\r", the text before ';' is "1a", which gives 26. A line that is not
        // hex, or an empty read at end of stream, makes parseInt throw NumberFormatException out
        // of send.
        return Integer.parseInt(new String(buffer.toByteArray()).split(";")[0].trim(), 16);
    }

    /**
     * Builds the request line and headers, ending with the blank line that closes them. An empty
     * path becomes "/", and a query follows the path. Content-Length is the length of sendData for
     * POST and 0 for GET, where no body is written. The text is encoded with the platform default
     * charset.
     */
    private byte[] httpHeader(int connMethod, URL url, byte[] sendData) {
        StringBuffer httpBuffer = new StringBuffer();
        if (connMethod == ConnectionInfo.CONN_METHOD_POST) {
            httpBuffer.append("POST ");
        } else {
            httpBuffer.append("GET ");
        }
        String resurl = url.getPath();
        if (resurl == null || "".equals(resurl)) {
            httpBuffer.append("/");
        } else {
            httpBuffer.append(resurl);
        }
        if (url.getQuery() != null) {
            httpBuffer.append("?").append(url.getQuery());
        }
        httpBuffer.append(" HTTP/1.1");
        httpBuffer.append("\r\n");
        httpBuffer.append("Host: ");
        httpBuffer.append(url.getHost());
        httpBuffer.append("\r\n");
        httpBuffer.append("Accept: */*\r\n");
        httpBuffer.append("Content-Length: ");
        // For a POST with 100 bytes of data the header reads Content-Length: 100. A null sendData
        // also gives 0.
        httpBuffer.append((sendData == null || connMethod != ConnectionInfo.CONN_METHOD_POST) ? 0 : sendData.length);
        httpBuffer.append("\r\n");
        httpBuffer.append("Connection: Keep-Alive\r\n");
        httpBuffer.append("\r\n");

        return httpBuffer.toString().getBytes();
    }

    @Override
    protected void close() {
        // Each close is tried separately, so one failure does not skip the others. The streams are
        // not nulled here because open replaces them together with the socket.
        try {
            if (null != this.mBos)
                this.mBos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (null != this.mBis)
                this.mBis.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            if (null != this.mSocket)
                this.mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Nulled so that the next send opens a new socket.
        this.mSocket = null;
    }
}
