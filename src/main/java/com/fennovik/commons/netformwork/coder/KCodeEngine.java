/*
 * Turns a message body into a frame and back. encode may deflate the body, then may pad it to
 * whole 16-byte blocks and encrypt it block by block, and finally prefixes a 23-byte big-endian
 * header. decode checks the header's length field, then undoes those steps in reverse, decrypting
 * before inflating. An engine carries only a session number drawn from a shared counter, and the
 * frame logic uses none of it, so any engine decodes another's frames.
 */
package com.fennovik.commons.netformwork.coder;

import com.fennovik.commons.netformwork.util.AESBlockCipher;
import com.fennovik.commons.netformwork.util.BlockCipher;
import com.fennovik.commons.netformwork.util.KeyParameter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 报文帧编解码：23 字节头（版本、压缩、加密、主功能号、子功能号、会话、用户、包体长度）加包体，
 * 包体先压缩再按块加密。
 */
public class KCodeEngine {

    /**
     * 1+1+1+2+2+4+8+4 = 23. The body length int is the last four header bytes, at offset 19.
     */
    private static final int HEADER_LENGTH = 23;
    /**
     * Only exactly 1 turns a step on; any other flag value leaves the body as is but is still
     * written into the header.
     */
    private static final byte FLAG_ON = 0x01;
    // 协议密钥，帧两端共用
    private static final byte[] KEY = "KCodeEngine-1.0!".getBytes(StandardCharsets.US_ASCII);
    /**
     * Shared by all engines: the first create() yields 1, and the count wraps to negative after
     * Integer.MAX_VALUE.
     */
    private static final AtomicInteger lastSessionID = new AtomicInteger();

    /**
     * Fixed per engine. encode writes its own sessionID argument, not this field.
     */
    private final int sessionID;

    private KCodeEngine(int sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * 新建编码引擎，带新的会话号
     */
    public static KCodeEngine create() {
        return new KCodeEngine(lastSessionID.incrementAndGet());
    }

    public int getSessionID() {
        return sessionID;
    }

    /**
     * 编码成帧
     */
    public byte[] encode(short mainFunc, short subFunc, int sessionID, int cmdVersion, byte compress, byte encrypt,
            byte[] userId, byte[] body) {
        // Compression runs first, so decode must decrypt before it inflates.
        if (compress == FLAG_ON) {
            body = deflate(body);
        }
        if (encrypt == FLAG_ON) {
            BlockCipher cipher = newCipher(true);
            // Padding is always added. A 34-byte body gets 14 bytes of value 14 (48 total); a
            // 32-byte body gets a whole extra block of 16s, so decode can always strip it.
            int pad = cipher.getBlockSize() - body.length % cipher.getBlockSize();
            body = Arrays.copyOf(body, body.length + pad);
            Arrays.fill(body, body.length - pad, body.length, (byte) pad);
            body = process(cipher, body);
        }
        // Only the low byte of cmdVersion is written. userId must hold at least 8 bytes, of which
        // the first 8 are used; fewer throws IndexOutOfBoundsException.
        return ByteBuffer.allocate(HEADER_LENGTH + body.length).put((byte) cmdVersion).put(compress).put(encrypt)
                .putShort(mainFunc).putShort(subFunc).putInt(sessionID).put(userId, 0, 8).putInt(body.length)
                .put(body).array();
    }

    /**
     * 解码帧，返回 {帧头, 包体}；帧太短或长度不符时返回 null，包体无法解密或解压时抛出异常
     */
    public byte[][] decode(byte[] data) throws DataFormatException {
        // Example: a 22-byte input is shorter than the header. A frame missing its last byte has a
        // length field one larger than the bytes that follow, so both yield null.
        if (null == data || data.length < HEADER_LENGTH
                || ByteBuffer.wrap(data, HEADER_LENGTH - 4, 4).getInt() != data.length - HEADER_LENGTH) {
            return null;
        }
        // Copied, so the caller's array is never changed.
        byte[] body = Arrays.copyOfRange(data, HEADER_LENGTH, data.length);
        // Byte 2 is the encrypt flag and byte 1 the compress flag, the order encode writes them.
        if (data[2] == FLAG_ON) {
            BlockCipher cipher = newCipher(false);
            // Ciphertext from encode is always at least one whole block, so an empty or partial
            // block cannot have come from it.
            if (body.length == 0 || body.length % cipher.getBlockSize() != 0) {
                throw new DataFormatException("encrypted body is not whole blocks");
            }
            body = process(cipher, body);
            // Read as a signed byte; values above 127 turn negative and fail the range check
            // below.
            int pad = body[body.length - 1];
            boolean padded = pad >= 1 && pad <= cipher.getBlockSize();
            // Every one of the last pad bytes must equal pad. KCodeEngineTest expects one flipped
            // ciphertext bit to fail here.
            for (int i = body.length - pad; padded && i < body.length; i++) {
                padded = body[i] == pad;
            }
            if (!padded) {
                throw new DataFormatException("encrypted body cannot be decrypted");
            }
            body = Arrays.copyOf(body, body.length - pad);
        }
        if (data[1] == FLAG_ON) {
            body = inflate(body);
        }
        // The header is returned as a fresh copy of the first 23 bytes.
        return new byte[][] { Arrays.copyOf(data, HEADER_LENGTH), body };
    }

    /**
     * A new cipher per call, so nothing is shared between calls or threads.
     */
    private static BlockCipher newCipher(boolean encrypting) {
        BlockCipher cipher = new AESBlockCipher();
        cipher.init(encrypting, new KeyParameter(KEY));
        return cipher;
    }

    /**
     * in.length must be a multiple of the block size; encode ensures this by padding, and decode
     * checks it first. Each block is processed on its own.
     */
    private static byte[] process(BlockCipher cipher, byte[] in) {
        byte[] out = new byte[in.length];
        for (int off = 0; off < in.length; off += cipher.getBlockSize()) {
            cipher.processBlock(in, off, out, off);
        }
        return out;
    }

    /**
     * Drains 1024 bytes at a time until the stream is finished; end() frees the Deflater's native
     * memory.
     */
    private static byte[] deflate(byte[] in) {
        Deflater deflater = new Deflater();
        deflater.setInput(in);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        while (!deflater.finished()) {
            out.write(buff, 0, deflater.deflate(buff));
        }
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Stops at the stream's end marker, ignoring any bytes after it.
     */
    private static byte[] inflate(byte[] in) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buff);
                // No output while the inflater wants more input or a dictionary means the data
                // ended early. Without this check the loop would never finish.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("compressed body is cut short");
                }
                out.write(buff, 0, n);
            }
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
