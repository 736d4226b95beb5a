/*
 * Implements IBufferProvider using only the text file buffer manager's path-only calls, ignoring
 * the kind argument in every method.
 */
package com.rallemex.buffer;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class CompatibilityBufferProvider implements IBufferProvider {
    private ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
    
    public CompatibilityBufferProvider() {
        
    }

    /**
     * kind is ignored and, unlike BufferProvider, there is no file-store fallback, so null means
     * nothing is connected under this path.
     */
    public ITextFileBuffer getTextFileBuffer(IPath path, int kind) {
        return manager.getTextFileBuffer(path);
    }

    public void connect(IPath location, int kind, IProgressMonitor monitor) throws CoreException {
        manager.connect(location, monitor);
    }

    public void disconnect(IPath location, int kind, IProgressMonitor monitor) throws CoreException {
        manager.disconnect(location, monitor);
        
    }




}
