/*
 * Lets the user pick a color either from a ColorList drop-down or from the system ColorDialog, and
 * keeps the choice as a Colors.NamedColor in fColor, where null stands for the picker's default
 * entry. fill builds the picker and shows fColor in it. Each picker selection goes through
 * valueChanged, which either stores the color and fires apply, fires cancel, or, for the custom
 * entry, fires popup to the listeners. popup(Shell) opens the dialog and fires apply or cancel
 * from its result.
 */
package com.rallemex.ui.properties;

import com.rallemex.widget.CItem;
import com.rallemex.widget.ColorList;
import com.rallemex.widget.Colors;
import com.rallemex.widget.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A color cell editor asks the user to select a color. Automatically
 * accepts result when color chooser box is closed. Use {@link #popup(Shell)} to open
 * the color dialog directly.
 * <p> The value of this editor is a <code>Colors.NamedColor</code>. 
 * </p>
 *
 */
public class ColorCellEditor extends CellEditor implements IDropDownEditor {
	
	/**
	 * Current value; null means "default", because fill and setValue map null to
	 * ColorList.DEFAULT_ITEM and valueChanged maps that item back to null.
	 */
	private Colors.NamedColor fColor;
	/**
	 * Null until fill runs, so setValue only updates the widget once it exists.
	 */
	private ColorList fPicker;	
	
	protected Listener fListener= new Listener() {
		public void handleEvent(Event event) {
			switch(event.type) {
			case SWT.Selection:
				valueChanged();
				break;
			}	
		}		
	};

	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.IDropDownEditor#fill(org.eclipse.swt.widgets.Composite)
	 */
	public void fill(Composite parent) {
		fPicker= new ColorList(parent, SWT.NONE);
		fPicker.addDefaultItems();
		// Shows the value set before the drop-down was built.
		fPicker.setSelection(fColor == null ? ColorList.DEFAULT_ITEM : fColor);
		fPicker.addListener(SWT.Selection, fListener);
	}

	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.IDropDownEditor#setFocus()
	 */
	public void setFocus() {
		if (UIUtils.okToUse(fPicker)) {
			fPicker.setFocus();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.ICellEditor#popup(org.eclipse.swt.widgets.Shell)
	 */
	public void popup(Shell parent) {
		RGB newColor= new ColorDialog(parent).open();
		// ColorDialog.open returns null when the dialog is cancelled, so cancel is fired and
		// fColor is kept.
		if (newColor == null) {
			fireCancelEditor();
		} else {
			int rgb= Colors.rgb(newColor);
			// A named color with the same packed rgb is preferred; without one the value becomes
			// an unnamed NamedColor.
			fColor= Colors.getColor(rgb);
			if (fColor == null) {
				fColor= new Colors.NamedColor(null, rgb);
			}
			fireApplyEditorValue();
		}		
	}
	
	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.IDropDownEditor#isFixedSize()
	 */
	public boolean isFixedSize() {
		return true;
	}

	/* (non-Javadoc)
	 * Method declared on ICellEditor.
	 */
	public void setValue(Object value) {
		fColor = toColor(value);
		if (fPicker != null) {
			fPicker.setSelection(fColor == null ? ColorList.DEFAULT_ITEM : fColor);		    
		}
	}
	
	/* (non-Javadoc)
	 * Method declared on ICellEditor.
	 */
	public Object getValue() {
		return fColor;
	}

	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.ICellEditor#getNextValue(com.rallemex.ui.properties.IPropertyProvider[], com.rallemex.ui.properties.IPropertyDescriptor, java.lang.Object)
	 */
	public Object getNextValue(IPropertyProvider[] providers, IPropertyDescriptor descriptor, Object value) {
    	return null;
    }

	/**
	 * Converts any value to a NamedColor: a NamedColor is returned as is, an RGB is packed and
	 * wrapped without a name lookup, and any other object is parsed from its toString, using a
	 * named color if one exists. An rgb left at -1 counts as no color, so null input gives null.
	 */
	protected Colors.NamedColor toColor(Object value) {	    
		int rgb= -1;
		if (value instanceof Colors.NamedColor) {
			return (Colors.NamedColor)value;
		} else
		if (value instanceof RGB) {
			rgb= Colors.rgb((RGB)value);
		} else
		if (value != null) {
			rgb= Colors.rgb(value.toString());
			Colors.NamedColor color= Colors.getColor(rgb);
			if (color != null) {
				return color;
			}
		}
		if (rgb != -1) {
			return new Colors.NamedColor(null, rgb);
		}
		return null;
	}
		
	protected void valueChanged() {
		CItem item= fPicker.getSelection();
		if (item == null) {
			fireCancelEditor();
		} else {
			// Item data is compared by identity against the CUSTOM_ITEM and DEFAULT_ITEM markers.
			Colors.NamedColor color= (Colors.NamedColor)item.getData();
			if (color == ColorList.CUSTOM_ITEM) {
				// The custom entry leaves fColor unchanged and only fires popup to the listeners.
				firePopup();
			} else if (color == ColorList.DEFAULT_ITEM) {
				fColor= null;
				fireApplyEditorValue();
			} else {
				fColor= color;
				fireApplyEditorValue();
			}
		}
	}
}
