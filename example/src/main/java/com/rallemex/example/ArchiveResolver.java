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
        String s = path.toString();
        int i = s.indexOf("!/"); //$NON-NLS-1$
        if (path instanceof ZipPath || i < 0) {
            return null;
        }
        IPath archive = new Path(s.substring(0, i));
        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(archive);
        if (resource != null && resource.getLocation() != null) {
            archive = resource.getLocation();
        }
        return new ZipPath(archive.toOSString(), s.substring(i + 2));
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
