package com.rallemex.example;

import com.rallemex.util.ImageProvider;

import java.util.Arrays;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Offers some of the workbench's shared images as snippet icons of the example palette.
 */
public class ExampleImageProvider implements ImageProvider {
    private static final String[] NAMES = { "element", "file", "folder" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final String[] KEYS = { ISharedImages.IMG_OBJ_ELEMENT, ISharedImages.IMG_OBJ_FILE,
            ISharedImages.IMG_OBJ_FOLDER };

    @Override
    public String[] getImages() {
        return NAMES.clone();
    }

    @Override
    public Image getImage(String name) {
        int index = Arrays.asList(NAMES).indexOf(name);
        return index < 0 ? null : PlatformUI.getWorkbench().getSharedImages().getImage(KEYS[index]);
    }
}
