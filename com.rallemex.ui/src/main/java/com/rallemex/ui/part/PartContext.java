/*
 * Arranges part panes in a binary tree of contexts, where each context is either a leaf holding
 * one PartPane or a split with a primary and a secondary child separated by a Sash. add grows the
 * tree by putting each new side part into a secondary child on the requested side, while earlier
 * panes stay in the primary. setBounds stores a rectangle and calls layout, which cuts the
 * secondary's strip off that side and gives the rest to the primary, recursively. Dragging a sash
 * changes fWeight, which is a pixel size when the primary chain ends in an EditorPane and
 * otherwise a share out of 1024.
 */
package com.rallemex.ui.part;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

public class PartContext {
	
	/*
	 * Partition the client area to show two parts side
	 * by side.
	 *
	 * Vertical Orientations
	 */
	public final static int CENTER=0x00;
	public final static int TOP   =0x01;
	public final static int BOTTOM=0x02;

	/*
	 * Partition the client area to show two parts side
	 * by side.
	 *
	 * Horizontal Orientations
	 */
	public final static int LEFT  =0x03;
	public final static int RIGHT =0x04;
	
	/**
	 * BEFORE and AFTER only matter in the ref-based add, which hands them to the pane that holds
	 * ref.
	 */
	public final static int AFTER	=0x05;	// relative position
	public final static int BEFORE	=0x06;	// relative position
	
	/**
	 * Placed like CENTER, but an empty leaf then gets an EditorPane instead of a plain PartPane.
	 */
	public final static int DOCUMENT=0x07;
	
	/**
	 * SASH_WIDTH is the sash thickness in pixels, and DRAG_MINIMUM is both the smallest strip a
	 * side gets and the margin a drag must keep from the edges.
	 */
	static int SASH_WIDTH = 3;
	static int DRAG_MINIMUM = 20;

	private PartForm fSite;
	private PartContext fPrimary;
	private PartContext fSecondary;
	/**
	 * Side of the split on which the secondary child lies; set when this context splits.
	 */
	private int fPosition;
	/**
	 * -1 until the first side layout, which sets it to a pixel size (editor) or a fraction of
	 * 1024.
	 */
	private int fWeight = -1;
	private Sash fSash;

	// container bounds
	private int fX;
	private int fY;
	private int fWidth;
	private int fHeight;
	
	protected PartPane fPartPane;
	protected Listener fSashListener = new Listener() {
		public void handleEvent(Event e) {
			onDragSash(e);
		}
	};

	public PartContext(PartForm parent) {
		fSite = parent;
	}
	
	
	public PartPane add(IPart part, int position, int relationship) {
		PartPane result = null;

		// Center parts walk down the primary chain to a leaf and join its pane.
		if (position == DOCUMENT || position == CENTER) {
			if (fPrimary == null) {
				if (fPartPane == null) {
					if(position== DOCUMENT) fPartPane = new EditorPane(fSite);
					else fPartPane = new PartPane(fSite, fSite.showTitle);
				}
				fPartPane.add(part);
				return fPartPane;
			}
			return fPrimary.add(part, position, relationship);
		}

		int sashStyle = SWT.HORIZONTAL;

		if (position == LEFT || position == RIGHT)
			sashStyle = SWT.VERTICAL;

		// Splitting a leaf: the existing pane moves into the new primary, and the new part becomes
		// the only pane of the secondary, because it is added there at CENTER.
		if (fPartPane != null) {
			// split this context: the existing pane moves to the primary child
			fSecondary = new PartContext(fSite);
			fPrimary = new PartContext(fSite);

			fPosition = position;
			PartPane ref = fPartPane;
			result = fSecondary.add(part, CENTER, relationship);
			fPartPane = null;
			fPrimary.fPartPane = ref;
			fSash = new Sash(fSite, sashStyle);
			fSash.addListener(SWT.Selection, fSashListener);
			
		} else if (fPrimary == null) {
			fPosition = position;
			fSecondary = new PartContext(fSite);
			fPrimary = new PartContext(fSite);
			result = fSecondary.add(part, CENTER, relationship);
			fSash = new Sash(fSite, sashStyle);
			fSash.addListener(SWT.Selection, fSashListener);
			
		} else
			result = fPrimary.add(part, position, relationship);

		return result;

	}
	
	public PartPane add(IPart part, IPart ref, int position, int relationship) {
		PartPane result = null;

		// By precedence, every position other than BEFORE or AFTER, and any add with a null ref,
		// takes this branch.
		if (position == DOCUMENT || position == CENTER || (position != BEFORE && position != AFTER || 
				ref == null)) {
			// relationship does not apply
	
			if (ref==null || fPrimary == null) {
				
				result = add(part, position, relationship);

			} else {
				// If neither child holds ref, result stays null.
				if(fPartPane!=null){
					result = add(part, position, relationship);
				}else if(fSecondary!=null&&fSecondary.contains(ref)){
					result=fSecondary.add(part, ref, position, relationship);
				}else if(fPrimary.contains(ref)) {
					result=fPrimary.add(part, ref, position, relationship);
				}
			}
		} else {
			// relationship applies
			PartPane container = getContainer(ref);
			if(container!=null){
				container.add(part, ref, position);
				result = container;
			}else result = add(part, position, relationship);
			
		}

		return result;

	}
	
	public boolean contains(IPart part) {
		boolean result=false;
		
		if(fPartPane!=null)
			result=fPartPane.contains(part);
		else {
			if(fSecondary!=null)
				result=fSecondary.contains(part);
			if(!result&&fPrimary!=null)
				result=fPrimary.contains(part);
		}
		return result;
	}
	
	/**
	 * Follows only the primary chain, so a split counts as an editor when its innermost primary
	 * leaf is an EditorPane.
	 */
	public boolean isEditorPane() {
		boolean result = false;
		
		if(fPartPane!=null)
			result = fPartPane instanceof EditorPane;
		else if(fPrimary!=null)
			result = fPrimary.isEditorPane();
		return result;
	}
	
	public PartPane getContainer(IPart part) {
		PartPane result=null;
		
		if(fPartPane!=null)
			result = (fPartPane.contains(part)) ? fPartPane : null;
		else {
			if(fSecondary!=null)
				result=fSecondary.getContainer(part);
			if(result==null&&fPrimary!=null)
				result=fPrimary.getContainer(part);
		}
		return result;
	}
	
	/**
	 * A context with no pane and no children reports false.
	 */
	public boolean isVisible() {
		boolean result = true;
		
		if(fPartPane!=null)
			result=fPartPane.isVisible();
		else {
			
			result=(fPrimary!=null) ?
				fPrimary.isVisible() : false;
			
			if(!result&&fSecondary!=null)
				result=fSecondary.isVisible();
		}
		return result;
	}
	
	public void setBounds(int x, int y, int width, int height) {
		
		fX = x;
		fY = y;
		fWidth = width;
		fHeight = height;
		layout();

	}
	
	/**
	 * Collects leaves primary first, whereas contains and getContainer search the secondary first.
	 */
	void getPanes(List panes) {
		
		if(fPartPane!=null)
			panes.add(fPartPane);
		else {
			if(fPrimary!=null)
				fPrimary.getPanes(panes);
			if(fSecondary!=null)
				fSecondary.getPanes(panes);
		}
	}
	
	void layout() {

		if (fPartPane != null) {

			// The form's maximized pane keeps its own bounds.
			if (fPartPane != fSite.fMaxPane)
				fPartPane.setBounds(fX, fY, fWidth, fHeight);

		} else if (fPrimary != null){
			
			// A zero-sized area collapses every child and the sash.
			if (fWidth == 0 || fHeight == 0) {
				if (fSecondary != null)
					fSecondary.setBounds(0, 0, 0, 0);
				if (fPrimary != null)
					fPrimary.setBounds(0, 0, 0, 0);
				if (fSash != null)
					fSash.setBounds(0, 0, 0, 0);
				return;
			}

			Rectangle bounds = new Rectangle(fX, fY, fWidth, fHeight);
			// primary visible
			if (fPrimary.isVisible()) {

				if (fSecondary != null){

					if (fSecondary.isVisible())
						layout(fSecondary, bounds, fPosition);
					else {
						fSecondary.setBounds(0, 0, 0, 0);
						if (fSash != null)
							fSash.setBounds(0, 0, 0, 0);
					}

				}

				layout(fPrimary, bounds, CENTER);

				// primary hidden
			} else {

				fPrimary.setBounds(0, 0, 0, 0);
				if (fSecondary != null) {
					if (fSecondary.isVisible())
						layout(fSecondary, bounds, CENTER);
					else
						fSecondary.setBounds(0, 0, 0, 0);

				}
				if (fSash != null)
					fSash.setBounds(0, 0, 0, 0);
			}
		}

	}

	protected Point computeSize(int wHint, int hHint, boolean flushCache) {

		int width = 0, height = 0;

		if (fPartPane != null) {

			Point pt = fPartPane.computeSize(wHint, hHint, flushCache);
			width = pt.x;
			height = pt.y;

		} else {

			// Along the split the secondary counts at least DRAG_MINIMUM plus the sash; for
			// example, LEFT with a secondary width of 10 gives 20+3=23, and a primary width of 100
			// makes the total 123.
			if (fSecondary != null) {
				Point pt;

				if (fPosition == TOP || fPosition == BOTTOM) {
					pt = fSecondary.computeSize(wHint, SWT.DEFAULT, flushCache);
					width = pt.x;
					height += 	Math.max(pt.y, DRAG_MINIMUM) + SASH_WIDTH;

				} else {
					pt = fSecondary.computeSize(SWT.DEFAULT, hHint, flushCache);
					width += Math.max(pt.x, DRAG_MINIMUM) + SASH_WIDTH;
					height = pt.y;
				}
			}

			// The primary lies beside the secondary: its extent adds up along the split, and the
			// larger of the two counts across it.
			if (fPrimary != null) {
				Point pt = fPrimary.computeSize(wHint, hHint, flushCache);
				if (fPosition == TOP || fPosition == BOTTOM) {
					width = Math.max(width, pt.x);
					height += pt.y;
				} else {
					width += pt.x;
					height = Math.max(height, pt.y);
				}
			}
		}
		
		// Explicit hints override the computed extent.
		if(wHint!=SWT.DEFAULT) width = wHint;
		if(hHint!=SWT.DEFAULT) height = hHint;
		
		return new Point(width, height);

	}


	/**
	 * Sash handler: while dragging it only clamps the event, and the final selection then moves
	 * the weight and re-lays out.
	 */
	protected void onDragSash(Event e) {
		
		Sash sash = (Sash) e.widget;

		if(e.detail==SWT.DRAG) {
			switch(fPosition) {
			case TOP:
			case BOTTOM: 
				// With fY=0 and fHeight=300, e.y=5 becomes 20 and e.y=295 becomes 280.
				e.y = Math.min(Math.max(fY+DRAG_MINIMUM, e.y), fY + fHeight - DRAG_MINIMUM);break;
			case LEFT:			
			case RIGHT: 
				e.x = Math.min(Math.max(fX+DRAG_MINIMUM, e.x), fX + fWidth - DRAG_MINIMUM); break;
			}
			return;
		}

		Rectangle r = sash.getBounds();
		int delta = 0;
		int length = 0;

		switch (fPosition) {
		case TOP:
			delta = e.y - r.y;
			length = fHeight;
			break;
		// The sign flips for BOTTOM and RIGHT because their strip lies past the sash, so moving
		// the sash up or left enlarges it.
		case BOTTOM:
			delta = -(e.y - r.y);
			length = fHeight;
			break;
		case LEFT:
			delta = e.x - r.x;
			length = fWidth;
			break;
		case RIGHT:
			delta = -(e.x - r.x);
			length = fWidth;
			break;
		}
		
		if (delta != 0) {
			
			// Editor weights move in pixels; other weights are scaled to 1024ths, so a delta of 50
			// over length 400 adds (50<<10)/400=128.
			if(isEditorPane())	// editor pane
				fWeight += delta;
			else 	// non editor pane
				if(length>0)
					fWeight += (delta<<10)/length;
			
			layout();
			fSite.redraw(fX, fY, fWidth, fHeight, false);
		}
	}

	/**
	 * Places pane on the given side of bounds and shrinks bounds by the strip plus the sash;
	 * CENTER gives pane the whole of bounds.
	 */
	protected void layout(PartContext pane, Rectangle bounds, int position) {
		
		if(pane==null) return;
		
		int remainingWidth = bounds.width;
		int remainingHeight = bounds.height;
		int x = bounds.x;
		int y = bounds.y;
		
		int width = remainingWidth;
		int height = remainingHeight;
		
		if (position != CENTER) {
			
			boolean proportional = !isEditorPane();	

			// The weight is set lazily: 512 means half, and editors start at the pane's preferred
			// height for the current width, with a minimum of DRAG_MINIMUM.
			if(fWeight==-1) {
				if(proportional)	// non-editor pane
					fWeight = 512;	// 512:1024
				else {
					Point size = pane.computeSize(remainingWidth, SWT.DEFAULT, true);
					fWeight = Math.max(size.y, DRAG_MINIMUM);	
				}
			}
			
			int weight = fWeight;
			
			if(proportional) {
				int length = (position==TOP||position==BOTTOM) ? remainingHeight : remainingWidth;
				// For example, length 600 with weight 512 gives 300, while length 30 gives 15,
				// which is raised to 20.
				weight = Math.max((length*fWeight)>>10, DRAG_MINIMUM);
			}
			
			if (position == TOP || position == BOTTOM) {
				
				height=weight;
				// Here remainingHeight holds the space consumed, strip plus sash, which is
				// subtracted from bounds at the end.
				remainingHeight = height + SASH_WIDTH;
				
				if (position== TOP) {
					fSash.setBounds(x, y + height, width, SASH_WIDTH);
					// A TOP strip sits at the start, so the rest of the area begins below its
					// sash.
					bounds.y += remainingHeight;
				} else {
					// A BOTTOM strip is pushed to the far end, with its sash just above it and
					// clamped at 0.
					y += (bounds.height - height);
					if (y < 0)
						y = 0;
					fSash.setBounds(x, y - SASH_WIDTH, width, SASH_WIDTH);
				}
				
			} else {
				
				width = weight;
				remainingWidth = width + SASH_WIDTH;
				
				if (position == LEFT) {
					fSash.setBounds(x + width, y, SASH_WIDTH, height);
					bounds.x += remainingWidth;
				} else {
					x += (bounds.width - width);
					if (x < 0)
						x = 0;
					fSash.setBounds(x - SASH_WIDTH, y, SASH_WIDTH, height);
				}

			}
		}

		if (width < 0)
			width = 0;
		if (height < 0)
			height = 0;

		pane.setBounds(x, y, width, height);

		// Shrinking bounds leaves the remainder for the caller's following CENTER call.
		if (position == TOP || position == BOTTOM)
			bounds.height -= remainingHeight;
		else
			bounds.width -= remainingWidth;

	}


}
