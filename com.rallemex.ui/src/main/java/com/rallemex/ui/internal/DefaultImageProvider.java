package com.rallemex.ui.internal;

import com.rallemex.ui.util.ExtensionReader;
import com.rallemex.util.ImageProvider;
import com.rallemex.util.StringUtils;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Asks the contributed provider first; other names are image paths in the contributing bundle
 * (or URLs), loaded once into the plug-in's image registry.
 */
public class DefaultImageProvider implements ImageProvider {
    private String fBundleName;
    private ImageProvider fDelegate;

    public DefaultImageProvider(String bundleSymbolicName, ImageProvider delegate) {
        fBundleName = bundleSymbolicName;
        fDelegate = delegate;
    }

    public String[] getImages() {
        return fDelegate != null ? fDelegate.getImages() : StringUtils.EMPTY_STRINGS;
    }

    public Image getImage(String name) {
        Image image = fDelegate != null ? fDelegate.getImage(name) : null;
        if (image != null || StringUtils.isEmpty(name))
            return image;
        String url = name.indexOf(':') > 0 ? name
                : "platform:/plugin/" + fBundleName + (name.startsWith("/") ? "" : "/") + name; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        ImageRegistry registry = UIPlugin.getDefault().getImageRegistry();
        if (registry.getDescriptor(url) == null)
            registry.put(url, ExtensionReader.getImageDescriptor(url));
        return registry.get(url);
    }
}
