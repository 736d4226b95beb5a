package com.rallemex.ui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class can be used to directly provide {@link UIItem} layently for the 
 * viewer, that means the user objects in <strong>tree viewer</strong> or <strong>list viewer</strong> 
 * should be either {@link UIItem}s or {@link IAdaptable}s that can adapt to {@link UIItem}s.
 * 
 */
public class DefaultUIContentProvider implements ITreeContentProvider {
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object element) {
		// Elements that are neither a UIItem nor adapt to one report null children here. Only
		// getElements substitutes an empty array.
		UIItem item = getUI(element);
		if (item == null) {
			return null;
		}
		return item.getChildren();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		UIItem item = getUI(element);
		if (item == null) {
			return null;
		}
		return item.getParent();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		UIItem item = getUI(element);
		if (item == null) {
			return false;
		}
		return item.hasChildren();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object element) {
		// The viewer input is resolved to a UIItem like any other element, and its children become
		// the top-level rows.
		UIItem item = getUI(element);
		if (item != null) {
			Object[] children = item.getChildren();
			if (children != null) {
				return children;
			}
		}
		// This never returns null. It falls back to the shared empty array when the input is not a
		// UIItem or has no children.
		return UIItem.NO_CHILDREN;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
	
	/**
	 * Retrive {@link UIItem} object from the <code>element</code>.
	 * @param element the user object
	 * @return <code>UIItem</code> object
	 */
	protected UIItem getUI(Object element) {
		// A direct UIItem wins over adaptation. Adapters are queried only for other IAdaptable
		// elements, and they may return null.
		if (element instanceof UIItem) {
			return (UIItem)element;
		}
		if (element instanceof IAdaptable) {
			return (UIItem)((IAdaptable)element).getAdapter(UIItem.class);
		}
		return null;
	}
	
}
