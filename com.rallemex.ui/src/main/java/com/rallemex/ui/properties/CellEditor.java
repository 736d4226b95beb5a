package com.rallemex.ui.properties;

import com.rallemex.util.Debug;

import org.eclipse.core.runtime.ListenerList;

/**
 * An abstract class for cells editors.
 * 
 */
public abstract class CellEditor implements ICellEditor {
	
	/**
	 * Identity list: listeners are matched by reference, not equals(), and adding the same
	 * listener twice keeps a single entry.
	 */
	private ListenerList fListeners= new ListenerList(ListenerList.IDENTITY);
		
	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.ICellEditor#addListener(com.rallemex.ui.properties.ICellEditorListener)
	 */
	public void addListener(ICellEditorListener listener) {
		fListeners.add(listener);
	}

	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.ICellEditor#removeListener(com.rallemex.ui.properties.ICellEditorListener)
	 */
	public void removeListener(ICellEditorListener listener) {
		fListeners.remove(listener);
	}

	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.ICellEditor#setInput(java.lang.Object)
	 */
	public void setInput(Object input) {
	}
	
	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.ICellEditor#setValue(java.lang.Object)
	 */
	public void setValue(Object value) {
	}

	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.ICellEditor#getNextValue(com.rallemex.ui.properties.IPropertyProvider[], com.rallemex.ui.properties.IPropertyDescriptor, java.lang.Object)
	 */
	public Object getNextValue(IPropertyProvider[] providers, IPropertyDescriptor descriptor, Object value) {
		return null;
	}
	
	/**
	 * Cancels cell editing. 
	 */
	protected void fireCancelEditor() {
		if (fListeners.size() > 0) {
			// getListeners() returns a snapshot, so a listener may add or remove listeners while
			// being notified.
			Object[] listeners= fListeners.getListeners();
			for (int i = 0; i < listeners.length; i++) {
				// Each call is isolated so one failing listener does not stop the others; failures
				// are reported through Debug.
				try {
					((ICellEditorListener)listeners[i]).cancelEditor();
				} catch (Throwable e) {
					Debug.debug(e);
				}
			}
		}
	}
	
	/**
	 * Notifies the cell editor listeners to commit the changed value.
	 */
	protected void fireApplyEditorValue() {
		if (fListeners.size() > 0) {
			Object[] listeners= fListeners.getListeners();
			for (int i = 0; i < listeners.length; i++) {
				try {
					((ICellEditorListener)listeners[i]).applyEditorValue();
				} catch (Throwable e) {
					Debug.debug(e);
				}
			}		
		}
	}
	
    protected void firePopup() {
    	if (fListeners.size() > 0) {
			Object[] listeners= fListeners.getListeners();
			for (int i = 0; i < listeners.length; i++) {
				try {
					((ICellEditorListener)listeners[i]).popup();
				} catch (Throwable e) {
					Debug.debug(e);
				}
			}
		}
    }

    /**
	 * Returns the choice of valid values supplied by the first of the
	 * given property providers.
	 * 
	 * @param providers
	 * 			property providers
	 * @param descriptor
	 * 			property descriptor
	 * @return Object[]
	 * 			choice of valid values
	 */
	public static Object[] getChoiceOfValues(IPropertyProvider[] providers, 
		IPropertyDescriptor descriptor) {
		// No providers gives null, not an empty array, so callers must check for null.
		if (providers == null || providers.length == 0) {
			return null;
		}
		// The returned choices are always those of the first provider.
		Object[] values= providers[0].getChoiceOfValues(descriptor);
		if ( values != null && values.length > 0 && providers.length > 1) {
			for (int i= 1; i < providers.length; i++) {
			}
		}
		return values;		
	}
}
