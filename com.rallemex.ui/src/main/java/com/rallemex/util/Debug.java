package com.rallemex.util;

import org.eclipse.core.runtime.Assert;

/**
 * Diagnostics: warnings go to standard error, debug traces only when the platform runs with
 * -debug (osgi.debug set).
 */
public final class Debug {
    private static final boolean DEBUG = System.getProperty("osgi.debug") != null; //$NON-NLS-1$

    private Debug() {
    }

    public static void debug(Throwable e) {
        if (DEBUG)
            e.printStackTrace();
    }

    public static void warn(String message) {
        System.err.println("WARNING: " + message); //$NON-NLS-1$
    }

    public static void warn(Throwable e) {
        System.err.print("WARNING: "); //$NON-NLS-1$
        e.printStackTrace();
    }

    public static void assertTrue(boolean condition) {
        Assert.isTrue(condition);
    }
}
