package com.rallemex.ui.properties;

/**
 * An IPropertyDescription defines a description for an object property.
 *
 */
public interface IPropertyDescription {
    /**
     * Returns a description of this property.
     * 
     * @return the description.
     */
    public String getDescription();
}
