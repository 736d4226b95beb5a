/*
 * Wraps a zip-entry storage as a workbench editor input, taking its name, tooltip and icon from
 * that storage. Equality and hashing both use the storage's full path, so the two stay consistent.
 */
package com.rallemex.ui.editors;

import com.rallemex.buffer.ZipEntryStorage;

import java.io.File;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PlatformUI;

/**
 * Editor input of a zip entry. Inputs of the same entry are equal, so the entry reuses its open
 * editor. It is not persisted.
 */
public class ZipEntryEditorInput extends PlatformObject implements IStorageEditorInput {
    private ZipEntryStorage fStorage;

    public ZipEntryEditorInput(ZipEntryStorage storage) {
        fStorage = storage;
    }

    public IStorage getStorage() {
        return fStorage;
    }

    /**
     * Checks only that the full path's file name is a regular file on disk; the entry inside that
     * file is not looked up.
     */
    public boolean exists() {
        return new File(fStorage.getFullPath().getFileName()).isFile();
    }

    /**
     * The workbench editor registry picks the icon from the entry's name alone.
     */
    public ImageDescriptor getImageDescriptor() {
        return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(getName());
    }

    public String getName() {
        return fStorage.getName();
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        return fStorage.getFullPath().toString();
    }

    /**
     * Keep in step with hashCode: both compare only full paths, never the storage objects.
     */
    public boolean equals(Object obj) {
        return obj instanceof ZipEntryEditorInput
                && fStorage.getFullPath().equals(((ZipEntryEditorInput) obj).fStorage.getFullPath());
    }

    public int hashCode() {
        return fStorage.getFullPath().hashCode();
    }
}
