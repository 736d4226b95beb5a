/*
 * Shows a property's description in a read-only, wrapping StyledText that never takes focus.
 * createControl builds the text and a hand cursor, then installListeners sends mouse and dispose
 * events to the on* handlers. Mouse handling works only while fInput is non-null: hovering over a
 * character shows the hand cursor, and moving with the left button held counts as a drag and
 * resets the cursor. onDispose frees the cursors and clears fText, which is why isVisible and
 * setVisible check it first.
 */
package com.rallemex.ui.properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Read-only text area showing the description of a property.
 *
 */
public class PropertyDescription {

	/**
	 * Null before createControl and after the control is disposed.
	 */
	protected StyledText fText;
	protected Cursor fHandCursor;
	protected Cursor fBusyCursor;
	/**
	 * Set on a left-button press and cleared on any mouse up; fDragEvent marks movement while the
	 * button is held.
	 */
	protected boolean fMouseDown;
	protected boolean fDragEvent;
	/**
	 * Null turns off all mouse handling in the on* methods.
	 */
	protected Object fInput;

	/**
	 * Creates the description control.
	 * 
	 * @param parent
	 * 			parent composite
	 * @param style
	 * 			additional style bits
	 */
	public void createControl(Composite parent, int style) {
		// The caller's style bits are added to the fixed read-only, multi-line and wrapping
		// styles.
		fText= new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.NO_FOCUS | style);
		// This object owns the cursor; onDispose frees it, since SWT cursors must be disposed
		// explicitly.
		fHandCursor= new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		fText.setCaret(null);
		fText.setFont(parent.getFont());
		fText.setCursor(null);
		fText.setBackground(parent.getBackground());
		installListeners();
	}

	public Control getControl() {
		return fText;
	}

	public void setTitle(String title) {
	}

	/**
	 * Null shows as empty text; createControl must run first because fText is used directly.
	 */
	public void setDescription(String description) {
		fText.setText(description != null ? description : ""); //$NON-NLS-1$
	}

	public void setDescription(IPropertyDescription description) {
		setDescription(description != null ? description.getDescription() : null);
	}

	public void setInput(Object input) {
		// An identity check, so an equal but different object still replaces the input.
		if (fInput == input) {
			return;
		}
		fInput= input;
	}

	public boolean isVisible() {
		if (fText != null && !fText.isDisposed()) {
			return fText.isVisible();
		}
		return false;
	}

	public void setVisible(boolean visible) {
		if (fText != null && !fText.isDisposed()) {
			if (visible != fText.isVisible()) {
				fText.setVisible(visible);
			}
			return;
		}
	}

	/**
	 * Runs on the text's Dispose event; clearing the fields lets later calls see that the control
	 * is gone.
	 */
	protected void onDispose() {
		if (fHandCursor != null) {
			fHandCursor.dispose();
			fHandCursor= null;
		}
		if (fBusyCursor != null) {
			fBusyCursor.dispose();
			fBusyCursor= null;
		}
		fInput= null;
		fText= null;
	}

	protected void onOpenHyperlink(Event event) {
	}

	protected void onMouseMove(Event event) {
		if (fInput == null) {
			return;
		}
		if (fMouseDown) {
			// Only the first move after a press resets the cursor; later moves in the same drag
			// skip it.
			if (!fDragEvent) {
				((StyledText)event.widget).setCursor(null);
			}
			fDragEvent= true;
			return;
		}
		StyledText text= (StyledText)event.widget;
		int offset= -1;
		try {
			offset= text.getOffsetAtLocation(new Point(event.x, event.y));
		} catch (IllegalArgumentException e) {
			// the location is not over a character
		}
		// The offset stays -1 when the lookup threw, so the default cursor is shown off the text.
		if (offset == -1) {
			text.setCursor(null);
		} else {
			text.setCursor(fHandCursor);
		}
	}

	protected void onMouseDown(Event event) {
		if (fInput == null) {
			return;
		}
		// Only the left button starts press tracking.
		if (event.button != 1) {
			return;
		}
		fMouseDown= true;
	}

	protected void onMouseUp(Event event) {
		// Cleared before the fInput check, so a release always ends the press even if the input
		// was dropped meanwhile.
		fMouseDown= false;
		if (fInput == null) {
			return;
		}
		if (fDragEvent) {
			fDragEvent= false;
		}
	}

	protected void installListeners() {
		// One listener handles all four event types and dispatches on event.type.
		Listener listener= new Listener() {
			public void handleEvent(Event event) {
				switch(event.type) {
				case SWT.MouseDown:
					onMouseDown(event);
					break;
				case SWT.MouseUp:
					onMouseUp(event);
					break;
				case SWT.MouseMove:
					onMouseMove(event);
					break;
				case SWT.Dispose:
					onDispose();
					break;
				}
			}
		};
		fText.addListener(SWT.MouseMove, listener);
		fText.addListener(SWT.MouseDown, listener);
		fText.addListener(SWT.MouseUp, listener);
		fText.addListener(SWT.Dispose, listener);
	}
}
