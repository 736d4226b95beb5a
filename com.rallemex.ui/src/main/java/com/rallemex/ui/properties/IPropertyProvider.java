package com.rallemex.ui.properties;

/**
 * An IPropertyProvider is a bridge between a property
 * and a model. Multiple providers may supply values to a property description.  
 *
 */
public interface IPropertyProvider {
	
	/**
	 * Returns an array of
	 * property descriptors which describe the property
	 * supplied by this property provider.
	 * 
	 * @return array of property descriptors.
	 */
    public IPropertyDescriptor[] getPropertyDescriptors();

    /**
	 * Returns object responsible for formatting values of the given
	 * property according to a mask or pattern.
	 * 
	 * @param id of the property
	 * @return formatter or <code>null</code> if no formatting is necessary
	 */
	public IConverter getConverter(Object id);
	
	/**
	 * Returns the value of the property in this provider.
	 * 
	 * @param id
	 * 			a property id
	 * @return the value of the property with the given name.
	 */
    public Object getPropertyValue(Object id);
    
    /**
     * Returns whether the property is editable in this property provider.
     * <p>
     * Use this method when doling out control for editing properties. For example
     * if an object is marked as non-editable the cell editor shall not allow
     * the property sample to be edited. Nor do things like flagging a value changed shall 
     * propagate.
     * </p>
     * 
	 * @param id
	 * 			a property id
	 * @return boolean
	 * 			true if editable, false otherwise.
     */
    public boolean isPropertyEditable(Object id);
    
    /**
     * Sets the value of the property with the given name if the property is
     * editable.
     * 
     * @param id
     * 			a property id
     * @param value
     * 			the new value.
     */
    public void setPropertyValue(Object id, Object value);
  
    /**
     * Returns whether the property is resettable in this property provider.
     * <p>
     * Use this method when deciding whether to place a reset property
     * on a property sheet.
     * </p>
     * 
	 * @param id
	 * 			a property id
	 * @return true if resettable, false otherwise.
     */
    public boolean isPropertyResettable(Object id);
    
    /**
     * Resets the property to its default value.
      * 
     * @param id
     * 			a property id
     */
    public void resetPropertyValue(Object id);
    
	/**
	 * Calculates and returns an array of values
	 * describing valid selections for this property.
	 * 
	 * @param id
	 * 			a property id
	 * @return array of choice values which may be dependent on context
	 * 			otherwise null.
     */
    public Object[] getChoiceOfValues(Object id);
}
