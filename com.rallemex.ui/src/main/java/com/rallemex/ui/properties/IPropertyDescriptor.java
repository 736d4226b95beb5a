package com.rallemex.ui.properties;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Description and identification of a property on an object.
 *
 */
public interface IPropertyDescriptor extends IAdaptable {

	/**
	 * Constant empty array of property descriptors. Provided as a convenience
	 * so that clients need not create a new empty array for cases that return
	 * property descriptor array.
	 */
	static final IPropertyDescriptor[] EMPTY_DESCS= new IPropertyDescriptor[0];

	/**
	 * Dropdown combination list editor flag.
	 * defined at compile time
	 */
	static final int T_DROPDOWN= 1024;

	/**
	 * Drop down popup flag.
	 * defined at compile time
	 */
	static final int T_POPUP= 1024 * 2;

	/**
	 * User drop down combination list editor flag.
	 */
	static final int T_DROPDOWN_USER= T_DROPDOWN + 100;

	/**
	 * User drop down popup flag.
	 */
	static final int T_POPUP_USER= T_POPUP + 100;

	/*-----------------------------------------------------------------------------
    System defined property types.
    -------------------------------------------------------------------------------*/

	/**
	 * Simple property type that supports value object
	 * editing via text box editor.
	 */
	static final int T_SIMPLE= 0;

	/**
	 * Enumeration property type that supports value object
	 * editing via a dropdown editor.
	 */
	static final int T_ENUM= T_DROPDOWN + 1;

	/**
	 * Color property type that supports value object
	 * editing via dropdown editor.
	 */
	static final int T_COLOR= T_DROPDOWN + 2;

	/**
	 * Directory popup property type flag.
	 * defined at compile time
	 */
	static final int T_DIR= T_POPUP + 1;

	/**
	 * File popup property type flag.
	 * defined at compile time
	 */
	static final int T_FILE= T_POPUP + 2;

	/**
	 * This method returns a static type description of the data that should
	 * be associated with this property. This is a higher level abstraction
	 * than the value format type. Indeed if the type value is set to a real
	 * type it could over power the meaning of the format setting. Cause the user
	 * grief so watch out.
	 * 
	 * @return int
	 * 		the property type
	 */
	int getType();

	/**
	 * Returns the id of the property.
	 * 
	 * @return Object
     * 		Returns the id of the property.
	 */
	Object getId();

	/**
	 * Category for this property.
	 * 
	 * @return String
	 *      the property category.
	 */
	String getCategory();

	/**
	 * Returns the name that can be displayed in a property sheet.
	 * 
	 * @return String
	 * 			returns the display name for this property.
	 */
	String getDisplayName();

	/**
	 * Returns the description that can be displayed to the user to
	 * describe this property or <code>null</code> if no description is available.
	 * 
	 * @return IPropertyDescription
	 * 			this property's description or <code>null</code>.
	 */
	IPropertyDescription getDescription();

	/**
	 * Returns whether this property has child properties.
	 * 
	 * @return boolean
	 * 			true if the property has child properties, false
	 * 			otherwise.
	 */
	boolean hasChildProperties();

	/**
	 * Returns the child properties that this property may have.
	 * 
	 * @return IPropertyDescriptor[]
	 * 			the child properties that this property may have.
	 */
	IPropertyDescriptor[] getChildProperties();

	/**
	 * Returns whether this property descriptor is compatible with the given object.
	 * <p>
	 * Usually implemented to compare with another descriptor type and ensuring
	 * that the underlying id(s) are the same.
	 * </p>
	 * 
	 * @param descriptor
	 * 				the object to compare to
	 * @return
	 * 			true if this property is compatible.
	 */
	boolean isCompatibleWith(IPropertyDescriptor descriptor);

}
