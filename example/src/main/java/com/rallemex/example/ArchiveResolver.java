package com.rallemex.example;

import com.rallemex.buffer.IURIResolver;
import com.rallemex.buffer.ZipPath;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Resolves paths into zip or jar archives, written archive!/entry (for example
 * /project/lib.zip!/dir/a.rxt), to ZipPaths. The archive may be a workspace file or a file of the
 * file system. A relative path is taken relative to the folder of the document it is written in,
 * inside that document's archive when it lies in one.
 */
public class ArchiveResolver implements IURIResolver {

    public IPath resolve(IPath path) {
        String text = path.toString();
        int separator = text.indexOf("!/"); //$NON-NLS-1$
        if (path instanceof ZipPath || separator < 0) {
            return null;
        }
        IPath archive = new Path(text.substring(0, separator));
        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(archive);
        if (resource != null && resource.getLocation() != null) {
            archive = resource.getLocation();
        }
        return new ZipPath(archive.toOSString(), text.substring(separator + 2));
    }

    public IPath resolve(IPath path, IPath base, Map options) {
        if (path.isAbsolute() || base == null) {
            return resolve(path);
        }
        IPath joined = base.removeLastSegments(1).append(path);
        IPath resolved = resolve(joined);
        return resolved == null ? joined : resolved;
    }
}
