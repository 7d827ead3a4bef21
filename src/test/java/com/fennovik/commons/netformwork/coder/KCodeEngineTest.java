/*
 * Round-trips a 34-byte body through KCodeEngine under all four compress and encrypt settings.
 * Each frame is decoded by a different engine than the one that encoded it, showing no per-engine
 * state is needed. Every header field is then read back in the order encode wrote them. The second
 * test shows frames with a wrong size give null, while frames of the right size with unreadable
 * bodies throw DataFormatException.
 */
package com.fennovik.commons.netformwork.coder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import org.junit.Test;

public class KCodeEngineTest {

    private final byte[] userId = { 1, 2, 3, 4, 5, 6, 7, 8 };
    /**
     * "frame body, " is 12 bytes, so the whole is 12+12+10 = 34. Encrypted without compression it
     * pads by 14 to 48.
     */
    private final byte[] body = "frame body, frame body, frame body".getBytes(StandardCharsets.UTF_8);

    @Test
    public void framesDecodeToTheirHeaderAndBodyWithAndWithoutCompressionAndEncryption() throws Exception {
        for (byte compress = 0; compress <= 1; compress++) {
            for (byte encrypt = 0; encrypt <= 1; encrypt++) {
                // A new engine per pass also gives a new session number, which is written into the
                // frame.
                KCodeEngine engine = KCodeEngine.create();
                // 0x1234 and -2 check that signed shorts survive; -2 is stored as 0xFFFE.
                byte[] frame = engine.encode((short) 0x1234, (short) -2, engine.getSessionID(), 7, compress, encrypt,
                        userId, body);
                // Only a plain frame carries the body as it is.
                assertEquals(compress == 0 && encrypt == 0,
                        Arrays.equals(body, Arrays.copyOfRange(frame, 23, frame.length)));

                // A second engine decodes, so decoding depends only on the frame.
                byte[][] data = KCodeEngine.create().decode(frame);
                ByteBuffer header = ByteBuffer.wrap(data[0]);
                // Version 7 is read back as its single byte.
                assertEquals(7, header.get());
                assertEquals(compress, header.get());
                assertEquals(encrypt, header.get());
                assertEquals(0x1234, header.getShort());
                assertEquals(-2, header.getShort());
                assertEquals(engine.getSessionID(), header.getInt());
                byte[] frameUserId = new byte[8];
                header.get(frameUserId);
                assertArrayEquals(userId, frameUserId);
                // The length field counts the bytes after the header, padding and compression
                // included.
                assertEquals(frame.length - 23, header.getInt());
                assertArrayEquals(body, data[1]);
            }
        }
    }

    @Test
    public void malformedFramesDecodeToNullAndBodiesThatCannotBeReadThrow() throws Exception {
        KCodeEngine engine = KCodeEngine.create();
        byte[] frame = engine.encode((short) 1, (short) 1, 1, 1, (byte) 1, (byte) 1, userId, body);
        // 22 bytes, one short of the header.
        assertNull(engine.decode(Arrays.copyOf(frame, 22)));
        // The length field still counts the removed byte, so the sizes disagree.
        assertNull(engine.decode(Arrays.copyOf(frame, frame.length - 1)));

        byte[] undecryptable = engine.encode((short) 1, (short) 1, 1, 1, (byte) 0, (byte) 1, userId, body);
        // Flipping a bit scrambles the last decrypted block, so its padding no longer checks out.
        undecryptable[undecryptable.length - 1] ^= 1;
        byte[] uninflatable = engine.encode((short) 1, (short) 1, 1, 1, (byte) 0, (byte) 0, userId, body);
        // The compress flag is set after encoding, so plain text reaches Inflater and is rejected.
        uninflatable[1] = 1;
        byte[] cutShort = engine.encode((short) 1, (short) 1, 1, 1, (byte) 1, (byte) 0, userId, body);
        // The last 4 compressed bytes are cut and the length field at offset 19 is rewritten to
        // match. The header check then passes, and only inflate can reject the frame.
        cutShort = Arrays.copyOf(cutShort, cutShort.length - 4);
        ByteBuffer.wrap(cutShort).putInt(19, cutShort.length - 23);
        for (byte[] bad : new byte[][] { undecryptable, uninflatable, cutShort }) {
            try {
                engine.decode(bad);
                fail("decoded a body that cannot be read");
            } catch (DataFormatException expected) {
            }
        }
    }
}
