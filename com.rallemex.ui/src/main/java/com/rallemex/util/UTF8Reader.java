package com.rallemex.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Decodes a stream as UTF-8 when its bytes are valid UTF-8, skipping a leading UTF-8 BOM;
 * otherwise it decodes them with the fallback encoding, or the default charset when none is given.
 */
public class UTF8Reader {
    private static final byte[] BOM = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
    private final Charset fFallback;

    /** fallback decodes bytes that are not UTF-8; null means the default charset. */
    public UTF8Reader(String fallback) {
        fFallback = fallback == null ? Charset.defaultCharset() : Charset.forName(fallback);
    }

    /**
     * Reads the stream to its end; length is the expected byte count, or -1 when unknown, and is
     * only a size hint.
     */
    public char[] decode(InputStream stream, int length) throws IOException {
        byte[] bytes = stream.readAllBytes();
        int start = bytes.length >= 3 && bytes[0] == BOM[0] && bytes[1] == BOM[1] && bytes[2] == BOM[2] ? 3 : 0;
        ByteBuffer in = ByteBuffer.wrap(bytes, start, bytes.length - start);
        CharBuffer out;
        try {
            out = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(in);
        } catch (CharacterCodingException e) {
            out = fFallback.decode(ByteBuffer.wrap(bytes));
        }
        char[] chars = new char[out.remaining()];
        out.get(chars);
        return chars;
    }
}
