package com.rallemex.buffer;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Access to the platform's text file buffers. kind is 0 for a workspace file, 1 for a
 * file-system location, anything else to normalize the path.
 */
public interface IBufferProvider {
    /**
     * @return the connected buffer of the path, or null
     */
    ITextFileBuffer getTextFileBuffer(IPath path, int kind);

    void connect(IPath location, int kind, IProgressMonitor monitor) throws CoreException;

    void disconnect(IPath location, int kind, IProgressMonitor monitor) throws CoreException;
}
