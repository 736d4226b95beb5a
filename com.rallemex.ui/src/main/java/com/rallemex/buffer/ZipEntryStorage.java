/*
 * Exposes one archive entry as a read-only IStorage. getContents opens the ZipFile named by the
 * ZipPath, looks the entry up and returns a stream that also closes the archive, so the caller
 * owns that stream and closing it releases the file. A missing entry and any IOException both
 * surface as a CoreException with an error status.
 */
package com.rallemex.buffer;

import com.rallemex.ui.internal.UIPlugin;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;

/**
 * Read-only storage of a zip entry. Each getContents opens the archive; closing the returned
 * stream closes the archive too.
 */
public class ZipEntryStorage extends PlatformObject implements IStorage {
    private ZipPath fPath;

    public ZipEntryStorage(ZipPath path) {
        fPath = path;
    }

    public InputStream getContents() throws CoreException {
        try {
            final ZipFile zipFile = new ZipFile(fPath.getFileName());
            ZipEntry entry = zipFile.getEntry(fPath.getEntryName());
            if (entry == null) {
                // No stream owns the archive yet, so it must be closed here before throwing, or
                // the file stays open.
                zipFile.close();
                throw new CoreException(new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID,
                        "No entry " + fPath.getEntryName() + " in " + fPath.getFileName())); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return new FilterInputStream(zipFile.getInputStream(entry)) {
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        // In finally, so the archive closes even when closing the entry stream
                        // throws.
                        zipFile.close();
                    }
                }
            };
        } catch (IOException e) {
            // Covers failures to open the archive or the entry; the CoreException thrown above is
            // not an IOException and passes through unchanged.
            throw new CoreException(new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, e.toString(), e));
        }
    }

    public ZipPath getFullPath() {
        return fPath;
    }

    public String getName() {
        return fPath.lastSegment();
    }

    public boolean isReadOnly() {
        return true;
    }
}
