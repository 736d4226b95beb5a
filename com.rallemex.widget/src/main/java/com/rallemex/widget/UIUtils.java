/*
 * Static helpers for custom SWT widgets: colour lightening, in-place rectangle changes, mouse and
 * modifier-key tests, text shortening, border drawing and popup placement. getColor builds one
 * shared colour map on its first call and registers a display-dispose task that drops the map, so
 * a later call builds it again. popup makes a shell, fills it with the popup's control, packs it,
 * then hands it to show for placement. paintBordersFor draws with the border colour from getColor.
 */
package com.rallemex.widget;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.CPopupShell;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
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

	/** The COLOR_* colours, made on first use from the system's list selection and border colours. */
	private static Map gColors;

	/**
	 * Moves the component toward 255 by the given fraction, truncating; component 100 at 0.6 gives
	 * 155 * 0.6 + 100 = 193.
	 */
	static int getLightColor(int component, double percent) {
		return (int) ((255 - component) * percent + component);
	}

	/**
	 * Scales the component toward 0; component 200 at 0.5 gives 100.
	 */
	static int getDarkColor(int component, double percent) {
		return (int) (component * percent);
	}

	public static RGB getLighterColor(Color color, double percent) {
		return getLighterColor(color.getRGB(), percent);
	}
	
	public static RGB getLighterColor(RGB rgb, double percent) {
		int r = getLightColor(rgb.red, percent);
		int g = getLightColor(rgb.green, percent);
		int b = getLightColor(rgb.blue, percent);
		// A fraction above 1 pushes the results past 255, so each channel is capped there.
		r = (r >= 255) ? 255 : r;
		g = (g >= 255) ? 255 : g;
		b = (b >= 255) ? 255 : b;
		return new RGB(r, g, b);
	}

	/**
	 * Negated indents make shrink grow the rectangle on every side; (10,10,20,20) expanded by 2,3
	 * becomes (8,7,24,26).
	 */
	public static void expand(Rectangle rect, int indentx, int indenty) {
		shrink(rect, -indentx, -indenty);
	}

	/**
	 * Moves the origin inward and takes twice the indent off each size; a null rectangle is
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
	 * The result is written into rect2, which is returned; rect1 is not changed. (0,0,10,10) with
	 * (5,5,10,10) gives x 0, y 0, right edge 15, so width and height 15.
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
		// True if any button bit is set in the state mask.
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

	/**
	 * Widths under 5 give an empty string and text that fits is returned as is. Otherwise one
	 * character at a time is dropped from the end until the rest plus "..." fits; if nothing fits,
	 * the first character plus "..." is returned. Each step measures the text again.
	 */
	public static String shortenText(GC gc, String text, int width) {
		if (width < 5) {
			return "";
		}
		if (gc.stringExtent(text).x <= width) {
			return text;
		}
		int w = gc.stringExtent(ELLIPSIS).x;
		for (int i = text.length() - 1; i > 0; i--) {
			text = text.substring(0, i);
			if (gc.stringExtent(text).x + w <= width) {
				return text + ELLIPSIS;
			}
		}
		return text + ELLIPSIS;
	}

	public static void drawBorder(GC gc, int x, int y, int width, int height, Color topLeft, Color bottomRight) {
		if (width > 0 && height > 0) {
			// The lines end at x + width and y + height, so the border spans width + 1 pixels. The
			// top and left edges use topLeft, the right and bottom edges use bottomRight, and the
			// GC foreground is restored afterwards.
			final int x2 = x + width, y2 = y + height;
			Color fg = gc.getForeground();
			gc.setForeground(topLeft);
			gc.drawLine(x, y, x2, y);
			gc.drawLine(x, y, x, y2);
			gc.setForeground(bottomRight);
			gc.drawLine(x2, y, x2, y2);
			gc.drawLine(x, y2, x2, y2);
			gc.setForeground(fg);
		}
	}

	/**
	 * Places the sized popup below the anchor (display coordinates), or above it when the monitor
	 * has no room below, and shows it. With SWT.RIGHT the right edges line up, otherwise the left.
	 */
	public static void show(Shell popup, Rectangle anchor, int align) {
		Rectangle size = popup.getBounds();
		Rectangle screen = popup.getDisplay().getClientArea();
		if (popup.getParent() != null) {
			screen = ((Shell) popup.getParent()).getMonitor().getClientArea();
		}
		int x = (align & SWT.RIGHT) != 0 ? anchor.x + anchor.width - size.width : anchor.x;
		int y = anchor.y + anchor.height;
		// Flips above only when below overflows and above fits. With screen height 1000, anchor y
		// 900 and height 20, and popup height 200, y is 920 and 1120 overflows; 900 - 200 = 700
		// fits, so y becomes 700.
		if (y + size.height > screen.y + screen.height && anchor.y - size.height >= screen.y) {
			y = anchor.y - size.height;
		}
		// The clamp to screen.x is applied last, so a popup wider than the screen lines up with
		// its left edge.
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
		popup.setLocation(x, y);
		popup.setVisible(true);
	}

	/**
	 * Opens the popup's control in a new popup shell at the popup's bounds. The shell goes away when
	 * it loses the focus, on Escape or a click outside, or when the control is disposed.
	 */
	public static void popup(IPopup popup, int align) {
		final Shell shell = new CPopupShell(popup.getShell(), SWT.NO_TRIM | SWT.ON_TOP, false);
		shell.setLayout(new FillLayout());
		Control control = popup.createControl(shell, SWT.NONE);
		// Disposing the control takes the shell with it; the check skips the shell when it is
		// already disposed.
		control.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				if (!shell.isDisposed()) {
					shell.dispose();
				}
			}
		});
		// show reads the shell's bounds for its size, so the shell must be packed first.
		shell.pack();
		show(shell, popup.getBounds(true), align);
		control.setFocus();
	}

	/**
	 * Draws a flat one-pixel border in COLOR_BORDER inside each child of the composite.
	 */
	public static void paintBordersFor(Composite parent) {
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				// Width and height less one keep the rectangle inside the client area. Only
				// Scrollable children have getClientArea, so only they get the shared listener,
				// and children added later get no border.
				Rectangle r = ((Scrollable) event.widget).getClientArea();
				event.gc.setForeground(getColor(COLOR_BORDER));
				event.gc.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
			}
		};
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Scrollable) {
				children[i].addListener(SWT.Paint, listener);
			}
		}
	}

	/**
	 * One of the COLOR_* colours, never null for those keys; null for any other key.
	 */
	public static Color getColor(String key) {
		if (gColors == null) {
			Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
			RGB selection = display.getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
			gColors = new HashMap();
			gColors.put(COLOR_BORDER, new Color(display, display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW).getRGB()));
			// A higher fraction is closer to white, so mouse-over (0.85) is the lightest, then
			// selection (0.6), then selection hover (0.45).
			gColors.put(COLOR_SELECTION, new Color(display, getLighterColor(selection, 0.6)));
			gColors.put(COLOR_SELECTION_HOVER, new Color(display, getLighterColor(selection, 0.45)));
			gColors.put(COLOR_MOUSE_OVER, new Color(display, getLighterColor(selection, 0.85)));
			// Dropping the map when the display is disposed makes the next call build colours
			// again for the current display.
			disposeAfterShutdown(new Runnable() {
				public void run() {
					gColors = null;
				}
			});
		}
		return (Color) gColors.get(key);
	}

	/**
	 * Runs the task when the display is disposed.
	 */
	public static void disposeAfterShutdown(Runnable task) {
		(Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault()).disposeExec(task);
	}
}
