package com.rallemex.ui.part;

import com.rallemex.widget.UIUtils;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Wraps an already built control. Property listeners are ignored, so no property events are ever
 * sent.
 */
public class PartAdapter implements IPart {
	private Control fControl;
	private String fTitle;
	private Image fImage;
	private String fTitleToolTip;

	public PartAdapter(Control control) {
		this(control, null, null);
	}

	public PartAdapter(Control control, String title, Image image) {
		// A null control is rejected, so fControl is non-null until dispose.
		if (control == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		fControl = control;
		fTitle = title;
		fImage = image;
	}

	/**
	 * @see IPart#getControl()
	 */
	public Control getControl() {
		return fControl;
	}

	/**
	 * @see IPart#setFocus()
	 */
	public void setFocus() {
		// fControl is null after dispose.
		if (UIUtils.okToUse(fControl)) {
			fControl.setFocus();
		}
	}

	/**
	 * @see IPart#getTitle()
	 */
	public String getTitle() {
		return fTitle;
	}

	/**
	 * Sets this part's title.
	 * 
	 * @see #getTitle()
	 */
	public void setTitle(String title) {
		fTitle = title;
	}


	public String getTitleToolTip() {
		return fTitleToolTip;
	}
	
	public void setTitleToolTip(String title) {
		fTitleToolTip = title;
	}
	
	/**
	 * @see IPart#getImage()
	 */
	public Image getImage() {
		return fImage;
	}

	/**
	 * Sets the image for this part.
	 * 
	 * @param image the new image, or <code>null</code> if none
	 */
	public void setImage(Image image) {
		fImage = image;
	}

	/**
	 * @see IPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {
		// Check that the control is in the right parent
		if (fControl.getParent() != parent) {
			// The control already exists, so it can only be placed in the parent it was built
			// with.
			SWT.error(SWT.ERROR_INVALID_PARENT);
		}
	}

	/**
	 * @see IPart#addPropertyChangeListener(IPropertyChangeListener)
	 */
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		// do nothing
	}

	/**
	 * @see IPart#removePropertyChangeListener(IPropertyChangeListener)
	 */
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		// do nothing
	}

	/**
	 * Disposes the part control.
	 */
	public void dispose() {
		if (fControl != null && !fControl.isDisposed()) {
			Control c = fControl;
			// Cleared before disposing so that a nested dispose call during c.dispose() finds no
			// control.
			fControl = null;
			c.dispose();
		}
		fImage = null;
		fTitle = null;
	}

	
}
