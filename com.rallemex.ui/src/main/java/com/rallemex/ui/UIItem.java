package com.rallemex.ui;

import org.eclipse.swt.graphics.Image;

/**
 * <em>UI</em> abstracts any displayable component with a name and an image.
 * <p>
 * Such components can be grouped and arbitrarily nested, thus giving rise 
 * to a structural hierarchy.  
 * </p>
 * 
 */
public interface UIItem {
	
	/**
	 * One shared zero-length array. Because it has no slots, handing the same instance to every
	 * caller cannot leak changes between them.
	 */
	static final UIItem[] NO_CHILDREN = new UIItem[0];
	
	/**
	 * Returns human readable name of this item.
	 * @return name of this item
	 */
	String getName();
	
	/**
	 * Returns a displayable image of this item.
	 * @return image of this item
	 */
	Image getImage();
	
	/**
	 * Returns the parent of this item.
	 * @return parent of this item
	 */
	Object getParent();
	
	/**
	 * Tests whether this item has children.
	 * @return if this item has children
	 */
	boolean hasChildren();
	
	/**
	 * Returns an array of the children of this item.
	 * @return children of this item
	 */
	Object[] getChildren();
	
}
