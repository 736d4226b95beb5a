package com.rallemex.ui.palette;

import com.rallemex.widget.CItem;
import com.rallemex.widget.CList;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * A simple list to draw list of images.
 * 
 * Each item has custom type. A normal item contains an image that represents
 * itself, a separator, or a label than spans all columns in entire line.
 * 
 * All items are drawn in grid layout.
 *
 */
public class ImageList extends CList {
	protected static final int MIN_COLUMNS = 3;
	protected static final int ITEM_SIZE = 16;

	// custom item types.
	protected static final int SEPARATOR = 1;
	protected static final int SPAN_ALL = 2;

	private String label; // default label

	public ImageList(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Set an array of images to display.
	 * @param names
	 * @param images
	 */
	public void setImages(String[] names, Image[] images) {
		// reset current content
		fItemCount = 0;
		// Drop the old content and selection before rebuilding.
		fSelectedIndex = -1;
		fItems = EMPTY_ITEM;

		// The default label takes a whole row of its own, and a separator follows it only when
		// images are present too.
		if (label != null) {
			// have default label
			CItem item = new CItem(label);
			item.setType(SPAN_ALL);
			addItem(item);
		}

		// add all items
		if (images != null && images.length > 0) {
			// need separator with default label
			if (label != null)
				addSeparator();

			// add each image in slot order
			for (int i = 0; i < images.length; ++i) {
				// names must have at least images.length entries; the name is the item text used
				// for lookup and tooltip.
				CItem item = new CItem(names[i]);
				item.setData(images[i]);
				addItem(item);
			}
		}
	}

	public void setDefaultLabel(String value) {
		label = value;
	}

	public String getImageName() {
		CItem item = getSelection();
		if (item != null && isNormal(item)) {
			return item.getText();
		}
		return null;
	}

	/**
	 * Select the image with the given name
	 * @param name
	 */
	public void setImageName(String name) {
		int index = -1;
		if (name != null) {
			// find an item that contains that image
			for (int i = 0; i < fItemCount; ++i) {
				CItem item = fItems[i];
				if (isNormal(item)) {
					if (name.equals(item.getText())) {
						index = i;
						break;
					}
				}
			}
		}
		setSelection(index, false);
	}

	/**
	 * Arrange items
	 */
	protected void doLayout() {
		// Grid with a 3px margin and 22px square cells (ITEM_SIZE + 6); separators are 7px high
		// and label rows 22px. With 4 columns, the 5th image wraps to a new row at py + 22.
		Rectangle rect = getClientArea();
		int col = 0; // col
		int px = rect.x + 3; // position
		int py = rect.y + 3;
		int iw = ITEM_SIZE + 6; // item w & h
		int ih = ITEM_SIZE + 6;

		int th = 7; // separator size
		CItem oitem = null;
		CItem item = null;

		for (int i = 0; i < fItemCount; ++i) {
			oitem = item;
			item = fItems[i];

			// span unit
			if (!isNormal(item)) {
				// A label or separator always starts a new full-width row (client width minus both
				// margins). A partly filled image row is closed first by advancing py by its
				// height.
				px = rect.x + 3;
				iw = rect.width - 3 - 3;
				// ending previous
				if (col != 0)
					py += isSeparator(oitem) ? th : ih;

				// space for the item
				ih = isSeparator(item) ? th : ih;
			}

			// set bounds
			Rectangle bounds = item.getBounds(false);
			bounds.x = px;
			bounds.y = py;
			bounds.width = iw;
			bounds.height = ih;

			// move cursor if needed
			if (isNormal(item)) {
				++col;
				if (col < fColumnCount) {
					px += iw;
				} else {
					// next line
					col = 0;
					px = rect.x + 3;
					py += ih;
				}
			} else {
				col = 0;
				px = rect.x + 3;
				py += isSeparator(item) ? th : ih;
				// Restore normal cell size for the items after a spanning row.
				iw = ITEM_SIZE + 6;
				ih = ITEM_SIZE + 6;
			}
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Width uses at least MIN_COLUMNS even when fewer columns are set.
		Point ss = new Point(0, 0);
		int cols = fColumnCount;
		if (cols < MIN_COLUMNS)
			cols = MIN_COLUMNS;
		int iw = ITEM_SIZE + 6;
		int ih = ITEM_SIZE + 6;
		int th = 7; // separator size
		ss.x = cols * iw;
		CItem oitem = null;
		CItem item = null;
		int col = 0;
		for (int i = 0; i < fItemCount; ++i) {
			oitem = item;
			item = fItems[i];
			if (!isNormal(item)) { // span unit
				if (col != 0)
					ss.y += isSeparator(oitem) ? th : ih;
			}

			// The last item is left out of the loop so a row filled exactly is not followed by an
			// empty one. Its row is added once after the loop. For 3 columns and 6 images the
			// height is 22 + 22 + 7 = 51.
			if (i < fItemCount - 1) {
				if (isNormal(item)) {
					++col;
					if (col >= fColumnCount) {
						col = 0;
						ss.y += ih;
					}
				} else {
					// next line
					col = 0;
					ss.y += isSeparator(item) ? th : ih;
				}
			}
		}
		if (item != null)
			ss.y += isSeparator(item) ? th : ih;
		// Margins of 3px on each side plus one pixel.
		ss.x += 3 + 3 + 1;
		ss.y += 3 + 3 + 1;

		return ss;
	}

	public void addSeparator() {
		CItem item = new CItem();
		item.setType(SEPARATOR);
		addItem(item);
	}

	@Override
	protected String calcToolTipText(int index) {
		CItem item = getItem(index);
		if (item != null && isNormal(item)) {
			return item.getText();
		}
		return null;
	}

	@Override
	protected void drawItem(GC gc, int index) {
		CItem item = getItem(index);
		if (item == null)
			return;

		Rectangle bounds = item.getBounds(false);
		int x = bounds.x;
		int y = bounds.y;
		int w = bounds.width;
		int h = bounds.height;

		if (isSeparator(item)) {
			// The separator is drawn through the vertical middle of its row.
			drawSeparator(gc, x, y + h / 2, w, h);
		} else if (isNormal(item)) {
			// The image sits 3px inside its cell.
			x += 3;
			y += 3;
			w -= 3 + 3 + 1;
			h -= 3 + 3 + 1;
			Image image = (Image) item.getData();
			if (image != null) { // draw image
				gc.drawImage(image, x, y);
			}
		} else {
			String text = item.getText();
			if (text != null) {
				// center align.
				Point ss = gc.stringExtent(text);
				// The label is centred in its full-width row.
				gc.drawString(text, x + (w - ss.x) / 2, y + (h - ss.y) / 2, true);
			}
		}
	}

	protected int getMinimumColumns() {
		return MIN_COLUMNS;
	}

	protected boolean isSeparator(CItem item) {
		// Types are bit flags; a normal item has neither bit set.
		return (item.getType() & SEPARATOR) != 0;
	}

	protected boolean isNormal(CItem item) {
		return (item.getType() & (SEPARATOR | SPAN_ALL)) == 0;
	}

}
