/*
 * Checks the path type for entries inside a zip archive and the storage that reads one entry. The
 * first test covers device, segments, printed form, equality and hashing, and which segment
 * operations keep a ZipPath. The second writes a real temporary zip file and reads an entry back
 * through ZipEntryStorage.
 */
package com.rallemex.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

public class ZipPathTest {

    @Test
    public void pathRules() {
        ZipPath path = new ZipPath("/home/me/lib.zip", "dir/a.rxt");
        assertEquals("jar:", path.getDevice());
        assertEquals("a.rxt", path.lastSegment());
        // The portable form joins the archive path and the entry path with "!/" after the "jar:"
        // device.
        assertEquals("jar:/home/me/lib.zip!/dir/a.rxt", path.toPortableString());
        assertEquals(new ZipPath("/home/me/lib.zip", "dir/a.rxt"), path);
        assertEquals(new ZipPath("/home/me/lib.zip", "dir/a.rxt").hashCode(), path.hashCode());
        assertFalse(path.equals(new ZipPath("/home/me/lib.zip", "dir/b.rxt")));
        // A plain Path with the same device and text is not equal to the ZipPath.
        assertFalse(new Path("jar:", path.toString()).equals(path));
        // Dropping the last segment and appending a name must still give a ZipPath on the same
        // archive.
        IPath sibling = path.removeLastSegments(1).append("b.rxt");
        assertEquals(new ZipPath("/home/me/lib.zip", "dir/b.rxt"), sibling);
        // Removing three segments is expected to give an ordinary path instead of a ZipPath.
        assertFalse(path.removeLastSegments(3) instanceof ZipPath);
        assertNotNull(URIUtil.toURI(path));
    }

    @Test
    public void storageReadsTheEntry() throws Exception {
        File zip = File.createTempFile("zippath", ".zip");
        zip.deleteOnExit();
        // Try-with-resources closes the ZipOutputStream before reading, so the archive is complete
        // on disk.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dir/a.rxt"));
            out.write("entry text".getBytes(StandardCharsets.UTF_8));
        }
        ZipEntryStorage storage = new ZipEntryStorage(new ZipPath(zip.getPath(), "dir/a.rxt"));
        try (InputStream in = storage.getContents()) {
            assertEquals("entry text", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals("a.rxt", storage.getName());
        try {
            new ZipEntryStorage(new ZipPath(zip.getPath(), "missing.rxt")).getContents();
            // This fails the test if getContents returns normally; an entry that is absent from
            // the archive must raise CoreException.
            assertTrue(false);
        } catch (CoreException e) {
        }
    }
}
