package com.rallemex.ui.properties;

/**
 * Converts a property value in object form to text.
 * Also converts text to property value.
 *
 */
public interface IConverter {
	/**
	 * Converts value to string for display.
	 * 
	 * @param value
	 * 			the value
	 * @return String
	 * 			the string representation of the value
	 */
	public String toString(Object value);
	/**
	 * Converts a string to an object.
	 * 
	 * @param text
	 * 			input text
	 * @return Object
	 * 			a value object
	 */
	public Object fromString(String text);
}
