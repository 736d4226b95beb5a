package com.rallemex.ui.part;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

/**
 * A part form is a collection of Parts arranged in panes
 */
public class PartForm extends Composite
{
	/**
	 * Shared empty result, so callers can loop over panes without null checks.
	 */
	private static final PartPane[] EMPTY_PANE = new PartPane[0];
	
	// Part form's components colors
	Color titleColor;
	Color titleBgColor;
	Color borderColor;
	Color borderDarkColor;
	Color borderLightColor;
	Color tabBackgroundColor;
	
	// Component heights
	int titleHeight;
	int tabHeight;
	
	// Cached state
	PartPane fMaxPane = null;
	PartPane[] fPanes = null; // cached panes
	
	// Part form structure
	private PartContext fPartContext;
	
	// Active pane and part
	private PartPane fActivePane;
	private IPart fActivePart;
	
	// Whether panes show their titles
	boolean showTitle;
	
	// Whether mouse double-clicks are handled
	private boolean handleMouseDoubleClick = true;
	
	// Listeners to active part changes
	private ListenerList fPartListeners = new ListenerList(ListenerList.IDENTITY);
	
	public PartForm(Composite parent)
	{
		// NO_FOCUS keeps the form itself from taking focus; focus goes to the parts.
		super(parent, SWT.NO_FOCUS);
		
		Display display = getDisplay();
		// System colors belong to the Display, so onDispose leaves them alone.
		titleColor = display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND);
		titleBgColor = display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
		borderColor = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		borderDarkColor = display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
		borderLightColor = display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
		tabBackgroundColor = display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		
		// Heights are computed before the layout exists. Passing false avoids firing a redraw or
		// Resize while the form is still being built.
		resetHeight(false);
		setLayout(new PartLayout(this));
		installListeners();
	}
	
	/**
	 * Adds a part at the given position.
	 */
	public PartPane addPart(IPart part, int position)
	{
		return addPart(part, null, position, -1);
	}
	
	/**
	 * Adds a part at the given position with the given weight.
	 */
	public PartPane addPart(IPart part, int position, int weight)
	{
		return addPart(part, null, position, weight);
	}
	
	/**
	 * Adds a part at the given position relative to another part.
	 */
	public PartPane addPart(IPart part, IPart relative, int position)
	{
		return addPart(part, relative, position, -1);
	}
	
	/**
	 * Adds a part at the given position relative to another part,
	 * with the given weight.
	 */
	public PartPane addPart(IPart part, IPart relative, int position, int weight)
	{
		// Any add may create a new pane, so the cached pane array is dropped here and rebuilt
		// lazily by the next reader.
		fPanes = null; 
		if (fPartContext == null)
			fPartContext = new PartContext(this);
		return fPartContext.add(part, relative, position, weight);
	}
	
	/**
	 * @return the pane the given part is contained within
	 */
	public PartPane findPartPane(IPart part)
	{
		return fPartContext != null ? fPartContext.getContainer(part) : null;
	}
	
	/**
	 * Removes all parts from part form
	 */
	public void removeAll()
	{
		// Nothing to remove
		if (fPartContext == null)
			return;
		
		// Remove existing panes
		PartPane[] panes = getPanes(); 
		for (int i = 0; i < panes.length; i++)
			panes[i].removeAll();
		
		// For safety remove sashes
		// These should be removed since the panes and parts were removed
		Control[] children = getChildren();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				Control child = children[i];
				// Leftover sashes are disposed so none stay behind once the context is discarded.
				if (child instanceof Sash && !child.isDisposed())
					child.dispose();
			}
		}
		
		// Cleanup internal structures
		fPanes = null;
		fMaxPane = null;
		fActivePane = null;
		fActivePart = null;
		fPartContext = null;
	}
	
	/**
	 * Removes a part.
	 */
	public IPart removePart(IPart part)
	{
		// A null part or an empty form returns null and changes nothing.
		if (part == null || fPartContext == null)
			return null;

		// Remove active part
		if (part == fActivePart)
			fActivePart = null;
		
		// Remove part from pane
		PartPane container = findPartPane(part);
		if (container != null)
			return container.remove(part);
		else
			return null;
	}
	
	/**
	 * Shows a part but only after it has been added to
	 * the part form.
	 */
	public void showPart(IPart part)
	{
		showPart(part, true);
	}
	
	/**
	 * Shows a part but only after it has been added to
	 * the part form.
	 */
	public void showPart(IPart part, boolean setFocus)
	{
		if (part == null)
			return;
		
		// Reusing the same part
		if (part == fActivePart)
		{
			if (setFocus)
				fActivePart.setFocus();
		}
		else if (fPartContext != null)
		{
			PartPane container = findPartPane(part);
			if (container != null)
			{
				container.showPart(part,setFocus);
				container.setVisible(true);
				
				// Restore maximized pane if the part is in another pane
				if (fMaxPane != null && fMaxPane != container)
				{
					// Showing a part outside the maximized pane brings back the normal layout so
					// that part is visible.
					fMaxPane = null;
					layout(true);
					redraw();
				}
			}
		}
	}
	
	/**
	 * Maximizes a part or restores the part if null.
	 */
	public void setMaximizedPart(IPart part)
	{
		if (part == null)
		{
			if (fMaxPane != null)
			{
				fMaxPane = null;
				layout(true);
				redraw();
			}
		}
		else
		{
			PartPane pane = findPartPane(part);
			// A part with no pane gives null here, which restores any maximized pane just as
			// passing null does.
			if (pane != fMaxPane)
			{
				fMaxPane = pane;
				layout(true);
				redraw();
			}
		}
	}
	
	/**
	 * @return whether part form shows the titles of its panes
	 */
	public boolean isShowTitle()
	{
		return showTitle;
	}
	
	/**
	 * Sets whether part form shows the titles of its panes
	 */
	public void setShowTitle(boolean value)
	{
		if (showTitle == value)
			return;
		
		showTitle = value;
		
		// Hide show title on existing panes
		PartPane [] panes = getPanes();
		// With no panes only the flag is stored and applies to panes added later.
		if (panes.length > 0)
		{
			// Prevent flashing
			setRedraw(false);
			for (int i = 0; i < panes.length; i++)
				panes[i].setShowTitle(value);
			setRedraw(true);
		}
	}
	
	/**
	 * Indicates that the pane has received focus and become active
	 */
	public void requestActivation(PartPane pane, IPart part)
	{
		// Sync active pane
		if (fActivePane != pane)
		{
			// De-activate selected tab
			if (fPanes == null)
				fPanes = getPanes();
			// Only the first focused pane is cleared, which relies on at most one pane being
			// focused at a time.
			for (int i = 0; i < fPanes.length; i++)
			{
				if (fPanes[i].isFocused())
				{
					fPanes[i].setFocused(false);
					break;
				}
			}
			
			// Insure only one pane has focus
			fActivePane = pane;
			if (fActivePane != null)
				fActivePane.setFocused(true);
		}
		else
		{
		    // Pane is already active - check if sync'ed
			if (fActivePane != null && !fActivePane.isFocused())
				fActivePane.setFocused(true);
		}

		// Sync active part
		if (fActivePart != part)
		{
			// Change active part
			fActivePart = part;
			// Listeners are told before focus moves, and only when the part actually changes. A
			// null part is also reported.
			firePartActivated(fActivePart);
			if (fActivePart != null)
				fActivePart.setFocus();
		}
	}
	
	/**
	 * @return the pane at mouse
	 */
	public PartPane findPartPane(int x, int y)
	{
		if (fPartContext == null)
			return null;
		
		// Get top most pane
		if (fMaxPane == null)
		{
			if (fPanes == null)
				fPanes = getPanes();
			for (int i = 0; i < fPanes.length; i++)
			{
				// When nothing is maximized the first pane containing the point wins. When a pane
				// is maximized only that pane is tested.
				if (fPanes[i].getBounds().contains(x, y))
					return fPanes[i];
			}
		}
		else if (fMaxPane.getBounds().contains(x, y))
			return fMaxPane;
		
		return null;
	}
	
	//
	// Override methods
	//
	
	public void setFont(Font font)
	{
		super.setFont(font);
		resetHeight(true);
	}
	
	//
	// Getters
	//
	
	/**
	 * @return the active pane
	 */
	public PartPane getActivePane()
	{
		return fActivePane;
	}
	
	/**
	 * @return the active part
	 */
	public IPart getActivePart()
	{
		return fActivePart;
	}
	
	//
	// Part listeners
	//
	
	/**
	 * Adds an listener
	 */
	public void addPartListener(IPartListener listener)
	{
		fPartListeners.add(listener);
	}

	/**
	 * Removes an listener
	 */
	public void removePartListener(IPartListener listener)
	{
		fPartListeners.remove(listener);
	}
	
	/**
	 * Fires event to listeners
	 */
	protected void firePartActivated(IPart part)
	{
		// Notify listeners
		if (!fPartListeners.isEmpty())
		{
			// The listener array is a snapshot, so a listener may add or remove listeners while
			// being notified.
			Object [] result = fPartListeners.getListeners();
			for (int i = 0; i < result.length ; i ++)
			{
				IPartListener l = (IPartListener) result[i];
				l.partActivated(part);
			}
		}
	}
	
	//
	// Internal methods
	//
	
	private void resetHeight(boolean fontChanged)
	{
		// save old tabHeight
		int oldTabHeight = tabHeight;
		
		// Get default text height
		GC gc = new GC(this);
		// Measuring "gM" gives a line height covering ascent and descent. For a 13 pixel text
		// height the title is 17 and the tab is max(17, 18) + 4 = 22. For 20 pixels they are 24
		// and 28.
		Point textSize = gc.stringExtent("gM"); //$NON-NLS-1$
		gc.dispose();
		
		// Compute title height
		titleHeight = textSize.y + 4;
		
		// Compute tab height
		tabHeight = Math.max(titleHeight, 18) + 4;
		
		// Notify status has changed
		if (fontChanged)
		{
			// With an unchanged tab height a repaint is enough. Otherwise a Resize is sent so the
			// layout is recomputed with the new heights.
			if (tabHeight == oldTabHeight)
				redraw();
			else
				notifyListeners(SWT.Resize, new Event());
		}
	}
	
	private PartPane[] getPanes()
	{
		PartPane[] result = EMPTY_PANE;
		if (fPartContext != null)
		{
			List panes = new ArrayList(6);
			fPartContext.getPanes(panes);
			if (panes.size() > 0)
			{
				result = new PartPane[panes.size()];
				panes.toArray(result);
			}
		}
		return result;
	}
	
	private void installListeners()
	{
		Listener listener = new Listener()
		{
			public void handleEvent(Event event)
			{
				switch (event.type)
				{
					case SWT.MouseDown:
						onMouseDown(event);
						break;
					case SWT.MouseDoubleClick:
						onMouseDoubleClick(event);
						break;
					case SWT.MouseMove:
						onMouseMove(event);
						break;
					case SWT.Deactivate:
						onDeactivate(event);
						break;
					case SWT.Paint:
						onPaint(event);
						break;
					case SWT.Dispose:
						// the shell outlives the form, so its Deactivate listener goes with the form
						getShell().removeListener(SWT.Deactivate, this);
						onDispose();
						break;
				}
			}
		};
		addListener(SWT.MouseMove, listener);
		addListener(SWT.Paint, listener);
		addListener(SWT.MouseDown, listener);
		addListener(SWT.MouseDoubleClick, listener);
		// Deactivate is heard on the shell, so the active pane drops its focused look whenever the
		// whole window loses activation.
		getShell().addListener(SWT.Deactivate, listener);
		addListener(SWT.Dispose, listener);
	}
	
	/**
	 * Only references are cleared here; the panes and parts are not disposed by this method.
	 */
	private void onDispose()
	{
		fMaxPane = null;
		fPanes = null;
		fPartContext = null;
		fActivePane = null;
		fActivePart = null;
		if (fPartListeners != null)
			fPartListeners.clear();
	}
	
	private void onPaint(Event event)
	{
		GC gc = event.gc;
		if (fPartContext != null)
		{
			PartPane pane;
			
			// Get panes
			if (fPanes == null)
				fPanes = getPanes();
			
			// Paint the panes that intersect clip region
			Rectangle oldClip = gc.getClipping();
			for (int i = 0; i < fPanes.length; i++)
			{
				pane = fPanes[i];
				Rectangle bounds = pane.getBounds();
				if (bounds.width <= 0 || bounds.height <= 0)
					continue;
				// Zero-sized panes, such as those collapsed while another pane is maximized, are
				// skipped. Only panes overlapping the clip region are repainted.
				if (oldClip.intersects(bounds))
					pane.paint(gc);
			}
		}
		else
		{
			// Part form has no parts - draw default background
			Rectangle clientArea = getClientArea();
			gc.fillRectangle(clientArea);
		}
	}

	private void onDeactivate(Event event)
	{
		if (fActivePane != null)
			fActivePane.setFocused(false);
	}
	
	private void onMouseMove(Event event)
	{
		String oldTip = getToolTipText();
		String newTip = null;
		
		// Try to find pane at mouse
		PartPane pane = findPartPane(event.x, event.y);
		
		// Set tooltip
		if (pane != null)
			newTip = pane.getToolTipAt(event.x, event.y);
		// The check is by reference, so the tooltip is reset only when a different string object
		// comes back.
		if (newTip != oldTip)
			setToolTipText(newTip);
	}
	
	private void onMouseDown(Event event)
	{
		// Try to find pane at mouse
		PartPane pane = findPartPane(event.x, event.y);
		if (pane != null)
		{
			boolean focused = pane.isFocused();
			// A false result means the pane did not consume the click. Focus then moves to its
			// selected part only if the pane was not already focused.
			if (!pane.onMouseDown(event))
			{
				// Set focus to part
				if (!focused)
				{
					IPart part = pane.getSelection();
					if (part != null)
						part.setFocus();
				}
			}
		}
	}

	/**
	 * @return the handleMouseDoubleClick
	 */
	public boolean isHandleMouseDoubleClick()
	{
		return handleMouseDoubleClick;
	}

	/**
	 * @param handleMouseDoubleClick
	 *            the handleMouseDoubleClick to set
	 */
	public void setHandleMouseDoubleClick(boolean handleMouseDoubleClick)
	{
		this.handleMouseDoubleClick = handleMouseDoubleClick;
	}
	 
	private void onMouseDoubleClick(Event event)
	{
		if(!handleMouseDoubleClick)
		{
			return;
		}
		if (fMaxPane != null)
			setMaximizedPart(null);
		else
		{
			// Relayout when double-clicked over a pane
			PartPane pane = findPartPane(event.x, event.y);
			// fMaxPane is always null on this path, so any double-click over a pane only forces a
			// relayout and never maximizes.
			if (pane != fMaxPane)
			{
				layout(true);
				redraw();
			}
		}
	}
	
    /**
     * A layout that delegates size and bounds to the part context.
     */
    private static final class PartLayout extends Layout
    {
        private final PartForm partForm;

        private PartLayout(PartForm form)
        {
            this.partForm = form;
        }

        protected Point computeSize (Composite composite, int wHint, int hHint, boolean flushCache)
        {
            if (partForm.fPartContext != null)
                return partForm.fPartContext.computeSize(wHint, hHint, flushCache);
            else    // no parts: an empty size, as Composite.computeSize cannot take null
                return new Point(wHint == SWT.DEFAULT ? 0 : wHint, hHint == SWT.DEFAULT ? 0 : hHint);
        }

        protected void layout(Composite composite, boolean flushCache)
        {
        	if (partForm.fPartContext != null)
        	{
        		Rectangle clientArea = composite.getClientArea();
                if (partForm.fMaxPane != null)
                {
                    // The context is sized to nothing first, hiding every other pane. The
                    // maximized pane is sized last, so its full client-area bounds are the ones
                    // that stay.
                    partForm.fPartContext.setBounds(0, 0, 0, 0);
                    partForm.fMaxPane.setBounds(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
                }
                else
                    partForm.fPartContext.setBounds(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
        	}
        }
    }
}
