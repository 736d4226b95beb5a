package com.rallemex.ui.properties;

import com.rallemex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A composed property descriptor is used for properties which are comprised
 * of a number of more primitive value types.
 * <p>
 * For example, a screen position property may have composed of an x and y value.
 * Rather than creating a point property the screen position is broken into two
 * property providers, say x and y. Contributing x and y property descriptors to a composed
 * descriptor makes any property managed by this property descriptor appear to
 * be expandable.
 * </p>
 *
 */
public class ComposedPropertyDescriptor extends SimplePropertyDescriptor {

	/**
	 * Created lazily by add(); null means no children. Insertion order is kept and matters to
	 * isCompatibleWith.
	 */
	private List fDescriptors;
	
	protected ComposedPropertyDescriptor() {
	}
	
	/**
	 * Constructor for composed property descriptor.
	 * 
	 * @param id
	 * 			property id
	 * @param displayName
	 * 			human readable text
	 * @param category
	 * 			property category
	 * @param description
	 * 			human readable text describing the property
	 */
	public ComposedPropertyDescriptor(String id, String displayName, String category, String description) {
		super(id, category, displayName, description);
	}
	
	/**
	 * Constructor for composed property descriptor.
	 * 
	 * @param id
	 * 			property id.
	 * @param displayName
	 * 			human readable text.
	 * @param category
	 * 			property category
	 * @param description
	 * 			human readable text describing the property
	 * @param type
	 * 			property type
	 */
	public ComposedPropertyDescriptor(String id, String displayName, String category, String description, int type) {
		super(id, category, displayName, description, type);
	}

	/**
	 * Adds a property descriptor to this composed descriptor's child descriptors.
	 * This automatically makes this property an expandable property.
	 * 
	 * @param descriptor the descriptor to add.
	 */
	public void add(IPropertyDescriptor descriptor) {
		if (fDescriptors == null) {
			fDescriptors = new ArrayList(4);
		}
		fDescriptors.add(descriptor);
	}
	
	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.IPropertyDescriptor#getChildProperties()
	 */
	public IPropertyDescriptor[] getChildProperties() {
		// Never returns null. With no children it returns the shared EMPTY_DESCS. Otherwise it
		// returns a fresh array, so callers cannot change the child list through it.
		if (fDescriptors == null || fDescriptors.isEmpty()) {
			return IPropertyDescriptor.EMPTY_DESCS;
		}
		IPropertyDescriptor[] children = new IPropertyDescriptor[fDescriptors.size()];
		fDescriptors.toArray(children);
		return children;
	}

	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.IPropertyDescriptor#hasChildProperties()
	 */
	public boolean hasChildProperties() {
		return fDescriptors != null && fDescriptors.size() > 0;
	}

	/* (non-Javadoc)
	 * @see com.rallemex.ui.properties.IPropertyDescriptor#isCompatibleWith(com.rallemex.ui.properties.IPropertyDescriptor)
	 */
	public boolean isCompatibleWith(IPropertyDescriptor descriptor) {
		// Compatible only if both have the same child-ness, the same child count, the same
		// category, and compatible children at each position.
		if (descriptor.hasChildProperties() != hasChildProperties()) {
			return false;
		}
		int count = (fDescriptors != null)? fDescriptors.size() : 0;
		IPropertyDescriptor[] properties = descriptor.getChildProperties();
		if (count != properties.length) {
			return false;
		}
		if (!StringUtils.equals(getCategory(), descriptor.getCategory())) {
		    return false;
		}
		for (int i = 0; i < count; i++) {
			// Children are paired by index. The same children added in a different order are not
			// compatible, and each check runs from the other descriptor's child against ours.
			if (!properties[i].isCompatibleWith((IPropertyDescriptor)fDescriptors.get(i))) {
				return false;
			}
		}
		return true;
	}
}
