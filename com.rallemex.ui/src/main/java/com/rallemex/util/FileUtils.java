package com.rallemex.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Reads the stream to its end into memory. The copy answers available() and can be reset to
     * its first byte. The given stream is not closed.
     */
    public static InputStream cache(InputStream stream) throws IOException {
        return new ByteArrayInputStream(stream.readAllBytes());
    }
}
