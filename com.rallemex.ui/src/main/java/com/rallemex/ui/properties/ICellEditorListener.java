package com.rallemex.ui.properties;

/**
 * Interface to message cell editors activation events.
 *
 */
public interface ICellEditorListener {
	/**
	 * Cancels the cell editor.
	 */
	public void cancelEditor();
	/**
	 * Applies the value in the cell editor.
	 */
	public void applyEditorValue();
	/**
	 * Popups the cell editor.
	 */
	public void popup();
}
