/*
 * Exercises the shared BufferManager against real workspace files and editors. Each test creates
 * files in a project from TestUtil, gets and releases buffers, and checks their contents, events
 * and reference counts; tearDown calls TestUtil.closeAll after every test. One listener records
 * the text of each change event and each closed buffer, so a test can assert on events and wait
 * for a close. Further tests cover charset and byte order mark decoding, zip entry paths, editor
 * inputs for them, and the release of file handles after an entry is read.
 */
package com.rallemex.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rallemex.buffer.BufferChangedEvent;
import com.rallemex.buffer.BufferManager;
import com.rallemex.buffer.IBuffer;
import com.rallemex.buffer.IBufferListener;
import com.rallemex.buffer.ZipPath;
import com.rallemex.ui.util.FileInputUtil;
import com.rallemex.ui.util.URIProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/** Buffers of open editors and files, decoding, resolvers, zip entries in editors. */
public class BufferTest {
    private final BufferManager fManager = BufferManager.getDefault();
    /**
     * Holds event texts and closed buffers mixed together, so tests compare it with a list of
     * texts or check contains.
     */
    private final List<Object> fHeard = new ArrayList<>();
    private final IBufferListener fListener = new IBufferListener() {
        public void bufferChanged(BufferChangedEvent event) {
            fHeard.add(event.getText());
        }

        public void bufferClosed(IBuffer buffer) {
            fHeard.add(buffer);
        }
    };

    @After
    public void tearDown() {
        TestUtil.closeAll();
    }

    private static IFile file(IProject project, String name, byte[] bytes) throws Exception {
        IFile file = project.getFile(name);
        // IFile.create fails when the file already exists, so each test uses its own project or
        // file name.
        file.create(new ByteArrayInputStream(bytes), true, null);
        return file;
    }

    @Test
    public void openEditorsUnsavedTextIsTheBuffer() throws Exception {
        IFile file = file(TestUtil.project("buffer1"), "a.rxt", "saved".getBytes());
        ITextEditor editor = (ITextEditor) TestUtil.openEditor(file);
        IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        // The document is changed without saving, so the buffer must show the editor's text rather
        // than the file's.
        document.set("unsaved");
        IBuffer buffer = fManager.getBuffer(file.getFullPath());
        assertEquals("unsaved", new String(buffer.get()));
        buffer.addBufferListener(fListener);
        // Replacing the first two characters fires a single change event whose text is the
        // replacement, "UN".
        document.replace(0, 2, "UN");
        assertEquals(Arrays.asList("UN"), fHeard);
        assertEquals("UNsaved", buffer.get(0, 7));
        // Released before the editor closes; once the editor is gone the buffer reports closed to
        // its listeners.
        fManager.releaseBuffer(file.getFullPath());
        TestUtil.closeAll();
        // The close is awaited by polling for up to 3000 ms instead of being asserted at once.
        assertTrue(TestUtil.waitUntil(() -> fHeard.contains(buffer), 3000));
        // A buffer got after closing reads the saved file, so the unsaved edit is gone.
        assertEquals("saved", new String(fManager.getBuffer(file.getFullPath()).get()));
        fManager.releaseBuffer(file.getFullPath());
    }

    @Test
    public void buffersAreCountedAndFollowTheFile() throws Exception {
        IFile file = file(TestUtil.project("buffer2"), "b.rxt", "one".getBytes());
        IPath path = file.getFullPath();
        IBuffer buffer = fManager.getBuffer(path);
        // The second getBuffer returns the same instance and adds a second reference.
        assertSame(buffer, fManager.getBuffer(path));
        assertEquals("one", new String(buffer.get()));
        buffer.addBufferListener(fListener);
        // Changing the file closes the old buffer, which the listener hears; getBuffer then yields
        // a buffer with the new text.
        file.setContents(new ByteArrayInputStream("two".getBytes()), true, false, null);
        assertTrue(TestUtil.waitUntil(() -> fHeard.contains(buffer), 3000));
        IBuffer fresh = fManager.getBuffer(path);
        assertEquals("two", new String(fresh.get()));
        // The count carries over to the fresh buffer: three getBuffer calls need three releases,
        // and getBuffer(path, false) looks a buffer up without creating one.
        fManager.releaseBuffer(path);
        fManager.releaseBuffer(path);
        assertSame(fresh, fManager.getBuffer(path, false));
        fManager.releaseBuffer(path);
        assertNull(fManager.getBuffer(path, false));
    }

    @Test
    public void decodesCharsetsAndByteOrderMarks() throws Exception {
        IProject project = TestUtil.project("buffer3");
        IFile latin = file(project, "latin.rxt", "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
        // An explicit charset on the file decides its decoding.
        latin.setCharset("ISO-8859-1", null);
        assertEquals("caf\u00e9", new String(BufferManager.getResourceContentsAsCharArray(latin)));
        // A UTF-8 byte order mark followed by UTF-8 text; the mark is dropped and é is decoded
        // from its two bytes.
        byte[] bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'c', 'a', 'f', (byte) 0xC3, (byte) 0xA9 };
        assertEquals("caf\u00e9", new String(BufferManager.getResourceContentsAsCharArray(file(project, "bom.rxt", bom))));
        assertEquals("caf\u00e9", new String(BufferManager.getContents(new ByteArrayInputStream(bom), "bom.txt")));
        // For a name ending in .xml, the encoding given in the XML declaration is honoured.
        byte[] xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>\u00e9</a>".getBytes(StandardCharsets.ISO_8859_1);
        assertTrue(new String(BufferManager.getContents(new ByteArrayInputStream(xml), "a.xml")).endsWith("<a>\u00e9</a>"));
        // no charset of its own and not UTF-8: decoded with the workspace's encoding, which a
        // project made after it was set takes on
        IEclipsePreferences workspace = InstanceScope.INSTANCE.getNode(ResourcesPlugin.PI_RESOURCES);
        // Set only for this check; the finally block removes it so later tests decode as before.
        workspace.put(ResourcesPlugin.PREF_ENCODING, "ISO-8859-1");
        try {
            assertEquals("TODO caf\u00e9", new String(BufferManager.getResourceContentsAsCharArray(file(
                    TestUtil.project("buffer5"), "plain.rxt", "TODO caf\u00e9".getBytes(StandardCharsets.ISO_8859_1)))));
        } finally {
            workspace.remove(ResourcesPlugin.PREF_ENCODING);
        }
    }

    @Test
    public void zipEntryResolvesAndOpensInAnEditor() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("dir/a.rxt"));
            out.write("zipped text".getBytes());
        }
        IFile zip = file(TestUtil.project("buffer4"), "lib.zip", bytes.toByteArray());
        String archive = zip.getLocation().toOSString();
        // A workspace path followed by "!/" and an entry name resolves to a ZipPath on the
        // archive's file system location.
        IPath path = fManager.resolve(new Path(zip.getFullPath() + "!/dir/a.rxt"));
        assertEquals(new ZipPath(archive, "dir/a.rxt"), path);
        // A relative path resolves against the entry's folder inside the same archive.
        assertEquals(new ZipPath(archive, "dir/b.rxt"), fManager.resolve(new Path("b.rxt"), path, null));

        assertEquals("zipped text", new String(fManager.getBuffer(path).get()));
        fManager.releaseBuffer(path);
        // Reading through a buffer must leave the archive closed; the count comes from /proc, so
        // it only means something on Linux.
        assertEquals(0, openHandles(zip.getLocation().toFile()));

        IEditorInput input = FileInputUtil.createEditorInput(path);
        IEditorPart part = IDE.openEditor(TestUtil.page(), input, FileInputUtil.getEditorId(input));
        // The example editor is the one chosen for the .rxt entry.
        assertEquals("com.rallemex.example.editor", part.getSite().getId());
        assertEquals("a.rxt", input.getName());
        assertEquals("zipped text", ((ITextEditor) part).getDocumentProvider().getDocument(input).get());
        // Opening an equal input again reuses the open editor, so two inputs for one path compare
        // equal.
        assertSame(part, IDE.openEditor(TestUtil.page(), FileInputUtil.createEditorInput(path),
                "com.rallemex.example.editor"));
        // The entry's URI is a jar: URI on the archive's file URI with "!/" and the entry path.
        assertEquals(URI.create("jar:" + zip.getLocation().toFile().toURI() + "!/dir/a.rxt"),
                new URIProvider().getURI(input));
        // a one-segment path names no workspace file and gives no input rather than an exception
        assertNull(FileInputUtil.createEditorInput(new Path("/no-such-file.rxt")));
    }

    /** Open file handles of this process on the file (Linux); reading an entry leaves none. */
    private static int openHandles(File file) throws Exception {
        // Each entry of /proc/self/fd is a symbolic link to a file this process holds open; where
        // that folder is missing, listFiles gives null and the count stays 0.
        File[] fds = new File("/proc/self/fd").listFiles();
        // Using the real path lets the link targets, which are resolved paths, compare equal to
        // it.
        java.nio.file.Path real = file.toPath().toRealPath();
        int count = 0;
        for (int i = 0; fds != null && i < fds.length; i++) {
            try {
                // Descriptors that close between the listing and this read throw and are skipped.
                count += real.equals(Files.readSymbolicLink(fds[i].toPath())) ? 1 : 0;
            } catch (Exception e) {
                // the descriptor was closed meanwhile
            }
        }
        return count;
    }
}
