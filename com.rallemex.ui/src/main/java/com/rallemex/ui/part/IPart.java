package com.rallemex.ui.part;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A unit that PartContext places into a PartPane. PartAdapter implements it over a control built
 * elsewhere; there createPartControl only checks the control's parent, and property listeners are
 * ignored.
 */
public interface IPart {
	
	/**
	 * Returns this part's title. The title is typically displayed in the part's
	 * title bar or as the  label of the part's tab.
	 *
	 * @return the part title
	 */
	public String getTitle();
	
	/**
	 * Returns this part's tool tip title.
	 *
	 * @return the part title tool tip
	 */
	public String getTitleToolTip();
	
	/**
	 * Returns the title image of this part.
	 *
	 * @return the title image; may be <code>null</code>
	 */
	public Image getImage();
	
	/**
	 * Creates the SWT controls for this part within the given parent.
	 *
	 * @param parent the parent control
	 */
	public void createPartControl(Composite parent);
		
	/**
	 * Returns the SWT control for this part.
	 *
	 * @return the SWT control
	 */
	public Control getControl();
	
	/**
	 * Asks this part to take focus.
	 */ 
	public void setFocus();
	
	/** 
	 * Disposes the SWT resources of this part.
	 */
	public void dispose();

	/**
	 * Adds a listener for changes to properties of this part.
	 *
	 * @param listener a property listener
	 */
	public void addPropertyChangeListener(IPropertyChangeListener listener);
	
	/**
	 * Removes the given property listener from this part.
	 *
	 * @param listener a property listener
	 */
	public void removePropertyChangeListener(IPropertyChangeListener listener);
}
