/*
 * Tests the foundation helpers: BufferManager decoding bytes of no declared encoding, the
 * rewindable stream from FileUtils.cache, StringUtils splitting and Translator lookup of
 * percent-prefixed keys in a resource bundle.
 */
package com.rallemex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.rallemex.buffer.BufferManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ListResourceBundle;

import org.junit.Test;

public class FoundationTest {

    private static char[] decode(byte[] bytes) throws Exception {
        // no encoding known: BufferManager detects UTF-8 through UTF8Reader
        return BufferManager.getInputStreamAsCharArray(new ByteArrayInputStream(bytes), bytes.length, null, null);
    }

    @Test
    public void undeclaredEncodingIsDetected() throws Exception {
        byte[] utf8 = "\u00e4 TODO".getBytes(StandardCharsets.UTF_8);
        assertEquals("\u00e4 TODO", new String(decode(utf8)));
        // The same text behind three leading bytes must decode to the same string, so those bytes
        // are consumed rather than passed through as characters.
        byte[] bom = new byte[utf8.length + 3];
        bom[0] = (byte) 0xEF; bom[1] = (byte) 0xBB; bom[2] = (byte) 0xBF;
        System.arraycopy(utf8, 0, bom, 3, utf8.length);
        assertEquals("\u00e4 TODO", new String(decode(bom)));
        // A lone 0xE4 between ASCII letters is not well-formed UTF-8, so decoding must fall back
        // to the platform default charset.
        byte[] latin1 = { 'a', (byte) 0xE4, 'b' };
        assertEquals(new String(latin1, Charset.defaultCharset()), new String(decode(latin1)));
    }

    @Test
    public void cachedStreamRewindsToItsStart() throws Exception {
        InputStream cache = FileUtils.cache(new ByteArrayInputStream("abc".getBytes()));
        assertEquals('a', cache.read());
        assertEquals('b', cache.read());
        // After two reads, reset returns to the first byte, so all three bytes count as available
        // again.
        cache.reset();
        assertEquals(3, cache.available());
    }

    @Test
    public void splitting() {
        assertArrayEquals(new String[0], StringUtils.split(null, ',', false));
        // Parts are trimmed and blank ones dropped, so the blank middle part and the trailing
        // comma give no entries.
        assertArrayEquals(new String[] { "rxt", "txt" }, StringUtils.split(" rxt, ,txt,", ',', false));
        char[][] tags = StringUtils.splitAndTrimOn(',', " TODO , FIXME,XXX".toCharArray());
        assertArrayEquals(new char[][] { "TODO".toCharArray(), "FIXME".toCharArray(), "XXX".toCharArray() }, tags);
    }

    @Test
    public void translation() {
        ListResourceBundle bundle = new ArrayResourceBundle(new Object[][] { { "name", "Name" } });
        Translator translator = new Translator(bundle);
        assertEquals("Name", translator.translate("%name"));
        // A key missing from the bundle falls back to the text after the space; a doubled percent
        // sign escapes the lookup, and a null bundle only strips the prefix.
        assertEquals("Other", translator.translate("%other Other"));
        assertEquals("%name", translator.translate("%%name"));
        assertEquals("plain", translator.translate("plain"));
        assertEquals("name", new Translator(null).translate("%name"));
    }
}
