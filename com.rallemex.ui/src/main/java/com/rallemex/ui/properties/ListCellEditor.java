/*
 * Shows a set of input values as rows of an SWT List and reports the user's pick. setInput turns
 * the input into fValues and a matching array of display strings, fItems, with the same indexes as
 * the rows. setValue records the value to highlight as fSelection. valueChanged maps the chosen
 * row back through fValues into fValue and fires apply only if it differs from fSelection;
 * otherwise it fires cancel. getNextValue cycles through the providers' choice values and does not
 * touch the widget.
 */
package com.rallemex.ui.properties;

import com.rallemex.util.StringUtils;
import com.rallemex.widget.UIUtils;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A list cell editor that presents the input values in a list.
 * The cell editor's value is the selected input value.
 *
 */
public class ListCellEditor extends CellEditor implements IDropDownEditor {
	
	/**
	 * Input values, index-aligned with fItems and the list rows.
	 */
	private Object[] fValues;
	/**
	 * Last value picked in the list; getValue returns this, not fSelection.
	 */
	private Object fValue;	
	/**
	 * Value given by setValue; it is the highlighted row and the baseline for deciding whether a
	 * pick is a change.
	 */
	private Object fSelection;
	private List fList;
	/**
	 * Display text per value; a null value shows as an empty string.
	 */
	private String[] fItems;
	
	/** Contants to help establish a minimum and maximum number of items to display. */
	private final static int MIN_ITEM_COUNT = 2;
	private final static int MAX_ITEM_COUNT = 25;
	
	/**
	 * List whose default height is clamped to between MIN_ITEM_COUNT and MAX_ITEM_COUNT rows.
	 */
	private static final class CList extends List {
		public CList(Composite parent, int style) {
			super(parent, style);
		}

		public Point computeSize(int wHint, int hHint, boolean changed) {
			if (hHint == SWT.DEFAULT) {
				// For example, 0 items gives max(2, min(25, 0)) = 2 rows, and 40 items gives 25
				// rows, so long lists scroll.
				int items = Math.max(MIN_ITEM_COUNT, Math.min(MAX_ITEM_COUNT, getItemCount()));
			    hHint = getItemHeight() * items;
			}
			return super.computeSize(wHint, hHint, changed);
		}

		/**
		 * SWT widgets throw when subclassed unless checkSubclass is overridden; the empty override
		 * allows CList.
		 */
		protected void checkSubclass () {
		}
	};
	
	/**
	 * Mouse up, selection and the Return key all commit; other traversals such as Tab are ignored.
	 */
	protected Listener fListener= new Listener() {
		public void handleEvent(Event event) {
			boolean okay= false;
			switch(event.type) {
			case SWT.MouseUp:
				okay= true;
				break;
			case SWT.Selection:
				okay= true;
				break;
			case SWT.Traverse:	
				if (event.detail == SWT.TRAVERSE_RETURN)
					okay= true;
				break;
			}
			if (okay){
				valueChanged();
			}	
		}		
	};
	
	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.IDropDownEditor#fill(org.eclipse.swt.widgets.Composite)
	 */
	public void fill(Composite parent) {
		fList= new CList(parent, SWT.V_SCROLL | SWT.SINGLE);
		// With no items the list stays empty and no selection is attempted.
		if (fItems != null && fItems.length > 0) {
			fList.setItems(fItems);
			doSelection(fSelection);
		}
		fList.addListener(SWT.MouseUp, fListener);
		fList.addListener(SWT.Traverse, fListener);		
	}

	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.IDropDownEditor#setFocus()
	 */
	public void setFocus() {
		if (UIUtils.okToUse(fList)) {
			fList.setFocus();
		}
	}

	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.ICellEditor#popup(org.eclipse.swt.widgets.Shell)
	 */
	public void popup(Shell parent){		
	}
	
	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.IDropDownEditor#isFixedSize()
	 */
	public boolean isFixedSize() {
		return false;
	}
		
	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.ICellEditor#setInput(java.lang.Object)
	 */
	public void setInput(Object input) {		
		// Normalizes input: an array is used as given, a Collection is copied to an array, any
		// other object becomes a one-element list, and null clears the values.
		if (input instanceof Object[]) {
			fValues= (Object[])input;
		} else
		if (input instanceof Collection) {
			fValues= ((Collection)input).toArray();
		} else
		if (input != null) {
			fValues= new Object[1];
			fValues[0]= input;
		} else {
			fValues= null;
		}
		if (fValues == null || fValues.length == 0) {																				
			fItems= null;
		} else {
			fItems= new String[fValues.length];
			for (int i= 0; i < fItems.length; i++) {
				if (fValues[i] == null) {
					fItems[i]= StringUtils.EMPTY_STRING;
				} else {
					fItems[i]= fValues[i].toString();
				}
			}
		}
		// If the widget already exists its rows are refreshed (an empty list is cleared only when
		// it has rows), then the highlight is reapplied against the new values.
		if (UIUtils.okToUse(fList)) {
			if (fItems == null) {
				if (fList.getItemCount() > 0) {
					fList.setItems(StringUtils.EMPTY_STRINGS);
				}
            } else {                
				fList.setItems(fItems);
            }
			doSelection(fSelection);
		}		
	}
	
	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.ICellEditor#setValue(java.lang.Object)
	 */
	public void setValue(Object value) {
		// Stored even before fill, so fill can highlight it later.
		fSelection = value;
		if (UIUtils.okToUse(fList)) {
		    doSelection(value);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.ICellEditor#getValue()
	 */
	public Object getValue() {
		return fValue;
	}

	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.ICellEditor#getNextValue(com.rallemex.ui.properties.IPropertyProvider[], com.rallemex.ui.properties.IPropertyDescriptor, java.lang.Object)
	 */
	public Object getNextValue(IPropertyProvider[] providers, 
		IPropertyDescriptor descriptor, Object value) {
		
		// Example: choices [a, b, c]; value b gives c, value c wraps to a, and a value not in the
		// list, or null, gives a.
		Object[] list= getChoiceOfValues(providers, descriptor);
		if (list == null || list.length <= 0) {
			return null;
		}
		if (value != null) {
			for (int i= 0; i < list.length; i++) {
				if (value.equals(list[i])) {
					// Moving i inside the loop is harmless because the method returns right after.
					i++;
					if (i == list.length) {
						i= 0;
					}
					return list[i];
				}
			}
		}
		return list[0];
	}
	
	protected void valueChanged() {
		boolean changed= false;
		if (fValues != null) {
			// An index of -1 (nothing selected) fails the range check, so the pick counts as
			// unchanged and cancel is fired.
			int index= fList.getSelectionIndex();
			if (index >= 0 && index < fValues.length) {
				fValue= fValues[index];
				changed= !StringUtils.equals(fValue, fSelection);
			}
		}
		if (changed){
			fireApplyEditorValue();
		} else{
			fireCancelEditor();
		}			
	}

	/**
	 * Highlights the first value that StringUtils.equals matches; with no match it passes -1,
	 * which selects no row. The callers make sure fList exists first.
	 */
	protected void doSelection(Object value) {
		int index = -1;
	    if (fValues != null) {
	        for (int i = 0; i < fValues.length; i++) {
				if (StringUtils.equals(value, fValues[i])) {
					index = i;
					break;
				}
			}
	    }
		fList.setSelection(index);
	}
}
