/*
 * Keeps one shared, reference-counted table of text buffers keyed by path, and fills each entry
 * only when it is first needed. An entry is filled from the document of a text file buffer if the
 * provider has one for the path. Otherwise the file is read and decoded from the workspace, the
 * local file system or a zip entry. Decoding picks a charset from the file's properties, its
 * content description or the default encoding, skips a UTF-8 byte order mark, and then uses either
 * UTF8Reader or an InputStreamReader. A listener registered at startup closes or drops entries
 * when resources change, are removed or moved, and when file buffers are created or disposed.
 * Callers pair getBuffer with releaseBuffer.
 */
package com.rallemex.buffer;

import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.util.Compatibility;
import com.rallemex.util.Debug;
import com.rallemex.util.FileUtils;
import com.rallemex.util.StringUtils;
import com.rallemex.util.UTF8Reader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.IFileBuffer;
import org.eclipse.core.filebuffers.IFileBufferListener;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.jface.text.IDocument;

public class BufferManager {
    /**
     * Bit in BufferInfo.state. checkBuffer sets it when loading failed, so later calls stop
     * re-reading; setDirty and bufferCreated clear it so a reload is tried again.
     */
    private static final int F_ERROR = 0x0001;

    /**
     * Initial char capacity when the length is unknown, and the smallest step by which the decode
     * buffer grows.
     */
    protected static final int DEFAULT_READING_SIZE = 8192;
    private static final String UTF_PREFIX = "UTF-";  //$NON-NLS-1$
    private static final String US_ASCII = "US-ASCII";  //$NON-NLS-1$
    private static final String CHARSET_UTF_8 = "UTF-8"; //$NON-NLS-1$
    /**
     * Persistent property under which file buffers store a per-file encoding; it is consulted
     * before the file's own charset.
     */
    private static final QualifiedName ENCODING_KEY = new QualifiedName(
                                "org.eclipse.core.filebuffers", "encoding"); //$NON-NLS-2$ //$NON-NLS-1$
    
    /**
     * Lazily created singleton; the constructor is private, so getDefault is the only way to get
     * an instance.
     */
    private static BufferManager manager;
    /**
     * Static, but assigned only by startup of the singleton, so the static decoding methods see
     * null and skip the default-encoding checks until getDefault has run successfully.
     */
    private static ITextFileBufferManager bufferManager;
    private IURIResolver[] resolvers;
    /**
     * Path to BufferInfo. An entry stays in the map until its count drops to zero or below.
     */
    private Map buffers = new HashMap();
    private IBufferProvider bufferProvider;
    private BufferListener fListener;
    
    /**
     * Synchronized so that concurrent first calls create a single instance and register a single
     * listener.
     */
    public static synchronized BufferManager getDefault() {
        if (manager == null) {
            manager = new BufferManager();
        }
        
        return manager;
    }
    
    /**
     * Decodes the whole stream to chars; length -1 means unknown. UTF8Reader is used only when
     * propertyEncoding is null and the encoding is null or equals the buffer manager's default.
     * For example, "ISO-8859-1" with that same default and no property goes to UTF8Reader, while
     * US-ASCII or any "UTF-" name always goes to InputStreamReader.
     */
    public static char[] getInputStreamAsCharArray(InputStream stream, int length, String encoding,
                                            String propertyEncoding) throws IOException {
        boolean detect = false;
        if (propertyEncoding == null) {
            if (encoding == null) {
                detect = true;
            } else if (US_ASCII.equals(encoding) || encoding.startsWith(UTF_PREFIX)) {
                detect = false;
            } else {
                detect = bufferManager != null && encoding.equals(bufferManager.getDefaultEncoding());
            }
        }

        if (detect) {
            return new UTF8Reader(encoding).decode(stream, length);
        } else {
            Reader reader = null;
            try {
                // An encoding name the JVM does not support falls back to the platform default
                // reader instead of failing.
                reader = encoding == null ? new InputStreamReader(stream)
                    : new InputStreamReader(stream, encoding);
            } catch (UnsupportedEncodingException e) {
                reader = new InputStreamReader(stream);
            }
            int totalCount = 0;
            char[] contents;
            if (length == -1) {
                contents = new char[DEFAULT_READING_SIZE];
            } else {
                contents = new char[length];
            }

            int count;
            while (true) {
                // While fewer chars than the expected length have been read, ask for exactly the
                // rest. With length -1 this test is never true, so every pass takes the probe
                // branch.
                if (totalCount < length) {
                    count = length - totalCount;
                } else {
                    // Once the expected count is reached, probe one char to see whether the stream
                    // holds more than announced; end of stream here ends the loop.
                    int c = reader.read();
                    if (c < 0) {
                        break;
                    }
                    // Grow to fit the probed char plus the larger of the stream's available bytes
                    // and 8192. For example, totalCount 8192 with nothing available gives a new
                    // array of 8192 + 1 + 8192 = 16385.
                    int available = Math.max(stream.available(), DEFAULT_READING_SIZE);
                    if ((totalCount + 1 + available) > contents.length) {
                        System.arraycopy(contents, 0,
                                contents = new char[totalCount + 1 + available], 0, totalCount);
                    }
                    contents[totalCount++] = (char) c;
                    count = available;
                }
                // Partial reads simply loop again; only -1 ends the loop.
                int read = reader.read(contents, totalCount, count);
                if (read < 0) {
                    break;
                }
                totalCount += read;
            }
            // Trim, so that the returned array's length is exactly the number of chars decoded.
            if (totalCount < contents.length) {
                System.arraycopy(contents, 0, contents = new char[totalCount], 0, totalCount);
            }
            return contents;
        }
    }

    protected static char[] getResourceContentsAsCharArray(InputStream stream, String encoding,
                                        String propertyEncoding, boolean hasBOM, int length)
                                        throws CoreException, IOException {
        // Consumes the UTF-8 BOM bytes so they don't turn into a leading char, and subtracts them
        // from a known length. For example, 103 bytes with a 3-byte BOM leaves 100. A stream that
        // ends inside the BOM throws IOException.
        if (hasBOM && CHARSET_UTF_8.equals(encoding)) {
            int byteCount = 0;
            byte[] buffer = new byte[IContentDescription.BOM_UTF_8.length];
            do {
				int read = stream.read(buffer, 0,
						IContentDescription.BOM_UTF_8.length - byteCount);
                if (read == -1) {
                    throw new IOException();
                }
                byteCount += read;
                // account for BOM in length param
                if (length > 0) {
                    length -= read;
                }
            } while (byteCount < IContentDescription.BOM_UTF_8.length);
        }

        return getInputStreamAsCharArray(stream, length, encoding, propertyEncoding);
    }
    
    /**
     * Encoding order: the persistent encoding property, then the file's explicit charset; either
     * one also becomes propertyEncoding, which rules out UTF8Reader. Only when both are null is
     * the inherited charset from getCharset() used, with propertyEncoding left null.
     */
    public static char[] getResourceContentsAsCharArray(IFile file) throws CoreException, IOException {
        // get encoding
        String givenEncoding;
        String propertyEncoding = givenEncoding = file.getPersistentProperty(ENCODING_KEY);
        if (givenEncoding == null) {
            propertyEncoding = givenEncoding = file.getCharset(false);
            if (givenEncoding == null) {
                givenEncoding = file.getCharset();
            }
        }
        boolean hasBom = false;
        IContentDescription contentDescription = file.getContentDescription();
        if (contentDescription != null) {
            hasBom = contentDescription.getProperty(IContentDescription.BYTE_ORDER_MARK) != null;
        }
        // get file length if possible
        int length = -1;
        // The length comes from the local file when the resource has a local location; otherwise
        // it comes from the EFS store of its location URI. Either way it stays -1 when unknown.
        IPath location = file.getLocation();
        if (location == null) {
            URI locationURI = file.getLocationURI();
            if (locationURI != null) {
                IFileStore store = EFS.getStore(locationURI);
                if (store != null) {
                    IFileInfo info = store.fetchInfo();
                    long fileLength = info.getLength();
                    if (fileLength != -1) {
                        length = (int) fileLength;
                   }
                }
            }
        } else {
            File ioFile = location.toFile();
            if (ioFile != null) {
                long fileLength = ioFile.length();
                if (fileLength != -1) {
                    length = (int) fileLength;
                }
            }
        }

        // Get resource contents
        InputStream stream = file.getContents(false);
        if (stream != null) {
            try {
                return getResourceContentsAsCharArray(stream,
                                        givenEncoding,
                                        propertyEncoding,
                                        hasBom,
                                        length);
            } finally {
                // The stream is closed whether decoding returns or throws, and errors from close
                // are ignored.
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
    
    /**
     * Paths whose device is "jar:" are read from an archive entry. A path with no device and more
     * than one segment is tried as a workspace file first. Anything else is tried on the local
     * file system. Returns null when no entry or file is found, or when the path is a directory.
     */
    public static char[] getContents(IPath path) throws CoreException, IOException {
        int length = -1;
        String device;
        InputStream stream = null;
      
        device = path.getDevice();
        if ("jar:".equals(device)) { //$NON-NLS-1$
            // Relies on every path with the "jar:" device being a ZipPath.
            ZipPath zipPath = (ZipPath) path;
            try (ZipFile zipFile = new ZipFile(zipPath.getFileName())) {
                ZipEntry entry = zipFile.getEntry(zipPath.getEntryName());
                if (entry != null) {
                    // The entry stream is wrapped by FileUtils.cache while the archive is still
                    // open; try-with-resources closes the ZipFile at the end of this block, before
                    // the stream is decoded further down.
                    stream = FileUtils.cache(zipFile.getInputStream(entry));
                }
            }
        } else {
            if (device == null && path.segmentCount() > 1) {
                IFile file;
                IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                // A path that exists in the workspace is used as a full workspace path. Otherwise
                // it is treated as a file system location and mapped back to a workspace file,
                // which may be null.
                if (root.exists(path)) {
                    file = root.getFile(path);
                } else {
                    file = root.getFileForLocation(path);
                }
                if (file != null && file.exists()) {
                    return getResourceContentsAsCharArray(file);
                }
            }
            
            // Reached for devices other than "jar:" and for paths that are not workspace files.
            IFileStore store = EFS.getLocalFileSystem().getStore(path);
            if (store != null) {
                IFileInfo info = store.fetchInfo();
                if (info != null && info.exists() && !info.isDirectory()) {
                    {
                        long fileLength = info.getLength();

                        if (fileLength != -1) {
                            length = (int) fileLength;
                        }
                    }
                    stream = store.openInputStream(EFS.NONE, null);
                }
            }
        }
        
        if (stream != null) {
            try {
                // The last segment serves as the file name for content type detection.
                return getContents(stream, path.lastSegment(), length);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Returns contents of the given stream as a char[]. The caller must close the given stream
     * afterwards.
     */
    public static char[] getContents(InputStream stream, String name)
                                    throws CoreException, IOException {
        return getContents(stream, name, -1);
    }
    
    /**
     * Probes the cached stream for charset and BOM, rewinds it, and decodes from the first byte.
     * The detected charset is passed on as propertyEncoding, so a detected charset always skips
     * the UTF8Reader path.
     */
    public static char[] getContents(InputStream stream, String name, int length)
                                    throws CoreException, IOException {
        String encoding = null;
        boolean hasBom = false;
        
        InputStream cache = FileUtils.cache(stream);
        try {
            IContentTypeManager manager = Platform.getContentTypeManager();
            QualifiedName[] qns = new QualifiedName[] {
                    IContentDescription.CHARSET,
                    IContentDescription.BYTE_ORDER_MARK
            };
            IContentDescription desc = manager.getDescriptionFor(cache, name, qns);
            if (desc != null) {
                {
                    hasBom = desc.getProperty(IContentDescription.BYTE_ORDER_MARK) != null;
                    encoding = desc.getCharset();
                }
            }
        } finally {
            // The content type probe consumes bytes, so the cache must be rewound; the BOM, if
            // any, is then skipped by getResourceContentsAsCharArray.
            cache.reset();
        }
        String charset = encoding;
        // With no detected charset, decode with the default encoding (the default charset when
        // startup failed) while leaving propertyEncoding null, so getInputStreamAsCharArray tries
        // UTF8Reader.
        if (encoding == null && bufferManager != null) {
            encoding = bufferManager.getDefaultEncoding();
        }
        return getResourceContentsAsCharArray(cache, encoding, charset, hasBom, length);
    }

    private BufferManager() {
        startup();
    }

    /**
     * Registers one listener for both resource changes and file buffer events. bufferProvider is
     * created only when a text file buffer manager exists. A RuntimeException is swallowed, so the
     * manager can still read files with bufferManager left null. Resolvers are loaded in every
     * case.
     */
    private void startup() {
        // make sure our buffers are fresh
        IWorkspace workspace = null;
        try {
            workspace = ResourcesPlugin.getWorkspace();
            if (workspace != null) {
                fListener = new BufferListener();
                workspace.addResourceChangeListener(fListener);
                bufferManager = FileBuffers.getTextFileBufferManager();
                if (bufferManager != null) {
                    bufferManager.addFileBufferListener(fListener);
                    bufferProvider = Compatibility.createBufferProvider();
                }
            }
        } catch (RuntimeException e) {
        }
        initializeResolvers();
    }

    /**
     * The resource change and file buffer listeners are removed here.
     */
    public void shutdown()  {
        // clean up
        if (fListener != null) {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            if (workspace != null) {
                workspace.removeResourceChangeListener(fListener);
            }
            if (bufferManager != null) {
                bufferManager.removeFileBufferListener(fListener);
            }
            // Only the listeners are detached; the map and its open buffers are left as they are.
            // Clearing fListener makes a second call do nothing.
            fListener = null;
        }
    }

    /**
     * Creates the entry if needed, takes one reference, and loads the buffer if it is not loaded
     * yet. Each call must be matched by a releaseBuffer for the same path.
     */
    public IBuffer getBuffer(IPath path) {
        BufferInfo bufferInfo = getBufferInfo(path, true);
        bufferInfo.count++;
        checkBuffer(bufferInfo);
        return bufferInfo.buffer;
    }
    
    /**
     * With create false, no reference is taken and nothing is loaded; the result is null when
     * there is no entry, or when the entry's buffer has been closed.
     */
    public IBuffer getBuffer(IPath path, boolean create) {
        BufferInfo bufferInfo = getBufferInfo(path, create);
        if (create) {
            bufferInfo.count++;
            checkBuffer(bufferInfo);
        }
        return bufferInfo == null ? null : bufferInfo.buffer;
    }
    
    public void releaseBuffer(IPath path) {
        releaseBuffer(path, false);
    }
    
    /**
     * Drops one reference. force closes the buffer at once even if others still hold it, so their
     * next getBuffer reloads it; the entry itself goes only at zero. For example, count 2 with
     * force leaves count 1, the buffer null, and the entry kept.
     */
    protected void releaseBuffer(IPath path, boolean force) {
        BufferInfo buffer = getBufferInfo(path, false);
        if (buffer != null) {
            buffer.count--;
            if (force && buffer.buffer != null) {
                buffer.buffer.close();
                buffer.buffer = null;
            }
            if (buffer.count <= 0) {
                buffers.remove(buffer.path);
                if (buffer.buffer != null) {
                    buffer.buffer.close();
                    buffer.buffer = null;
                }
            }
        }
    }
    
    /**
     * Discards a CharBuffer snapshot so that the next getBuffer reads the file again; a
     * DocumentBuffer is left in place because it wraps the file buffer's document. The error bit
     * is cleared so a failed load is retried.
     */
    protected void setDirty(IPath path) {
        BufferInfo buffer = getBufferInfo(path, false);
        if (buffer != null) {
            if (buffer.buffer != null
                    && !(buffer.buffer instanceof DocumentBuffer)) {
                buffer.buffer.close();
                buffer.buffer = null;
            }
            buffer.state &= ~F_ERROR;
        }
    }
    
    /**
     * The first resolver returning a non-null object other than the input wins; with no resolvers,
     * or none matching, the path comes back unchanged.
     */
    public IPath resolve(IPath path) {
        for (int i = 0; i < resolvers.length; i++) {
            IPath resolved = resolvers[i].resolve(path);
            if (resolved != null && resolved != path) { // not same reference; resolved could be a different object
                return resolved;
            }
        }
        return path;
    }
    
    /**
     * Same search order as resolve(IPath), passing base and options through to each resolver.
     */
    public IPath resolve(IPath path, IPath base, Map options) {
        for (int i = 0; i < resolvers.length; i++) {
            IPath resolved = resolvers[i].resolve(path, base, options);
            if (resolved != null && resolved != path) { // not same reference; resolved could be a different object
                return resolved;
            }
        }
        return path;
    }
    
    
    /**
     * Lookup uses IPath equality. A new entry starts with count 0 and state 0, and the caller
     * increments the count.
     */
    protected BufferInfo getBufferInfo(IPath path, boolean create) {
        BufferInfo buffer = (BufferInfo) buffers.get(path);
        if (create && buffer == null) {
            buffer = new BufferInfo();
            buffer.path = path;
            buffers.put(path, buffer);
        }
        return buffer;
    }

    /**
     * Does nothing if the buffer is already loaded or an earlier load failed. Otherwise it first
     * wraps an existing text file buffer's document, then falls back to reading the contents into
     * a CharBuffer.
     */
    protected void checkBuffer(BufferInfo buffer) {
        if ((buffer.state & F_ERROR) != 0) {
            return;
        }
        if (buffer.buffer != null) {
            return;
        }
        
        // try the buffer manager (1 = external location)
        if (bufferManager != null) {
            // bufferProvider is assigned in the same startup step that leaves bufferManager
            // non-null.
            ITextFileBuffer manageredBuffer = bufferProvider.getTextFileBuffer(buffer.path, 1);
            if (manageredBuffer != null) {
                IDocument document = manageredBuffer.getDocument();
                if (document == null) {
                    Debug.warn("No document: " + buffer.path.toString()); //$NON-NLS-1$
                } else {
                    buffer.buffer = new DocumentBuffer(buffer.path, document);
                }
            }
        }

        if (buffer.buffer == null) {
            // try to create the buffer from disk / create an empty buffer if unsuccessful
            try {
                char[] contents = getContents(buffer.path);
                if (contents == null) {
                    // Null contents means no file, no zip entry, or a directory; setting the error
                    // bit stops later calls from re-reading.
                    buffer.state |= F_ERROR;
                } else {
                    buffer.buffer = new CharBuffer(buffer.path, contents);
                }
            } catch (Exception e) {
                buffer.state |= F_ERROR;
                Debug.debug(e);
            }
            if (buffer.buffer == null) {
                // After any failure the entry still gets an empty buffer, so the caller receives
                // an empty buffer rather than null.
                buffer.buffer = new CharBuffer(buffer.path, StringUtils.EMPTY_CHARS);
            }
        }
    }
    
    
    /**
     * Runs once and instantiates the "class" attribute of each "resolver" element of the extension
     * point. Failures are logged and skipped, so the array holds only the resolvers that were
     * created, and it is empty when there are none.
     */
    private void initializeResolvers() {
        if (resolvers != null) {
            return;
        }

        List elements = new ArrayList();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] configElements = registry
                .getConfigurationElementsFor("com.rallemex.ui.editorConfigurations"); //$NON-NLS-1$
        for (int i = 0; i < configElements.length; ++i) {
            IConfigurationElement configElement = configElements[i];
            if ("resolver".equals(configElement.getName())) { //$NON-NLS-1$
                try {
                    elements.add((IURIResolver) configElement.createExecutableExtension("class")); //$NON-NLS-1$
                } catch (CoreException e) {
                    UIPlugin.log(e);
                } catch (RuntimeException e) {
                    UIPlugin.log(e);
                }
            }
        }

        resolvers = new IURIResolver[elements.size()];
        if (resolvers.length > 0) {
            elements.toArray(resolvers);
        }
    }
    
    /**
     * count is the number of outstanding references from getBuffer and bufferCreated; state
     * carries F_ERROR; buffer is null until loaded and again after a close.
     */
    private static final class BufferInfo {
        public int count;
        public int state;
        public IPath path;
        public IBuffer buffer;
    }
    
    
    /**
     * Turns workspace deltas and file buffer lifecycle events into releaseBuffer and setDirty
     * calls on the shared table.
     */
    private class BufferListener implements IResourceDeltaVisitor, IResourceChangeListener,
                        IFileBufferListener {
        public void resourceChanged(IResourceChangeEvent event) {
            IResourceDelta delta = event.getDelta();
            if (delta != null) {
                try {
                    delta.accept(this);
                } catch (CoreException e) {
                    UIPlugin.log(e.getStatus());
                }
            }
        }

        /**
         * Descends only into non-file resources; for a file, a removal force-releases its entry
         * and a change or replacement marks it dirty, and its children are not visited.
         */
        public boolean visit(IResourceDelta delta) throws CoreException {
            if (delta == null) {
                return false;
            }
            IResource resource = delta.getResource();
            if (resource != null) {
                if (resource.getType() == IResource.FILE) {
                    switch (delta.getKind()) {
                        case IResourceDelta.REMOVED:
                            releaseBuffer(resource.getFullPath(), true);
                            break;
                        case IResourceDelta.CHANGED:
                        case IResourceDelta.REPLACED:
                            setDirty(resource.getFullPath());
                            break;
                        default:
                            break;
                    }
                    return false;
                }
                return true;
            }

            return false;
        }
        
        public void bufferContentAboutToBeReplaced(IFileBuffer buffer) {
            
        }

        public void bufferContentReplaced(IFileBuffer buffer) {
            
        }

        /**
         * A new text file buffer takes its own reference on the entry at its location. Any
         * existing buffer is closed so that the next checkBuffer wraps the new document, and the
         * error bit is cleared.
         */
        public void bufferCreated(IFileBuffer buffer) {
            if (buffer instanceof ITextFileBuffer) {
                BufferInfo bufferInfo = getBufferInfo(buffer.getLocation(), true);
                bufferInfo.count++;
                if (bufferInfo.buffer != null) {
                    bufferInfo.buffer.close();
                    bufferInfo.buffer = null;
                }
                bufferInfo.state &= ~F_ERROR;
            }
        }

        /**
         * Gives back the reference taken in bufferCreated, and force closes the wrapper around the
         * disposed document.
         */
        public void bufferDisposed(IFileBuffer buffer) {
            if (buffer instanceof ITextFileBuffer) {
                IPath path = buffer.getLocation();
                releaseBuffer(path, true);
            }
        }

        public void dirtyStateChanged(IFileBuffer buffer, boolean isDirty) {
            
        }

        public void stateChanging(IFileBuffer buffer) {
            
        }

        public void stateChangeFailed(IFileBuffer buffer) {
            
        }

        public void stateValidationChanged(IFileBuffer buffer,boolean isStateValidated) {
            
        }

        public void underlyingFileDeleted(IFileBuffer buffer) {
            releaseBuffer(buffer.getLocation(), true);
        }

        /**
         * The old location is released and closed, and the new path is marked dirty so an existing
         * entry there reloads.
         */
        public void underlyingFileMoved(IFileBuffer buffer, IPath path) {
            releaseBuffer(buffer.getLocation(), true);
            setDirty(path);
        }
    }
}
