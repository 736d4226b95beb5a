/*
 * Composes two ImageData values when drawn, taking the composite's size from the base image.
 */
package com.rallemex.ui.util;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Image descriptor that draws an overlay image in the bottom-right corner
 * of a base image, shifted inwards by the given offsets.
 */
public class OverlayIcon extends CompositeImageDescriptor {
	/** Default size: 16x16. */
	private static final int DEFAULT_SIZE = 16;
	
	/**
	 * Size of the composite: the base image's width and height, or 16x16 when there is no base.
	 */
	private Point size;
	private int xOffset;
	private int yOffset;
	private ImageData base;
	private ImageData overlay;

    public OverlayIcon(ImageData base, ImageData overlay) {
        this(base, overlay, 0, 0);
    }
    
	/**
	 * Offsets move the overlay left and up from the bottom-right corner; the two-argument
	 * constructor uses zero for both.
	 */
	public OverlayIcon(ImageData base, ImageData overlay, int xOffset, int yOffset) {
		this.base = base;
		this.overlay = overlay;

		this.size = new Point(DEFAULT_SIZE, DEFAULT_SIZE);
		if (this.base != null) {
			this.size.x = this.base.width;
			this.size.y = this.base.height;
		}
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.resource.CompositeImageDescriptor#drawCompositeImage(int, int)
	 */
	protected void drawCompositeImage(int width, int height) {
		ImageData data = base;
		// A null base draws the missing-image picture at the origin, while the size stays 16x16.
		if (data == null) {
			data = ImageDescriptor.getMissingImageDescriptor().getImageData();
		}

		if (data != null) {
			drawImage(data, 0, 0);
		}
		
		if (this.overlay != null) {
			// Overlay origin is size minus overlay size minus offset; for example, a 16x16 base, a
			// 7x8 overlay and offsets 1 and 0 give x 8 and y 8.
			drawImage(overlay, (this.size.x - this.overlay.width - xOffset), (this.size.y - this.overlay.height - yOffset));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
	 */
	protected Point getSize() {
		return this.size;
	}
}
