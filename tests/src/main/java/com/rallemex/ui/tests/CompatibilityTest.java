package com.rallemex.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallemex.ui.util.Compatibility;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/** Issue 2 item 7: without osgi.framework.version the running framework's version is used. */
public class CompatibilityTest {
    @Test
    public void versionComesFromTheRunningFramework() {
        assertNull(System.getProperty("osgi.framework.version"));
        assertEquals(Platform.getBundle("org.eclipse.osgi").getVersion(), Compatibility.getVersion());
        assertTrue(Compatibility.supportsSmartHome());
        assertEquals("org.eclipse.ui.ide.FileStoreEditorInput", Compatibility.getExternalEditorInputClassName());
    }
}
