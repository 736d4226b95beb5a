package com.rallemex.ui.util;

import com.rallemex.buffer.ZipPath;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IURIEditorInput;

/**
 * URIs of editor inputs, loaded by name from Compatibility.getURI: the input's own URI, the
 * location of a workspace file, or jar:file:...!/entry for a zip entry. Null otherwise, and
 * Compatibility then falls back to the input's path.
 */
public class URIProvider implements IURIProvider {
    public URI getURI(Object element) {
        if (element instanceof IURIEditorInput) {
            return ((IURIEditorInput) element).getURI();
        }
        if (element instanceof IFileEditorInput) {
            return ((IFileEditorInput) element).getFile().getLocationURI();
        }
        if (element instanceof IStorageEditorInput) {
            try {
                IPath path = ((IStorageEditorInput) element).getStorage().getFullPath();
                if (path instanceof ZipPath) {
                    ZipPath zipPath = (ZipPath) path;
                    return new URI("jar:" + new File(zipPath.getFileName()).toURI() + "!/" //$NON-NLS-1$ //$NON-NLS-2$
                            + new URI(null, null, zipPath.getEntryName(), null).getRawPath());
                }
            } catch (CoreException e) {
            } catch (URISyntaxException e) {
            }
        }
        return null;
    }
}
