package com.rallemex.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

public final class UIUtils {
	public static final int DRAG_THRESHOLD = 5;

	public static final String STRING_EXTENT = "gM";
	public static final String FONT_SYMBOL = "font.symbol";

	public static final String ICON_PLUS = "plus.gif";
	public static final String ICON_MINUS = "minus.gif";

	public static final String COLOR_BORDER = "color.border";
	public static final String COLOR_MOUSE_OVER = "color.over";
	public static final String COLOR_SELECTION = "color.selection";
	public static final String COLOR_SELECTION_HOVER = "color.selection.hover";
	
	private static final String ELLIPSIS = "...";

	static int getLightColor(int component, double percent) {
		// Moves the component toward 255 by the given fraction, e.g. 100 at 0.5 gives 155 * 0.5 +
		// 100 = 177.
		return (int) ((255 - component) * percent + component);
	}

	static int getDarkColor(int component, double percent) {
		return (int) (component * percent);
	}

	public static RGB getLighterColor(Color color, double percent) {
		return getLighterColor(color.getRGB(), percent);
	}
	
	public static RGB getLighterColor(RGB rgb, double percent) {
		int r = getLightColor(rgb.red, percent);
		int g = 1+ getLightColor(rgb.green, percent);
		int b = getLightColor(rgb.blue, percent);
		// Clamp, since a percent above 1 would push components past 255.
		r = (r >= 255) ? 255 : r;
		g = (g >= 255) ? 255 : g;
		b = (b >= 255) ? 255 : b;
		return new RGB(r, g, b);
	}

	public static void expand(Rectangle rect, int indentx, int indenty) {
		shrink(rect, -indentx, -indenty);
	}

	/**
	 * Insets both sides, so width and height shrink by twice the indent. A null rectangle is
	 * ignored.
	 */
	public static void shrink(Rectangle rect, int indentx, int indenty) {
		if (rect != null) {
			rect.x += indentx;
			rect.width -= indentx + indentx;
			rect.y += indenty;
			rect.height -= indenty + indenty;
		}
	}

	/**
	 * Writes the bounding box into rect2 and returns it; rect1 is left unchanged.
	 */
	public static Rectangle union(Rectangle rect1, Rectangle rect2) {
		int x = rect2.x < rect1.x ? rect2.x : rect1.x;
		int y = rect2.y < rect1.y ? rect2.y : rect1.y;
		int x2 = rect2.x + rect2.width;
		int x1 = rect1.x + rect1.width;
		int width = x2 > x1 ? (x2 - x) : (x1 - x);
		int y2 = rect2.y + rect2.height;
		int y1 = rect1.y + rect1.height;
		int height = y2 > y1 ? (y2 - y) : (y1 - y);
		rect2.x = x;
		rect2.y = y;
		rect2.width = width;
		rect2.height = height;
		return rect2;
	}

	public static boolean okToUse(Widget widget) {
		return ((widget != null) && !widget.isDisposed());
	}

	public static boolean isLeftMouseButton(Event event) {
		// SWT numbers the left button 1 and the right button 3.
		return event.button == 1;
	}

	public static boolean isLeftMouseButton(MouseEvent event) {
		return event.button == 1;
	}

	public static boolean isRightMouseButton(Event event) {
		return event.button == 3;
	}

	public static boolean isRightMouseButton(MouseEvent event) {
		return event.button == 3;
	}

	public static boolean isMouseButtonDown(Event event) {
		return (event.stateMask & SWT.BUTTON_MASK) != 0;
	}

	public static boolean isControlDown(int mask) {
		return (mask & SWT.CONTROL) != 0;
	}

	public static boolean isShiftDown(int mask) {
		return (mask & SWT.SHIFT) != 0;
	}

	public static boolean isAltDown(int mask) {
		return (mask & SWT.ALT) != 0;
	}

	public static boolean isModKeyDown(int mask, int key) {
		return (mask & key) != 0;
	}

	public static String shortenText(GC gc, String s, int width) {
		// Widths under 5 pixels give an empty string rather than any truncated text.
		if (width < 5) {
			return "";
		}
		if (gc.stringExtent(s).x <= width) {
			return s;
		}
		int w = gc.stringExtent(ELLIPSIS).x;
		// Drops one trailing character per pass; if not even the first character fits beside the
		// ellipsis, that character plus the ellipsis is returned anyway.
		for (int i = s.length() - 1; i > 0; i--) {
			s = s.substring(0, i);
			if (gc.stringExtent(s).x + w <= width) {
				return s + ELLIPSIS;
			}
		}
		return s + ELLIPSIS;
	}

	public static void drawBorder(GC gc, int x, int y, int width, int height, Color topLeft, Color bottomRight) {
		if (width > 0 && height > 0) {
			// Lines end at x + width and y + height, so the border covers width + 1 by height + 1
			// pixels.
			final int x2 = x + width, y2 = y + height;
			Color fg = gc.getForeground();
			gc.setForeground(topLeft);
			gc.drawLine(x, y, x2, y);
			gc.drawLine(x, y, x, y2);
			gc.setForeground(bottomRight);
			gc.drawLine(x2, y, x2, y2);
			gc.drawLine(x, y2, x2, y2);
			// Restores the caller's foreground colour.
			gc.setForeground(fg);
		}
	}
}
