package com.rallemex.util;

import org.eclipse.swt.graphics.Image;

/**
 * Supplies named images, e.g. snippet icons; contributed by class name with a no-argument
 * constructor.
 */
public interface ImageProvider {
    /**
     * Returns the names this provider offers.
     */
    String[] getImages();

    /**
     * Returns the image for a name, or null. The provider owns the image.
     */
    Image getImage(String name);
}
