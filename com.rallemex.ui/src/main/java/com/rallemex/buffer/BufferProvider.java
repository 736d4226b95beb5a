/*
 * Adapts the text file buffer manager to IBufferProvider. It maps the integer kind to a
 * LocationKind and, when nothing is registered under the path, also looks for a buffer connected
 * through a file store.
 */
package com.rallemex.buffer;

import com.rallemex.util.Debug;

import java.net.URI;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class BufferProvider implements IBufferProvider {
    private ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
    
    public BufferProvider() {
        
    }
    
    /**
     * 0 selects a workspace file and 1 a file system location; any other value asks the manager to
     * normalize. BufferManager passes 1.
     */
    private static LocationKind getKind(int kind) {
        switch (kind) {
        case 0:
            return LocationKind.IFILE;
        case 1:
            return LocationKind.LOCATION;
        default:
            return LocationKind.NORMALIZE;
        }
    }
    
    /**
     * Looks up by path and kind first. If that finds nothing, it converts the path to a URI and
     * asks for a buffer connected on that EFS store; a store lookup error is logged at debug
     * level. Returns null when neither lookup finds a connected buffer.
     */
    public ITextFileBuffer getTextFileBuffer(IPath path, int kind) {
        ITextFileBuffer buffer = manager.getTextFileBuffer(path, getKind(kind));
        if (buffer == null) {
            IFileStore store = null;
            
            URI uri = URIUtil.toURI(path);
            try {
                store = EFS.getStore(uri);
            } catch (CoreException e) {
                Debug.debug(e);
            }
            
            if (store != null) {
                buffer = manager.getFileStoreTextFileBuffer(store);
            }
        }
        return buffer;
    }

    /**
     * connect and disconnect forward to the manager with the same kind mapping as
     * getTextFileBuffer.
     */
    public void connect(IPath location, int kind, IProgressMonitor monitor) throws CoreException {
        manager.connect(location, getKind(kind),  monitor);
    }

    public void disconnect(IPath location, int kind, IProgressMonitor monitor) throws CoreException {
        manager.disconnect(location, getKind(kind),  monitor);
        
    }




}
