package com.rallemex.util;

import java.util.ListResourceBundle;

/**
 * A resource bundle over an array of key/value pairs.
 */
public class ArrayResourceBundle extends ListResourceBundle {
    private final Object[][] fContents;

    public ArrayResourceBundle(Object[][] contents) {
        fContents = contents;
    }

    protected Object[][] getContents() {
        return fContents;
    }
}
