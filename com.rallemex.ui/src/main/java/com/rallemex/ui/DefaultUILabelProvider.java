package com.rallemex.ui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * This class can be used to directly provide {@link UIItem} layently for the 
 * viewer, that means the user objects in <strong>tree viewer</strong>, <strong>list viewer</strong> 
 * or <strong>table viewer</strong> should be either {@link UIItem}s or 
 * {@link IAdaptable}s that can adapt to <link>UIItem</link>s. 
 */
public class DefaultUILabelProvider implements ILabelProvider {
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		UIItem item = getUI(element);
		if (item == null) {
			return null;
		}
		return item.getImage();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		// The text is never null. A missing item or a null name becomes an empty label.
		String name = null;
		UIItem item = getUI(element);
		if (item != null) {
			name = item.getName();
		}
		return name == null ? "" : name;//$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// No property ever triggers a label refresh, so a changed name or image shows only after
		// the viewer refreshes.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}
	
	/**
	 * Retrive <link>UIItem</link> object from the <code>element</code>.
	 * @param element the user object
	 * @return  <link>UIItem</link> object
	 */
	protected UIItem getUI(Object element) {
		// A direct UIItem is returned as is. Only other IAdaptable elements are asked for an
		// adapter, which may be null.
		if (element instanceof UIItem) {
			return (UIItem)element;
		}
		if (element instanceof IAdaptable) {
			return (UIItem)((IAdaptable)element).getAdapter(UIItem.class);
		}
		return null;
	}
	
}
