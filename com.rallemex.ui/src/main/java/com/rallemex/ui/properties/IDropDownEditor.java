package com.rallemex.ui.properties;

import org.eclipse.swt.widgets.Composite;

/**
 * A cell editor which supports a drop down. The editor will look for
 * the presence of this interface in order to decide how to handle a
 * mouse click within the editor pane.
 * <p>
 * <b>Note:</b> Editors which have no need for a button shall not implement this interface.
 * </p>
 *
 */
public interface IDropDownEditor extends ICellEditor {
	/**
	 * Gives input focus to a cell editor.
	 */
	public void setFocus();
	
	/**
	 * Renders a cell editor in a no-decoration composite.
	 * 
	 * @param parent
	 * 			shared composite for rendering the editor
	 */
	public void fill(Composite parent);
	
	/**
	 * Should the dropdown editor take on a reasonable size or fill 100% of vertical spaces allowed.
	 * 
	 * @return boolean
	 * 			whether editor can be resized vertically
	 */
	public boolean isFixedSize();
}
