/*
 * A small control that paints the selected image, a drop-down arrow and a bevelled border, using
 * parallel arrays of names and images. The selection is an index into those arrays; setImageName
 * finds it by name and repaints only when it changes. When the CPicker base opens its popup,
 * createPopup builds an ImageList from the same arrays with the current name preselected.
 * onSelectionChanged reads the picked name, disposes that list and, if the name differs, updates
 * the index and fires SWT.Modify with the name as the event text.
 */
package com.rallemex.ui.palette;

import com.rallemex.widget.CPicker;
import com.rallemex.widget.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.CPopup;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * A custom picker that shows an image. On user clicking, a popup
 * with a list of images for selection will appear.
 */
public class ImagePicker extends CPicker {
	private static final int ARROW_WIDTH = 7;
	private static final int ARROW_HEIGHT = 4;
	/**
	 * The arrow polygon is stored as x,y pairs relative to its top-left corner and forms a
	 * downward triangle 7 wide and 4 tall.
	 */
	private static final int[] PT_ARROW = new int[] {
		0, 0, // topleft
		ARROW_WIDTH / 2, ARROW_HEIGHT, // bottom center
		ARROW_WIDTH, 0, // topright
	};

	/**
	 * -1 means no image is shown.
	 */
	private int index = -1;
	private String[] names;
	private Image[] images; 
	private ImageList list;

	public ImagePicker(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Set an array of images to display.
	 * @param names
	 * @param images
	 */
	public void setImages(String[] names, Image[] images) {
		// This is an identity test: passing the same array instance again returns early and does
		// not repaint, even if its contents changed.
		if (this.images == images)
			return; // no change
		// The current index is kept while it still fits the new images array and is reset
		// otherwise; it is not checked against names.
		if (images == null || index >= images.length)
			index = -1;
		this.names = names;
		this.images = images;
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int bdw = getBorderWidth();
		// With the 16-pixel item size, isz is 26. Width is 26 + 3 + 7 = 36 plus two borders, and
		// height is 26 plus two borders.
		int isz = getItemSize() + 1 + 4 + 5;
		return new Point(bdw * 2 + isz + 3 + ARROW_WIDTH, bdw * 2 + isz);
	}

	/**
	 * Return the index of the currently displayed image.
	 * @return
	 */
	public int getSelection() {
		return index;
	}

	public String getImageName() {
		if (index < 0 || names == null)
			return null;
		// A names array shorter than images yields null for the slots it lacks.
		if (index < names.length)
			return names[index];
		return null;
	}

	/**
	 * Select the image with the given name
	 * @param name
	 */
	public void setImageName(String name) {
		int slot = -1;
		if (name != null && names != null) {
			// find the slot that contains that image
			for (int i = 0; i < names.length; ++i) {
				// The first matching slot wins. A null or unknown name gives -1, which clears the
				// displayed image.
				if (name.equals(names[i])) {
						slot = i;
						break;
					}
				}
		}

		if (slot != index) {
			index = slot;
			redraw();
		}
	}

	protected int getItemSize() {
		return 16;
	}

	@Override
	protected void onPaint(Event event) {
		GC gc = event.gc;
		Display display = getDisplay();
		Rectangle rect = getClientArea();
		gc.setBackground(getBackground());
		gc.fillRectangle(rect);

		// image content
		int rx = rect.x;
		int ry = rect.y;
		// Reserves 10 pixels on the right for the arrow.
		int rw = rect.width - 10;
		int rh = rect.height;
		paintContent(gc, rx, ry, rw, rh);

		// drawArrow centres the 7-wide arrow in this 10-wide strip. For rh = 26 the top is ry - 3
		// + 26 - 4 - 4 = ry + 15, so the tip sits at ry + 19.
		drawArrow(gc, rx + rw - 3, ry - 3, 10, rh);

		Color topleft, bottomright;
		// While the popup is open, the two border colours are swapped.
		if ((getStatus() & OPEN) == 0) {
			topleft = display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			bottomright = display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
		} else {
			topleft = display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
			bottomright = display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
		}

		UIUtils.drawBorder(gc, rect.x, rect.y, rect.width - 1, rect.height - 1, topleft, bottomright);
	}

	@Override
	protected CPopup createPopup(Composite parent, int style) {
		list = new ImageList(parent, style | 0x800000);
		if (images != null) {
			list.setShowToolTip(true); // list always tip
			// Two extra slots cover the default label item and the separator that setImages adds
			// before the images.
			list.ensureCapacity(images.length + 2);
			// For example, 10 images give (int) 3.16 + 1 = 4 columns and 50 images give 8. The
			// result is then clamped to the range 4 to 16.
			int cols = (int) Math.sqrt(images.length) + 1; // aproximate for square
			if (cols < 4)
				cols = 4;
			if (cols > 16)
				cols = 16;
			list.setColumnCount(cols);
			list.setDefaultLabel("no icons");
			list.setImages(names, images);
			// Preselects the current image so the popup opens on it.
			String name = getImageName();
			if (name != null)
				list.setImageName(name);
		}
		return list;
	}

	@Override
	protected void onSelectionChanged() {
		if (list != null) {
			String name = list.getImageName();
			// The list is thrown away after each selection; the next open builds a new one in
			// createPopup.
			if (!list.isDisposed())
				list.dispose();
			list = null;

			// ignore if currently no changes.
			if (name != getImageName()) {
				setImageName(name);
				Event event = new Event();
				// Listeners get the picked name in event.text. It is null when the label item is
				// picked, because ImageList returns names only for normal items.
				event.text = name;
				notifyListeners(SWT.Modify, event);
			}
		}
	}

	protected void paintContent(GC gc, int rx, int ry, int rw, int rh) {
		if (images != null && index >= 0 && index < images.length) {
			gc.drawImage(images[index], rx + 5, ry + 5);
		}
	}

	protected void drawArrow(GC gc, int x, int y, int width, int height) {
		x += (width - ARROW_WIDTH) / 2;
		y += height - ARROW_HEIGHT - 4;
		int[] pt = new int[PT_ARROW.length];
		// Each pass moves i forward twice, adding x to the first value of a pair and y to the
		// second.
		for (int i = 0; i < PT_ARROW.length;) {
			pt[i] = x + PT_ARROW[i];
			++i;
			pt[i] = y + PT_ARROW[i];
			++i;
		}
		// The arrow is drawn black while the HOT status bit is set and dark shadow otherwise.
		if ((getStatus() & HOT) == 0)
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		else
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));

		gc.fillPolygon(pt);
	}

}
