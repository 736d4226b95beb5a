/*
 * Shows a list of parts as tabs inside one rectangle of a shared PartForm site, with only the
 * selected part's control visible at a time. Parts live in a growable array plus a count; adding
 * and removing shift the entries and keep the selected index on the same part. Layout gives every
 * child control the client area, which excludes the title strip and the tab strip. The pane paints
 * its title and tabs onto the site and maps clicks and tooltips to tabs through cached tab bounds,
 * which any structural or property change clears. An inner listener turns control activation into
 * an activation request to the site and turns part property changes into a tab repaint.
 */
package com.rallemex.ui.part;

import com.rallemex.widget.UIUtils;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class PartPane 
{
	/**
	 * Shared zero-length array for an empty pane; removeAll resets to it, and ensureSize replaces
	 * it on the next add.
	 */
	protected static final IPart[] EMPTY_CHILDREN = new IPart[0];

	/**
	 * Lower bound that computeSize reports when every child prefers a smaller size.
	 */
	protected static final int DEFAULT_WIDTH = 64, DEFAULT_HEIGHT = 64;
	/**
	 * If the shared tab width computed in calcItemBounds falls below this, it becomes 0 and all
	 * tabs cut to that width are skipped by painting and hit-testing.
	 */
	protected static final int MIN_TAB_WIDTH = 3 ;
	/**
	 * Tab images are drawn scaled to this square size whatever their real bounds.
	 */
	protected static final int IMAGE_SIZE = 16 ;

	/**
	 * The composite this pane paints on; it also supplies colors, strip heights, the shell and
	 * activation handling.
	 */
	protected PartForm fSite ;

	/**
	 * Pane bounds in site coordinates, changed only through setBounds.
	 */
	protected int fX ;
	protected int fY ;
	protected int fWidth ;
	protected int fHeight ;
	
	/**
	 * Only the first fChildrenCount entries are valid; the slots after them are kept null.
	 */
	protected IPart[] fChildren = EMPTY_CHILDREN ;
	/**
	 * Per-tab geometry cache: x holds the tab's left edge, y holds the tab's width, and width is
	 * set to -1 once paintTabs finds the title shortened. Null means stale; calcItemBounds
	 * rebuilds it lazily.
	 */
	protected Rectangle[] fTabSizes ;
	protected int fChildrenCount ;
	/**
	 * -1 means no part is selected.
	 */
	protected int fSelectedIndex = -1 ;
	/**
	 * Focus flag; it only changes how the title strip is painted.
	 */
	protected boolean fActived ;
	protected boolean fShowTitle ;
	protected boolean fVisible ;
	/**
	 * With SWT.TOP the tabs go to the top edge and the title moves to the bottom; any other value
	 * puts tabs at the bottom and the title at the top.
	 */
	protected int fTabPosition ;
	
	/**
	 * One instance is registered on every part and its control, so stopTracePart can remove it by
	 * identity.
	 */
	protected TraceListener fTraceListener = new TraceListener(); 
	
	public PartPane(PartForm site, boolean showTitle)
	{
		fSite = site ;
		fShowTitle = showTitle ;
		fTabPosition = SWT.BOTTOM ;
	}
	
	/**
	 * If the sibling is not in the pane for AFTER or BEFORE, nothing is added. Any other direction
	 * appends.
	 */
	public void add(IPart part, IPart sibling, int direction)
	{
		fTabSizes = null ;

		// AFTER: insert after the sibling, BEFORE: insert before it
		if (direction == PartContext.AFTER ||
			direction == PartContext.BEFORE)
		{
			int index = -1 ;
			
			for (int i = 0 ; i < fChildrenCount ; i++)
			{
				if (fChildren[i] == sibling)
				{
					// Example: sibling found at index 2 gives insertion index 3 for AFTER and 2
					// for BEFORE.
					index = direction == PartContext.AFTER ?
						i + 1 : i ;
					add(part, index) ;
					break ;
				}
			}
		}
		else
		{
			add(part) ;
		}
	}

	public void add(IPart part)
	{
		add(part, fChildrenCount);
	}
		
	protected void add(IPart part, int index)
	{
		// An out-of-range index is ignored silently.
		if (index < 0 || index > fChildrenCount)
			return ;
		
		fTabSizes = null ;

		ensureSize(fChildrenCount + 1);

		if (index < fChildrenCount)
		{
			// Shifts the tail right by one; with 3 parts and index 1, entries 1..2 move to 2..3.
			System.arraycopy(fChildren, index, fChildren, index + 1, fChildrenCount - index);
		}
		
		fChildren[index] = part ; 
		// Because the test uses >=, inserting at the selected position keeps the selection on the
		// old part. A selection of -1 never changes.
		fChildrenCount ++ ;
		// the selected part moves up with the parts after it
		if (fSelectedIndex >= index)
			fSelectedIndex ++ ;
		
		Control control = part.getControl();
		// The selection does not change here, so the new part stays hidden until it is selected.
		if (UIUtils.okToUse(control))
		{
			// When moving part from one window to another,
			// There maybe some childs of the part is visible.
			// Assume that no child in the part will be visible initially. 
			//
			control.setVisible(false);
		}
		
		startTracePart(part);

		// Adding a second part makes the tab strip appear, so the client area can shrink and the
		// controls need new bounds.
		layout();
	}	

	/**
	 * Detaches listeners from every part but does not hide their controls, lay out or redraw.
	 */
	public void removeAll()
	{
		for (int i = 0 ; i < fChildrenCount ; i++)
		{
			stopTracePart(fChildren[i]);
			fChildren[i] = null ;
		}
		
		fTabSizes = null ;
		fSelectedIndex = -1 ;
		fChildrenCount = 0 ;
		fChildren = EMPTY_CHILDREN ;
	}
	
	public IPart remove(int index)
	{
		IPart part = null ;

		if (index < 0 || index >= fChildrenCount)
			return part ;

		part = fChildren[index] ;
		
		stopTracePart(part);
		
		// Number of entries after the removed one. They are shifted left and the freed last slot
		// is nulled.
		int length = fChildrenCount - index - 1 ;
		if (length > 0)
		{
			System.arraycopy(fChildren, index + 1, fChildren, index, length);
		}
		fChildren[--fChildrenCount] = null ;
		
		boolean needLayout = true ; 
		// When the selected part is removed, its control is hidden and the part now at the same
		// index is selected, or the last part if the removed one was last. Example: 3 parts,
		// selected index 2 removed, count becomes 2, index 1 is selected.
		if (fSelectedIndex == index)
		{
			Control control = part.getControl();
			if (control != null && !control.isDisposed())
			{
				control.setVisible(false);
			}
			
			int selectedIndex = fSelectedIndex ;
			// Reset before setSelection, which returns early when the index equals the current
			// one. This also keeps setSelection from hiding the part that shifted into the removed
			// slot.
			fSelectedIndex = -1 ;
			
			if (selectedIndex >= fChildrenCount)
			{
				selectedIndex = fChildrenCount - 1 ;
			}
			
			if (selectedIndex != -1)
			{
				fTabSizes = null ;
				
				setSelection(selectedIndex, true) ;
				
				needLayout = false ; // setSelection() redraws
			}
			else
			{
				// The pane is now empty. needLayout stays true, so the whole pane is still redrawn
				// below.
				layout();
			}
		}
		else if (fSelectedIndex > index)
		{
			// Parts after the removed index moved down one, so the selection follows its part.
			fSelectedIndex -- ;
		}

		if (needLayout)
		{
			fTabSizes = null ;
			redraw();
		}
		
		return part ;
	}
	
	public IPart remove(IPart part)
	{
		// Matches by identity, not equals.
		for (int i = 0 ; i < fChildrenCount ; i++)
		{
			if (fChildren[i] == part)
			{
				return remove(i);
			}
		}
		
		return null ;
	}
	
	public boolean contains(IPart part)
	{
		boolean contained = false ;
		for (int i = 0 ; i < fChildrenCount ; i++)
		{
			if (fChildren[i] == part)
			{
				contained = true ;
				break ;
			}
		}
		return contained ;
	}
	
	/**
	 * The result is the largest preferred size of all usable child controls, floored at 64x64.
	 * Title and tab heights are added whether or not those strips are shown, and an explicit hint
	 * replaces the computed value on its axis.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		int width = DEFAULT_WIDTH ;
		int height = DEFAULT_HEIGHT ;
		
		for (int i = 0 ; i < fChildrenCount; i++)
		{
			Control control = fChildren[i].getControl();
			if (UIUtils.okToUse(control))
			{
				Point point = control.computeSize(wHint, hHint, changed) ;
				if (width < point.x)
				{
					width = point.x ;
				}
				if (height < point.y)
				{
					height = point.y ;
				}
			}
		}
		
		// reserve room for the title and the tabs
		height += getTitleHeight() + getTabHeight() ;
		
		if (wHint != SWT.DEFAULT)
		{
			width = wHint ;
		}
		
		if (hHint != SWT.DEFAULT)
		{
			height = hHint ;
		}
		
		return new Point(width, height) ;
	}
	
	protected void redraw()
	{
		fSite.redraw(fX, fY, fWidth, fHeight, false);
	}

	/**
	 * For bottom tabs the redraw strip ends 2 px above the pane's bottom edge plus one extra row
	 * for the border. Without tabs the whole pane is redrawn.
	 */
	protected void redrawTabs()
	{
		if (showTab())
		{
			int y = fY ;
			int height = getTabHeight() ;

			if (fTabPosition != SWT.TOP)
			{
				y = fY + fHeight - height - 2 ;
				height += 1 ; // 1 for border width
			}
			
			fSite.redraw(fX, y, fWidth, height, false);
		}
		else
		{
			redraw();
		}
	}
	
	/**
	 * Mirrors redrawTabs: the title sits at the top unless tabs are at the top, in which case it
	 * is drawn at the bottom edge.
	 */
	protected void redrawTitle()
	{
		if (fShowTitle)
		{
			int y = fY ;
			int height = getTitleHeight() ;
			
			if (fTabPosition == SWT.TOP)
			{
				y = fY + fHeight - height - 2 ;
				height += 1 ; // 1 for border width
			}
			fSite.redraw(fX, y, fWidth, height, false);
		}
	}
	
	/**
	 * Clears the tab cache even when there are no children. Every child gets the same bounds, and
	 * visibility decides which one shows.
	 */
	public void layout()
	{
		fTabSizes = null ;
		
		if (fChildrenCount == 0)
			return ;
		
		Rectangle area = getClientArea();
		for (int i = 0; i < fChildrenCount; i++)
		{
			Control control = fChildren[i].getControl();
			if (UIUtils.okToUse(control))
			{
				control.setBounds(area);
			}
		}
	}

	public String getTitle()
	{
		String title = null ;
		if (fSelectedIndex >= 0 && fSelectedIndex < fChildrenCount)
		{
			title = fChildren[fSelectedIndex].getTitle();
		}
		
		return title ;
	}

	public Rectangle getBounds()
	{
		return new Rectangle(fX, fY, fWidth, fHeight) ;
	}
	
	public IPart getSelection()
	{
		return fSelectedIndex >= 0 && fSelectedIndex < fChildrenCount ? fChildren[fSelectedIndex] : null ;
	}
	
	/**
	 * When inFront is set, the part gets focus even if it was already selected, since setSelection
	 * is then a no-op.
	 */
	public void showPart(IPart part, boolean inFront)
	{
		if (part == null)
			return ;
		
		for (int i = 0 ; i < fChildrenCount ; i++)
		{
			if (part == fChildren[i])
			{
				setSelection(i, inFront);
				
				if (inFront)
				{
					fChildren[i].setFocus();
				}
				
				break ;
			}
		}
	}
	
	public void setShowTitle(boolean visible)
	{
		if (fShowTitle != visible)
		{
			fShowTitle = visible ;
			layout();
		}
	}
	
	/**
	 * Worked example: fY 0, fHeight 200, title 20, tabs 24, tabs at the bottom, title shown gives
	 * y = 1 + 20 = 21 and height = 200 - 2 - 20 - 24 = 154. One pixel of border is kept at the top
	 * and at the bottom. Negative sizes clamp to 0.
	 */
	public Rectangle getClientArea()
	{
		int x = fX ;
		int y = fY + 1 ;
		int width = fWidth ;
		int height = fHeight - 2 ;
		
		if (fTabPosition != SWT.TOP && fShowTitle)
		{
			y += getTitleHeight() ;
		}
		
		if (fShowTitle)
		{
			height -= getTitleHeight() ;
		}
		
		if (showTab())
		{
			if (fTabPosition == SWT.TOP)
			{
				y += getTabHeight() ;
			}
			
			height -= getTabHeight() ;
		}
		
		if (width < 0)
			width = 0 ;
		
		if (height < 0)
			height = 0 ;
		
		return new Rectangle(x, y, width, height) ;
	}
	
	/**
	 * Children are laid out again only when some bound actually changed.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		if (x != fX || y != fY ||
			width != fWidth || height != fHeight)
		{
			fX = x ;
			fY = y ;
			fWidth  = width ;
			fHeight = height ;
	
			layout() ;
		}
	}
	
	public boolean isVisible()
	{
		return fVisible ;
	}
	
	public void setVisible(boolean visible)
	{
		if (fVisible != visible)
		{
			fVisible = visible ;
			
			// The site may already be disposed; the pane's own flag is updated in any case.
			if (UIUtils.okToUse(fSite))
			{
				fSite.layout(); // update parent layout.
			}
		}
	}
	
	public boolean isFocused()
	{
		return fActived ; 
	}
	
	public void setFocused(boolean focused)
	{
		if (fActived == focused)
			return ;
		fActived = focused ;
		
		redrawTitle();
	}
		
	/**
	 * Does nothing if the index is already selected or out of range. A part whose control is null
	 * gets its control created here on the site.
	 */
	protected void setSelection(int index, boolean focused)
	{
		if (fSelectedIndex == index)
			return ;
		
		if (index >= 0 && index < fChildrenCount)
		{
			int lastSelection = fSelectedIndex ;
			fSelectedIndex = index ;
			
			Control control = fChildren[index].getControl();
			if (control == null)
			{
				Shell shell = fSite.getShell();
				
				// The wait cursor is cleared in the finally block even if creating the part
				// control throws.
				shell.setCursor(fSite.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
				
				try 
				{
					fChildren[index].createPartControl(fSite);

					control = fChildren[index].getControl();
					if (UIUtils.okToUse(control))
					{
						// The control did not exist when startTracePart ran, so its Activate
						// listener is registered now.
						traceActivation(control);
						
						if (control instanceof Composite)
						{
							((Composite)control).layout(true);
						}
					}
				} 
				finally
				{
					shell.setCursor(null);
				}
			}
			
			if (UIUtils.okToUse(control))
			{
				// The control may never have been laid out, so it is sized to the current client
				// area before it is shown.
				control.setBounds(getClientArea());
				control.setVisible(true) ;
			}

			if (lastSelection != -1)
			{
				control = fChildren[lastSelection].getControl();
				if (UIUtils.okToUse(control))
				{
					control.setVisible(false);
				}
			}
			
			// Asks the site to activate this pane with the newly selected part.
			if (focused)
			{
				onActivateChanged(new Event());
			}
			
			redraw();
		}
	}

	/**
	 * Grows to fChildrenCount + 2 rather than to size; add only ever asks for count + 1, so this
	 * is enough. Example: length 0, count 0 gives a new length of 2.
	 */
	protected void ensureSize(int size)
	{
		if (size > fChildren.length)
		{
			IPart[] children = new IPart[fChildrenCount + 2];
			
			System.arraycopy(fChildren, 0, children, 0, fChildrenCount);
			
			fChildren = children ;
		}
	}
	
	/**
	 * Returns -1 until tab bounds have been computed since the last invalidation. The strip's
	 * vertical range includes both ends, the x test is strict on both sides, and tabs of zero
	 * width never match.
	 */
	protected int getTabIndexAt(int x, int y)
	{
		if (showTab() && fTabSizes != null)
		{
			int y1 = fY + fHeight ;
			int y0 = y1 - getTabHeight() ;
			
			if (fTabPosition == SWT.TOP)
			{
				y0 = fY ;
				y1 = y0 + getTabHeight() ;
			}

			if (y < y0 || y > y1)
				return -1 ;

			for (int i = 0 ; i < fChildrenCount ; i++)
			{
				Rectangle size = fTabSizes[i];
				if (size != null && size.y != 0 &&
					x > size.x && x < size.x + size.y)
				{
					return i ;
				}
			}
		}
		return -1 ;	
	}
 
	/**
	 * Returns true only when the click changed the selection; clicking the selected tab returns
	 * false.
	 */
	protected boolean onMouseDown(Event e)
	{
		int index = getTabIndexAt(e.x, e.y);
		if (index != -1 && fSelectedIndex != index)
		{
			setSelection(index, true);
			return true ;
		}
		else
		{
			return false ; 
		}
	}
	
	/**
	 * Uses the part's own tooltip first and falls back to its title only when paintTabs marked
	 * that tab's label as shortened.
	 */
	protected String getToolTipAt(int x, int y)
	{
		int index = getTabIndexAt(x, y);
		
		if (index >= 0 && index < fChildrenCount)
		{
			String title = fChildren[index].getTitleToolTip();

			if (title == null && fTabSizes != null)
			{
				if (fTabSizes[index].width == -1)
				{
					// shortened tab title, set tooltip to tab label
					title = fChildren[index].getTitle();
				}
			}
			
			return title ;
		}		
		
		return null ;
	}
	
	protected void startTracePart(IPart part)
	{
		// add listener to active selection changes
		if (fTraceListener != null)
		{
			part.addPropertyChangeListener(fTraceListener);
		
			// The control may still be null for a part that has not been created yet;
			// traceActivation ignores it, and setSelection registers it later.
			traceActivation(part.getControl());
		}
	}
	
	protected void traceActivation(Control control)
	{
		if (control != null && !control.isDisposed())
		{
			control.addListener(SWT.Activate, fTraceListener);
		}
	}
	
	protected void stopTracePart(IPart part)
	{
		if (fTraceListener != null)
		{
			part.removePropertyChangeListener(fTraceListener);

			Control control = part.getControl();
			if (control != null && !control.isDisposed())
			{
				control.removeListener(SWT.Activate, fTraceListener);
			}
		}
	}
	
	/**
	 * The part passed to the site is null when nothing is selected.
	 */
	protected void onActivateChanged(Event e)
	{
		if (fSite != null)
		{
			IPart part = null ;
			if (fSelectedIndex >= 0 && fSelectedIndex < fChildrenCount)
				part = fChildren[fSelectedIndex] ;
				
			fSite.requestActivation(this, part);
		}
	}

	protected void onPropertyChange(PropertyChangeEvent e)
	{
		// A property change may alter a title or image, which changes the tab widths.
		fTabSizes = null ;
		
		redrawTabs();
	}	

	protected boolean showTab()
	{
		// Tabs appear only with two or more parts, unless a subclass makes alwaysShowTab return
		// true.
		return fChildrenCount > 0 && (alwaysShowTab() || fChildrenCount > 1) ;
	}

	protected boolean alwaysShowTab()
	{
		return false ;
	}
	
	protected int getTabHeight()
	{
		return fSite.tabHeight ;
	}
	
	protected int getTitleHeight()
	{
		return fSite.titleHeight ;
	}
	
	/**
	 * Nothing is painted for a zero or negative size. An empty pane draws only a border inset by
	 * one pixel. The GC colors are restored at the end.
	 */
	protected void paint(GC gc)
	{
		int x = fX ;
		int y = fY ;
		int width = fWidth ;
		int height = fHeight ;
		
		if (width <= 0 || height <= 0)
			return ;

		Color foreground = gc.getForeground();
		if (fChildrenCount > 0)
		{
			Color background = gc.getBackground();
		
			if (fShowTitle)
			{
				if (fTabPosition == SWT.TOP)
				{
					y += height - getTitleHeight() ;
				}
				
				paintTitle(gc, x, y, width, getTitleHeight(), foreground);
			}
		
			if (showTab())
			{				
				y = fTabPosition == SWT.TOP ? fY : fY + height - getTabHeight() ;
				
				paintTabs(gc, x, y, width, getTabHeight(), background, foreground);				
			}			
			
			gc.setBackground(background);
		}
		else
		{
			if (width > 2 && height > 2)
			{
				gc.setForeground(fSite.borderColor);
				gc.drawRectangle(x + 1, y + 1, width - 2, height - 2);
			}
		}
		
		gc.setForeground(foreground);
	}
	
	protected void paintTitle(GC gc, int x, int y, int width, int height, Color foreground)
	{
		if (width > 2)
		{
			if (isFocused())
			{
				gc.setBackground(fSite.titleBgColor);
				gc.fillRectangle(x, y, width, height);
			}
			else
			{
				// paint border
				
				gc.setForeground(fSite.borderColor);

				y += 1 ;
				
				int x1 = x + width - 2 ;
				int y1 = y + height - 3 ;
				
				gc.drawLine(x + 1, y, x1 , y);
				gc.drawLine(x + 1, y1 + 1, x1 , y1 + 1);
				gc.drawLine(x, y + 1, x, y1);
				gc.drawLine(x1 + 1, y + 1, x1 + 1, y1);			
			}
			
			String title = getTitle();
			if (title != null)
			{
				title = UIUtils.shortenText(gc, title, width - 6);
				
				gc.setForeground(isFocused() ? fSite.titleColor : foreground);
				
				gc.drawString(title, x + 5, y + 2);
			}
		}
	}

	protected void calcItemBounds()
	{
		if (fTabSizes != null || !showTab())
			return ;

		// A temporary GC on the site measures titles outside painting and is disposed right away.
		GC gc = new GC(fSite);
		calcItemBounds(gc);
		gc.dispose();
	}

	/**
	 * Each tab's natural width is its text width, plus 18 if it has an image, plus 6. The shared
	 * width is found by repeatedly taking tabs narrower than the candidate out of the pool and
	 * dividing what is left among the rest. Example: 100 px available, tabs 20, 60 and 70: 100/3 =
	 * 33; 20 fits, so 80/2 = 40; the next pass gives 40 again and stops, ending with widths 20, 40
	 * and 40.
	 */
	protected void calcItemBounds(GC gc)
	{
		if (fTabSizes != null || !showTab())
			return ;
		
		fTabSizes = new Rectangle[fChildrenCount];
		for (int i = 0 ; i < fChildrenCount ; i++)
		{
			Rectangle bound = new Rectangle(0, 0, 0, 0);
			fTabSizes[i] = bound ;

			String title = fChildren[i].getTitle();
			if (title != null)
			{
				bound.y = gc.stringExtent(title).x ;
			}
			
			if (fChildren[i].getImage() != null)
			{
				bound.y += IMAGE_SIZE + 2 ;
			}
			
			bound.y += 6 ;
		}
		
		int lastSize = 0 ;
		// Leaves 4 px of margin on each side. showTab guarantees a non-zero count here.
		int newSize = (fWidth - 4 - 4) / fChildrenCount ;
		
		while (newSize > lastSize)
		{
			int itemCount = fChildrenCount ;
			int itemsWidth = fWidth - 4 - 4 ;
		
			for (int i = 0 ; i < fChildrenCount ; i++)
			{
				if (fTabSizes[i].y < newSize)
				{
					itemsWidth -= fTabSizes[i].y ;
					itemCount -- ;
				}
			}

			lastSize = newSize ;
			// If every tab fits, itemCount reaches 0, newSize stays the same and the loop ends
			// with no shortening.
			if (itemCount > 0)
			{
				newSize = itemsWidth / itemCount ;
			}
		}

		int x = fX + 2 + 2 ;

		if (newSize < MIN_TAB_WIDTH )
			newSize = 0 ;
		
		for (int i = 0 ; i < fChildrenCount; i++)
		{
			fTabSizes[i].x = x ;
			// Tabs wider than the shared width are cut to it, and paintTab later shortens their
			// text.
			if (fTabSizes[i].y > newSize)
			{
				// size too large, shorten it
				fTabSizes[i].y = newSize ;
			}
			x += fTabSizes[i].y ;
		}
	}
	
	/**
	 * Fills the strip and draws a line on the edge facing the client area. Each tab is clipped to
	 * its width + 1 so its right border line at x + width stays visible. The earlier clipping is
	 * restored afterwards.
	 */
	protected void paintTabs(GC gc, int x, int y, int width, int height, Color background, Color foreground)
	{
		gc.setBackground(fSite.tabBackgroundColor);
		gc.fillRectangle(x, y, width, height);
		
		if (fTabPosition == SWT.TOP)
		{
			gc.setForeground(background);
			gc.drawLine(x, y + height - 1, x + width, y + height - 1);
		}
		else
		{
			gc.setForeground(fSite.borderDarkColor);
			gc.drawLine(x, y, x + width, y);
		}

		calcItemBounds(gc);
				
		Rectangle old = gc.getClipping();
		for (int i = 0; i < fChildrenCount; i++)
		{
			Rectangle bound = fTabSizes[i];
			if (bound == null || bound.y == 0)
				continue ;
				
			gc.setClipping(bound.x, y, bound.y + 1, height);

			if (paintTab(gc, bound.x, y, bound.y, height, i, background, foreground))
			{
				// Flags the tab for the tooltip fallback; the flag lasts until the cache is
				// rebuilt.
				bound.width = -1 ;
			}
		}
		gc.setClipping(old);
	}

	/**
	 * Returns false only when a title was drawn without being shortened; otherwise it returns
	 * true.
	 */
	protected boolean paintTab(GC gc, int x, int y, int width, int height, int index, Color background, Color foreground)
	{
		boolean showDetail = true ;
		int tabHeight = height - 2 ; 

		if (fTabPosition == SWT.TOP)
		{
			y += 1 ;
		}
		
		// The selected tab is filled with the pane background and drawn raised: dark right edge,
		// light left edge, with a dark bottom line for bottom tabs or a light top line for top
		// tabs.
		if (index == fSelectedIndex)
		{
			int x2 = x ;
			
			gc.setBackground(background);
			gc.fillRectangle(x2, y, width, tabHeight);

			gc.setForeground(fSite.borderDarkColor);
			int x1 = x2 ;
			int y2 = y + tabHeight ;
			int x3 = x1 + width ;
			
			if (fTabPosition != SWT.TOP)
			{
				gc.drawLine(x1, y2, x3, y2);
			}
			gc.drawLine(x3, y, x3, y2);
			gc.setForeground(fSite.borderLightColor);
			gc.drawLine(x1, y, x1, y2);
			
			if (fTabPosition == SWT.TOP)
			{
				gc.drawLine(x1, y, x3, y);
			}
		}
		else
		{
			// An unselected tab gets only a short dark separator on its right edge.
			gc.setForeground(fSite.borderDarkColor);
			gc.drawLine(x + width, y + 3, x + width, y + tabHeight - 2);
		}

		x += 2 ;
		y += 2 ; // makes some space for selection

		String title = fChildren[index].getTitle();
		
		Image image = fChildren[index].getImage();
		int imageWidth = image != null ? IMAGE_SIZE : 2 ;
		
		if (width > imageWidth)
		{
			if (image != null)
			{
				Rectangle rect = image.getBounds();
				gc.drawImage(image, 0, 0, rect.width, rect.height, x, y + 1, IMAGE_SIZE, IMAGE_SIZE);

				x += IMAGE_SIZE ;
			}

			x += 2 ; // some space between images and text
			
			if (title != null)
			{
				int offset = 4 ; // 2 for left, 2 for right
				if (image != null)
					offset += 2 ; // 1 for left, 1 for right
				
				String displayTitle = UIUtils.shortenText(gc, title, width - imageWidth - offset);
				// Compares by reference, so any other String instance returned by shortenText
				// counts as shortened.
				showDetail = displayTitle != title ;
				
				gc.setForeground(index == fSelectedIndex ? foreground : fSite.borderDarkColor);
				gc.drawString(displayTitle, x, y + 2, true);
			}			
		}

		return showDetail ;
	}
	
	/**
	 * Receives SWT Activate events from part controls and property changes from the parts
	 * themselves.
	 */
	private final class TraceListener implements Listener, IPropertyChangeListener 
	{
		public void handleEvent(Event e)
		{
			switch (e.type) 
			{
				case SWT.Activate:
					
					onActivateChanged(e);
					break;
				
				// Other event types are ignored.
				default:
					;
			}
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			onPropertyChange(e);
		}
	}
}
