package com.rallemex.buffer;

import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * Turns paths written in documents into paths BufferManager can read. Contributed as a
 * <code>resolver</code> element of com.rallemex.ui.editorConfigurations. Each method returns
 * null, or the path itself, when the resolver does not apply.
 */
public interface IURIResolver {
    IPath resolve(IPath path);

    /**
     * @param base the path of the document the path was written in
     * @param options free to the resolver and its callers; may be null
     */
    IPath resolve(IPath path, IPath base, Map options);
}
