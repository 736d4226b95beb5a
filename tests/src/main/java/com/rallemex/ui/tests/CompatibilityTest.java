/*
 * Checks the Compatibility helper against the running platform. With no osgi.framework.version
 * property set, its version must equal the org.eclipse.osgi bundle's version, and it must report
 * smart-home support and the file-store editor input class. A second test creates an empty file
 * and expects getURI of a FileEditorInput on it to give the file's location URI.
 */
package com.rallemex.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallemex.ui.util.Compatibility;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.Test;

/** Without osgi.framework.version the running framework's version is used. */
public class CompatibilityTest {
    @Test
    public void versionComesFromTheRunningFramework() {
        // This is a precondition: with the property set, the version would not come from the
        // bundle, and the equality below would test something else.
        assertNull(System.getProperty("osgi.framework.version"));
        assertEquals(Platform.getBundle("org.eclipse.osgi").getVersion(), Compatibility.getVersion());
        assertTrue(Compatibility.supportsSmartHome());
        assertEquals("org.eclipse.ui.ide.FileStoreEditorInput", Compatibility.getExternalEditorInputClassName());
    }

    /** The first call, which loads the URI provider, answers as later calls do: the file's location. */
    @Test
    public void firstUriOfAFileInputIsItsLocation() throws Exception {
        IFile file = TestUtil.project("uri").getFile("a.rxt");
        // Empty content is enough, because only the location is compared.
        file.create(new ByteArrayInputStream(new byte[0]), true, null);
        assertEquals(file.getLocationURI(), Compatibility.getURI(new FileEditorInput(file)));
    }
}
