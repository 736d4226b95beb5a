package com.rallemex.ui.properties;

/**
 * Property listeners are registered only on the property sheet page. That way
 * even if there is no property sheet visible this listener should still be
 * notified if it was registered.
 *
 */
public interface IPropertyListener {

    /**
     * Notification that a new property value is about to be
     * changed.
     * 
     * @param providers
     * 			array of property providers.
     * @param descriptor
     * 			descriptor of property about to be changed
     */
    public void propertyAboutToBeChanged(IPropertyProvider[] providers, 
        IPropertyDescriptor descriptor);

    /**
     * Notification that a new property value has been changed.
     * 
     * @param providers
     * 			array of property providers.
     * @param descriptor
     * 			descriptor of property that has be changed
     */
    public void propertyChanged(IPropertyProvider[] providers, 
        IPropertyDescriptor descriptor);
}
