package com.rallemex.ui.properties;

/**
 * An IPropertyDescription defines a description for an object property.
 *
 */
public class SimplePropertyDescription implements IPropertyDescription {

    private String fDescription;
    
    /**
     * Constructor for a simple property description.
     * 
     * @param description
     * 			property description
     */
    public SimplePropertyDescription(String description) {
        // Stored as given; null is allowed and returned unchanged.
        fDescription = description;
    }
    
    /* (non-Javadoc)
     * @see com.rallemex.ui.properties.IPropertyDescription#getDescription()
     */
    public String getDescription() {
        return fDescription;
    }
}
