/*
 * Holds named descriptors, attribute groups and a category mapping, along with a grammar name and
 * a default category, and add merges several such sets into one. Descriptors, attributes and
 * attribute references form a tree through the Node interface. A Descriptor holds attributes, an
 * Attribute can hold nested nodes, and an AttributeRef is a leaf that ignores added children.
 */
package com.rallemex.ui.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Descriptors {

	public interface Node {
		public void add(Node node);

		public List getChildren();
	}

	String grammar;
	String defaultCategory;
	boolean isCaseSensitive;
	Map categories = new HashMap();
	Map descriptors = new HashMap();
	Map attrGroups = new HashMap();

	public String getGrammar() {
		return grammar;
	}

	public String getDefaultCategory() {
		return defaultCategory;
	}

	// Maps a category name to its stored value, or returns the name itself when it is unmapped;
	// null gives null.
	public String getCategory(String category) {
		String value = null;
		if (category != null) {
			value = (String) categories.get(category);
		}
		return value == null ? category : value;
	}

	public Descriptor getDescriptor(String name) {
		// When lookups are not case-sensitive the name is lowercased, so only entries stored under
		// lowercase keys are found, and the name must not be null.
		if (!isCaseSensitive) {
			name = name.toLowerCase();
		}
		return (Descriptor) descriptors.get(name);
	}

	public Descriptor getAttrGroup(String name) {
		if (!isCaseSensitive) {
			name = name.toLowerCase();
		}
		return (Descriptor) attrGroups.get(name);
	}

	// Grammar and default category keep the first non-null value, while map entries from descs
	// overwrite existing ones with the same key; isCaseSensitive is not merged.
	void add(Descriptors descs) {
		if (grammar == null)
			grammar = descs.grammar;
		if (defaultCategory == null)
			defaultCategory = descs.defaultCategory;
		if (descs.attrGroups.size() > 0)
			attrGroups.putAll(descs.attrGroups);
		if (descs.categories.size() > 0)
			categories.putAll(descs.categories);
		if (descs.descriptors.size() > 0)
			descriptors.putAll(descs.descriptors);
	}

	public static class AttributeRef implements Node {
		String ref;
		String label;

		public AttributeRef(String ref, String label) {
			super();
			this.ref = ref;
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public String getReference() {
			return ref;
		}

		public void add(Node node) {
			// do nothing
		}

		public List getChildren() {
			return Collections.EMPTY_LIST;
		}
	}

	public static class Attribute implements Node {
		String label;
		String type;
		String select;
		String category;
		String enumeration;

		List subAttrs;
		int editable;

		public Attribute(String label) {
			this.label = label;
		}

		public String getCategory() {
			return category;
		}

		public String getEnumeration() {
			return enumeration;
		}

		public String getLabel() {
			return label;
		}

		public String getSelect() {
			return select;
		}

		public String getType() {
			return type;
		}

		public boolean isEditable() {
			// A positive flag means editable and a negative one means not; zero means editable
			// only when the attribute has no sub-attributes.
			return editable > 0 || (editable == 0 && subAttrs == null);
		}

		public void add(Node node) {
			if (subAttrs == null) {
				subAttrs = new ArrayList(4);
			}
			subAttrs.add(node);
		}

		public List getChildren() {
			return subAttrs != null ? Collections.unmodifiableList(subAttrs) : Collections.EMPTY_LIST;
		}
	}

	public static class Descriptor implements Node {
		String name;
		private Map categories;
		List attrs = new ArrayList();

		public Descriptor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void add(Node node) {
			attrs.add(node);
		}

		public List getChildren() {
			return Collections.unmodifiableList(attrs);
		}

		/**
		 * Stores a copy, so later changes to the caller's map do not affect it; a null or empty
		 * map leaves the previous categories unchanged.
		 */
		public void setCategory(Map category) {
			if (category != null && category.size() > 0)
				this.categories = new HashMap(category);
		}

		public String getCategory(String type) {
			// Returns null when no categories were ever set or the type is unmapped.
			return categories != null ? (String) categories.get(type) : null;
		}

	}

}
