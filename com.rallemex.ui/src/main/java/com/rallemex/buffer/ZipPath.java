/*
 * Implements IPath by delegating to an ordinary Path, fPath, made of the device "jar:", the
 * archive path followed by "!", and then the entry segments. Queries forward to fPath directly.
 * Each method that yields a new path passes the result through wrap, which returns this for the
 * same path, a new ZipPath when the result still lies under the archive root, and otherwise the
 * plain path. equals and hashCode use only the archive and entry names, and equals is false for
 * any object that is not a ZipPath.
 */
package com.rallemex.buffer;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Path of an entry of a zip or jar archive: device "jar:", the archive's path, "!", then the
 * entry, as in jar:/home/me/lib.zip!/dir/a.txt. getFileName is the archive's file and
 * getEntryName the entry's name in the archive. Paths derived from it that stay inside the
 * archive are ZipPaths again; the others are plain paths.
 */
public class ZipPath implements IPath {
    private static final String DEVICE = "jar:"; //$NON-NLS-1$

    private final String fFileName;
    private final String fEntryName;
    private final IPath fRoot;
    private final IPath fPath;

    public ZipPath(String fileName, String entryName) {
        fFileName = fileName;
        fEntryName = entryName;
        // Passing the archive name through Path normalizes it before "!" is added: for example
        // /home/me/lib.zip gives the root jar:/home/me/lib.zip!
        fRoot = new Path(DEVICE, new Path(fileName).toString() + '!');
        // With entry dir/a.txt, this gives jar:/home/me/lib.zip!/dir/a.txt.
        fPath = fRoot.append(entryName);
    }

    public String getFileName() {
        return fFileName;
    }

    public String getEntryName() {
        return fEntryName;
    }

    private IPath wrap(IPath path) {
        // Keeps the identity when an operation changes nothing.
        if (path.equals(fPath)) {
            return this;
        }
        String root = fRoot.toString();
        String s = path.toString();
        // The root must be followed by the end of the string or by '/', so only paths inside this
        // archive match. For example, removeLastSegments(1) on the path above gives
        // jar:/home/me/lib.zip!/dir, which becomes ZipPath(fileName, "dir").
        if (s.startsWith(root) && (s.length() == root.length() || s.charAt(root.length()) == SEPARATOR)) {
            // A result equal to the root itself gives an empty entry name; Math.min keeps
            // substring from running past the end in that case.
            return new ZipPath(fFileName, s.substring(Math.min(s.length(), root.length() + 1)));
        }
        // Results that leave the archive root, such as after removeFirstSegments or setDevice,
        // come back as plain paths.
        return path;
    }

    public IPath addFileExtension(String extension) {
        return wrap(fPath.addFileExtension(extension));
    }

    public IPath addTrailingSeparator() {
        return wrap(fPath.addTrailingSeparator());
    }

    public IPath append(String path) {
        return wrap(fPath.append(path));
    }

    public IPath append(IPath path) {
        return wrap(fPath.append(path));
    }

    public Object clone() {
        // Builds a fresh instance that is equal to this one, since equality uses only the two
        // names.
        return new ZipPath(fFileName, fEntryName);
    }

    public boolean equals(Object obj) {
        // The derived fields fRoot and fPath play no part; two ZipPaths with the same names are
        // equal.
        return obj instanceof ZipPath && fFileName.equals(((ZipPath) obj).fFileName)
                && fEntryName.equals(((ZipPath) obj).fEntryName);
    }

    public int hashCode() {
        // Uses the same two names as equals, so equal paths hash alike.
        return fFileName.hashCode() * 31 + fEntryName.hashCode();
    }

    public String getDevice() {
        return fPath.getDevice();
    }

    public String getFileExtension() {
        return fPath.getFileExtension();
    }

    public boolean hasTrailingSeparator() {
        return fPath.hasTrailingSeparator();
    }

    public boolean isAbsolute() {
        return fPath.isAbsolute();
    }

    public boolean isEmpty() {
        return fPath.isEmpty();
    }

    public boolean isPrefixOf(IPath anotherPath) {
        // Compares against the jar: form of the path, not against the archive file path.
        return fPath.isPrefixOf(anotherPath);
    }

    public boolean isRoot() {
        return fPath.isRoot();
    }

    public boolean isUNC() {
        return fPath.isUNC();
    }

    public boolean isValidPath(String path) {
        return fPath.isValidPath(path);
    }

    public boolean isValidSegment(String segment) {
        return fPath.isValidSegment(segment);
    }

    public String lastSegment() {
        return fPath.lastSegment();
    }

    public IPath makeAbsolute() {
        return wrap(fPath.makeAbsolute());
    }

    public IPath makeRelative() {
        return wrap(fPath.makeRelative());
    }

    public IPath makeRelativeTo(IPath base) {
        return wrap(fPath.makeRelativeTo(base));
    }

    public IPath makeUNC(boolean toUNC) {
        return wrap(fPath.makeUNC(toUNC));
    }

    public int matchingFirstSegments(IPath anotherPath) {
        return fPath.matchingFirstSegments(anotherPath);
    }

    public IPath removeFileExtension() {
        return wrap(fPath.removeFileExtension());
    }

    public IPath removeFirstSegments(int count) {
        return wrap(fPath.removeFirstSegments(count));
    }

    public IPath removeLastSegments(int count) {
        return wrap(fPath.removeLastSegments(count));
    }

    public IPath removeTrailingSeparator() {
        return wrap(fPath.removeTrailingSeparator());
    }

    public String segment(int index) {
        return fPath.segment(index);
    }

    public int segmentCount() {
        return fPath.segmentCount();
    }

    public String[] segments() {
        return fPath.segments();
    }

    public IPath setDevice(String device) {
        return wrap(fPath.setDevice(device));
    }

    public File toFile() {
        return fPath.toFile();
    }

    public String toOSString() {
        return fPath.toOSString();
    }

    public String toPortableString() {
        return fPath.toPortableString();
    }

    public String toString() {
        return fPath.toString();
    }

    public IPath uptoSegment(int count) {
        return wrap(fPath.uptoSegment(count));
    }
}
