package com.rallemex.ui.properties;

import org.eclipse.swt.widgets.Shell;

/**
 * Interface for a cell editor.
 *
 */
public interface ICellEditor {
	
	/**
	 * Returns the currently displayed value.
	 * 
	 * @return
	 * 		the currently displayed value.
	 */
	public Object getValue();

	/**
	 * Returns the next value after this one in a list of all valid values.
	 * If this value is not in the list, returns list[0].
	 * If this value is at the end of the list, wraps to beginning.
	 * If there are no valid values, returns null.
	 * 
	 * @param providers
	 * 			property providers
	 * @param descriptor
	 * 			property descriptor
	 * @param value
	 * 			current value of editor.
	 * @return
	 * 			the next value
	 */
	public Object getNextValue(IPropertyProvider[] providers, 
		IPropertyDescriptor descriptor, Object value);
	
    /**
     * Opens the popup of this cell editor.
     * 
     * @param parent
     * 			parent shell.
     */
    public void popup(Shell parent);
    
    /**
     * Set the input for this cell editor to use
     * in calculating value choices.
     * 
     * @param input input for this cell editor.
     */
    public void setInput(Object input);
    
    /**
     * Sets the current value of this cell editor.
     * 
     * @param value
     * 			value to set
     */
    public void setValue(Object value);
    
    /**
     * Adds a listener to this cell editor.
     * 
     * @param listener
     * 			listener to add
     */
    public void addListener(ICellEditorListener listener);
    
    /**
     * Removes a listener from this cell editor.
     * 
     * @param listener
     * 			listener to remove
     */
    public void removeListener(ICellEditorListener listener);
}
