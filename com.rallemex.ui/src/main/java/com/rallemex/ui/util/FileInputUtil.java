/*
 * Creates editor inputs for paths, workspace files and zip entries, and finds the editor id for an
 * input. createEditorInput(IPath) prefers a workspace file, then a workspace file mapped to the
 * same local location. Only then does it fall back to createLocalFileInput, which builds an
 * external input by reflection from a class name supplied by Compatibility. The reflected
 * constructor and a failure flag are cached in static fields, so the lookup runs once, and after a
 * failed lookup every later call returns null.
 */
package com.rallemex.ui.util;

import com.rallemex.buffer.ZipEntryStorage;
import com.rallemex.buffer.ZipPath;
import com.rallemex.ui.editors.ZipEntryEditorInput;
import com.rallemex.ui.internal.UIPlugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class FileInputUtil {
	/**
	 * Set once the class or constructor lookup fails and never reset, so later calls return null
	 * immediately.
	 */
	private static boolean gHasError;
	/**
	 * The external input class's IFileStore constructor, found on first use and reused afterwards.
	 */
	private static Constructor gConstructor;
	
	/**
	 * Create an editor input for the given file store, using the external
	 * editor input class reported by <code>Compatibility</code>.
	 * 
	 * @param location
	 * @return <code>IEditorInput</code> or <code>null</code> if the editor input 
	 * 	can not be created.
	 */
	public static IEditorInput createLocalFileInput(IFileStore location) {
		if (gHasError) {
			return null;
		}
		if (gConstructor == null) {
			Class editorInputClass = null;
			try {
				try {
					editorInputClass = Class.forName(Compatibility.getExternalEditorInputClassName());
				}catch (ClassNotFoundException e) {
					gHasError = true;
				}
				if (editorInputClass != null) {
					try {
						gConstructor = editorInputClass.getConstructor(IFileStore.class);
					}catch (NoSuchMethodException e) {
						gHasError = true;
						UIPlugin.log(e);
					}
				}
			}catch (RuntimeException e) {
				gHasError = true;
				throw e;
			}
			
			// Reached after a ClassNotFoundException, which sets the flag without logging, or
			// after a missing constructor.
			if (gConstructor == null) {
				UIPlugin.logErrorMessage("Unable to find the right editor input for local file...");
				return null;
			}
		}
		
		// Instantiation errors are logged and give null but do not set the flag, so the next call
		// tries again.
		try {
			return (IEditorInput) gConstructor.newInstance(location);
		} catch (InstantiationException e) {
			UIPlugin.log(e);
		} catch (IllegalAccessException e) {
			UIPlugin.log(e);
		} catch (InvocationTargetException e) {
			UIPlugin.log(e);
		}
		
		return null;
	}
	
	/**
	 * Returns null when the path names no existing file. A ZipPath is wrapped directly, without an
	 * existence check.
	 */
	public static IEditorInput createEditorInput(IPath location) {
		IEditorInput editorInput = null;
		
		if (location instanceof ZipPath) {
			return new ZipEntryEditorInput(new ZipEntryStorage((ZipPath) location));
		}

		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		// Only a path with no device and at least two segments is tried as a workspace file; for
		// example, /proj/a.txt is tried, but /a.txt and C:/a.txt are not.
		if (location.getDevice() == null && location.segmentCount() > 1) {
			//check if IResource exists
			IFile ifile = workspaceRoot.getFile(location);
			
			if (ifile != null && ifile.exists()) {
				editorInput = new FileEditorInput(ifile);
			}
		}
		
		if (editorInput == null) {
			IFileStore fileStore = EFS.getLocalFileSystem().getStore(location);
			if (fileStore != null) {
				IFileInfo fileInfo = fileStore.fetchInfo();
				if (!fileInfo.isDirectory() && fileInfo.exists()) {
					// A location can map to several IFiles, for example through links; the first
					// one that exists is used.
					IFile[] files = workspaceRoot.findFilesForLocation(new Path(fileStore.toURI().getPath()));
					
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							IFile file = files[i];
							if (file.exists()){
								editorInput = new FileEditorInput(file);
								break;
							}
						}
					}
					if (editorInput == null) {
						editorInput = createLocalFileInput(fileStore);
					}
				}
			}
		}
		
		return editorInput;
	}
	
	public static IEditorInput createEditorInput(IFile file) {
		return new FileEditorInput(file);
	}
	
	/**
	 * Looks up the descriptor by file for workspace inputs and by name otherwise. Returns null
	 * when no descriptor is found or the lookup fails.
	 */
	public static String getEditorId(IEditorInput editorInput) {
		IEditorDescriptor ed;
		try {
			if (editorInput instanceof IFileEditorInput) {
				ed = IDE.getEditorDescriptor(((IFileEditorInput) editorInput).getFile());
			} else {
				ed = IDE.getEditorDescriptor(editorInput.getName());
			}
		} catch (PartInitException e) {
			ed = null;
		}
		if (ed != null) {
			return ed.getId();
		}
		
		return null;
	}
	
}
