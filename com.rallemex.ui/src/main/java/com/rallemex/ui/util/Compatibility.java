/*
 * Chooses between code paths for Eclipse 3.2-and-older and 3.3-or-later platforms, using one
 * cached OSGi framework version from getVersion. Most checks count a version as new when the major
 * is above 3, or the major is 3 and the minor is above 2. An unknown version
 * (Version.emptyVersion, 0.0.0) counts as old. Classes and methods that exist only on newer
 * platforms are reached by name through reflection. Any failure to load or call them falls back to
 * the older behaviour: CompatibilityBufferProvider, the path-based URI, or a visible form
 * separator.
 */
package com.rallemex.ui.util;

import com.rallemex.buffer.CompatibilityBufferProvider;
import com.rallemex.buffer.IBufferProvider;
import com.rallemex.util.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.Version;

public class Compatibility {

	private static final String ID_PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer";
	private static final org.osgi.framework.Version ECLIPSE33 = new org.osgi.framework.Version(3, 3,
			0);
	/**
	 * Cached result of getVersion; null until the first call.
	 */
	private static Version gVersion;
	/**
	 * Set lazily by getURI and reused afterwards; stays null when the version is below 3.3, or the
	 * class cannot be loaded, or it is not an IURIProvider.
	 */
	private static IURIProvider uriProvider;

	public static String getTextDragAndDropId() {
		if (supportsTextDragAndDrop()) {
			return "textDragAndDropEnabled";
		}
		return null;
	}

	public static String getExternalEditorInputClassName() {
		Version version = getVersion();
		// Unlike the other checks, the empty version is not tested here; 0.0.0 fails both tests
		// and gets the older class name.
		if (version.getMajor() > 3 || (version.getMajor() == 3 && version.getMinor() > 2)) {
			return "org.eclipse.ui.ide.FileStoreEditorInput";
		}
		return "org.eclipse.ui.internal.editors.text.JavaFileEditorInput";
	}

	public static String getProjectExplorerId() {
		Version version = getVersion();
		// Example: 3.2.1 gives major 3 and minor 2 and returns the resource navigator id; an
		// unknown version gets the project explorer id.
		if (version != Version.emptyVersion && version.getMajor() == 3 && version.getMinor() <= 2)
			return "org.eclipse.ui.views.ResourceNavigator";
		return ID_PROJECT_EXPLORER;
	}

	public static IBufferProvider createBufferProvider() {
		Version version = getVersion();
		if (version != Version.emptyVersion) {
			int major = version.getMajor();
			if (major > 3 || major == 3 && version.getMinor() > 2) {
				try {
					// Loaded by name so this class can still run where the newer buffer
					// implementation cannot be loaded; each caught failure is logged and the
					// compatibility provider is returned.
					return (IBufferProvider) Class.forName("com.rallemex.buffer.BufferProvider")
							.newInstance();
				} catch (ClassNotFoundException e) {
					Debug.debug(e);
				} catch (InstantiationException e) {
					Debug.debug(e);
				} catch (IllegalAccessException e) {
					Debug.debug(e);
				}
			}
		}
		return new CompatibilityBufferProvider();
	}

	public static boolean supportsSmartHome() {
		return supportsTextDragAndDrop();
	}

	public static boolean supportsTextDragAndDrop() {
		Version version = getVersion();
		if (version != Version.emptyVersion) {
			int major = version.getMajor();
			// Example: 3.2 returns false, while 3.3 and 4.0 return true.
			return major > 3 || major == 3 && version.getMinor() > 2;
		}
		return false;
	}

	public static IPath getPath(Object element) throws CoreException {
		IPath path = null;
		// The order of these checks decides which path wins when an input implements several of
		// the types; an element matching none, or an adaptable with no location provider, yields
		// null.
		if (element instanceof IStorageEditorInput) {
			IStorage storage = ((IStorageEditorInput) element).getStorage();
			path = storage.getFullPath();
		} else if (element instanceof IPathEditorInput) {
			path = ((IPathEditorInput) element).getPath();
		} else if (element instanceof ILocationProvider) {
			path = ((ILocationProvider) element).getPath(element);
		} else if (element instanceof IAdaptable) {
			ILocationProvider provider = (ILocationProvider) ((IAdaptable) element)
					.getAdapter(ILocationProvider.class);
			if (provider != null) {
				path = provider.getPath(element);
			}
		}
		return path;
	}

	public static URI getURI(Object element) throws CoreException {
		URI uri = null;
		if (uriProvider == null) {
			// True for version 3.3.0 or later, including 3.3.0 itself.
			if (ECLIPSE33.compareTo(getVersion()) <= 0) {
				try {
					Class providerClass = Class.forName("com.rallemex.ui.util.URIProvider");
					if (providerClass != null) {
						Object provider = providerClass.newInstance();
						if (provider instanceof IURIProvider) {
							uriProvider = (IURIProvider) provider;
						}
					}

				} catch (ClassNotFoundException e) {
				} catch (InstantiationException e) {
				} catch (IllegalAccessException e) {
				}
			}
		}
		if (uriProvider != null) {
			uri = uriProvider.getURI(element);
		}
		// Falls back to the resource or location path when there is no provider or it returned
		// null; the result stays null when no path is found either.
		if (uri == null) {
			IPath path = getPath(element);
			if (path != null) {
				uri = URIUtil.toURI(path);
			}
		}
		return uri;
	}

	/**
	 * Computed once. A missing property gives the running framework's version; a malformed one, or
	 * none outside a running platform, yields Version.emptyVersion, which callers treat as unknown.
	 */
	public static Version getVersion() {
		if (null == gVersion) {
			try {
				// The osgi.framework.version system property takes precedence over the
				// org.eclipse.osgi bundle's own version.
				gVersion = Version.parseVersion(System.getProperty("osgi.framework.version", Platform.isRunning()
						? Platform.getBundle("org.eclipse.osgi").getVersion().toString() : null));
			} catch (IllegalArgumentException e) {
				gVersion = Version.emptyVersion;
			}
			if (null == gVersion)
				gVersion = Version.emptyVersion;
		}
		return gVersion;
	}

	public static void decorateFormHeading(FormToolkit toolkit, Form form) {
		Version version = getVersion();
		if (version.getMajor() > 3 || version.getMajor() == 3 && version.getMinor() > 2) {
			try {
				// Looked up by reflection so older toolkits without this method take the fallback
				// below; a successful call returns before the separator is set, while any caught
				// exception falls through to it.
				Method method = toolkit.getClass().getMethod(
						"decorateFormHeading",
						new Class[] { Form.class });
				if (null != method) {
					method.invoke(toolkit, form);
				}
				return;
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		form.setSeparatorVisible(true);
	}

}
