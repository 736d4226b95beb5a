/*
 * Checks how the buffer code turns bytes into characters and how a reader walks a character
 * buffer. The first two tests feed byte arrays through BufferManager's decoding entry points and
 * compare the decoded text. The third builds a CharBuffer over a fixed string and checks a reader
 * limited to a window of it.
 */
package com.rallemex.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.Path;
import org.junit.Test;

public class BufferDecodingTest {

    @Test
    public void decodesWithTheGivenCharset() throws Exception {
        byte[] latin = "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
        // ISO-8859-1 stores each of the four characters in one byte, so é arrives as a single byte
        // that must decode back to é.
        assertEquals("caf\u00e9", new String(BufferManager.getInputStreamAsCharArray(
                new ByteArrayInputStream(latin), latin.length, "ISO-8859-1", "ISO-8859-1")));
        // unknown length: the array grows past DEFAULT_READING_SIZE and is trimmed
        String big = "\u00e9x".repeat(6000);
        assertEquals(big, new String(BufferManager.getInputStreamAsCharArray(new ByteArrayInputStream(
                big.getBytes(StandardCharsets.UTF_8)), -1, "UTF-8", null)));
    }

    @Test
    public void dropsTheUtf8ByteOrderMark() throws Exception {
        byte[] bytes = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, (byte) 0xC3, (byte) 0xA9, 'a' };
        assertEquals("\u00e9a", new String(BufferManager.getResourceContentsAsCharArray(
                new ByteArrayInputStream(bytes), "UTF-8", null, true, bytes.length)));
    }

    @Test
    public void readerIndicesAreAbsolute() {
        // The reader covers offsets 6 to 10 of "hello world!", that is "world", and starts at
        // offset 6.
        IBufferReader reader = new CharBuffer(new Path("/p/a.txt"), "hello world!".toCharArray())
                .createReader(6, 5);
        assertEquals('w', reader.peek());
        // get takes indices into the whole text, so 0 to 5 gives "hello" even though it lies
        // before the reader's window.
        assertEquals("hello", reader.get(0, 5));
        // Offsets 6 to 11 would take in the '!' at 11, which is past the reader's end, so the test
        // expects null.
        assertNull(reader.get(6, 6));
        // Offset 11 is the reader's end, so a single get there gives -1 rather than '!'.
        assertEquals(-1, reader.get(11));
        // Skipping "wor" succeeds and moves the offset from 6 to 9; the failed skip of 'x' leaves
        // it at 9.
        assertTrue(reader.skip("wor".toCharArray()));
        assertFalse(reader.skip('x'));
        assertEquals('l', reader.read());
        reader.unread();
        // read took the 'l' at 9 and unread stepped back, so the offset is 9 again and the next
        // read returns the same 'l'.
        assertEquals(9, reader.getOffset());
        assertEquals('l', reader.read());
        assertEquals('d', reader.read());
        // After 'l' and 'd' the offset is 11, the reader's end, so read gives -1 and never reaches
        // '!'.
        assertEquals(-1, reader.read());
    }
}
