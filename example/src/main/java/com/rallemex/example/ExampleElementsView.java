/*
 * Builds three sample elements from descriptor data read for the example editor, lists them in a
 * table, and lets the Properties view show and edit them. createPartControl reads the descriptors
 * and turns the "shape" and "label" descriptors into property descriptors through
 * createDescriptors and createDescriptor. Each Element gets those descriptors plus its starting
 * "id=value" pairs. The table becomes the site's selection provider, and getAdapter gives the
 * Properties view a page that refreshes the table after each edit. Element keeps values keyed by
 * property id, so the ids that createDescriptor builds must match the keys in the value strings.
 */
package com.rallemex.example;

import com.rallemex.ui.properties.ComposedPropertyDescriptor;
import com.rallemex.ui.properties.IConverter;
import com.rallemex.ui.properties.IPropertyDescriptor;
import com.rallemex.ui.properties.IPropertyListener;
import com.rallemex.ui.properties.IPropertyProvider;
import com.rallemex.ui.properties.PropertySheetPage;
import com.rallemex.ui.properties.SimplePropertyDescriptor;
import com.rallemex.ui.util.Descriptors;
import com.rallemex.ui.util.ExtensionReader;
import com.rallemex.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * Lists a few elements whose properties are described by the example's descriptors include
 * (descriptors/elements.xml, contributed for the example editor). The Properties view shows and
 * edits them through a PropertySheetPage.
 */
public class ExampleElementsView extends ViewPart {
    public static final String ID = "com.rallemex.example.elements"; //$NON-NLS-1$
    /**
     * The descriptors are looked up under the example editor's id, so this view reads the same
     * descriptor contribution as that editor.
     */
    static final String EDITOR_ID = "com.rallemex.example.editor"; //$NON-NLS-1$

    private TableViewer fViewer;
    /**
     * Set in createPartControl, so getElements returns null until the part control exists.
     */
    private Element[] fElements;

    @Override
    public void createPartControl(Composite parent) {
        // createDescriptors accepts a null result and then gives an empty array, so the elements
        // would still be listed but show no properties.
        Descriptors descs = ExtensionReader.getDescriptors(EDITOR_ID);
        // One descriptor array serves both shape elements; each Element keeps its own values map,
        // so sharing the descriptors shares no values.
        IPropertyDescriptor[] shape = createDescriptors(descs, "shape"); //$NON-NLS-1$
        // Keys must equal the built ids: a reference labelled position whose group holds x and y
        // gives the ids position.x and position.y, matching "position.x=10" here.
        fElements = new Element[] {
                new Element(shape, "name=Circle", "id=s1", "kind=circle", "color=red", "position.x=10", "position.y=20"),
                new Element(shape, "name=Square", "id=s2", "kind=square", "color=#0080FF", "position.x=40",
                        "position.y=20"),
                new Element(createDescriptors(descs, "label"), "name=Title", "text=Hello", "color=black", "position.x=0",
                        "position.y=0") };
        fViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION);
        fViewer.setContentProvider(ArrayContentProvider.getInstance());
        // LabelProvider shows toString(), which Element answers with its name value, so the rows
        // read Circle, Square and Title.
        fViewer.setLabelProvider(new LabelProvider());
        fViewer.setInput(fElements);
        // Table selections reach the Properties view, which then asks this part's getAdapter for
        // its page.
        getSite().setSelectionProvider(fViewer);
    }

    public TableViewer getViewer() {
        return fViewer;
    }

    public Element[] getElements() {
        return fElements;
    }

    @Override
    public void setFocus() {
        fViewer.getControl().setFocus();
    }

    /**
     * The Properties view asks for its page here. After each edit the list and the page show the
     * new values.
     */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IPropertySheetPage.class) {
            // A new page is made for each request, and the listener below captures that very page,
            // so each page updates itself.
            final PropertySheetPage page = new PropertySheetPage();
            page.addPropertyListener(new IPropertyListener() {
                public void propertyAboutToBeChanged(IPropertyProvider[] providers, IPropertyDescriptor descriptor) {
                }

                // Refreshing updates the row labels, for example after a rename; passing the same
                // selection again makes the page reread every value, including composed values
                // that join their children.
                public void propertyChanged(IPropertyProvider[] providers, IPropertyDescriptor descriptor) {
                    fViewer.refresh();
                    page.selectionChanged(ExampleElementsView.this, fViewer.getSelection());
                }
            });
            return adapter.cast(page);
        }
        return super.getAdapter(adapter);
    }

    /**
     * Turns the attributes of the named descriptor into property descriptors: types text, enum and
     * color; a reference to an attribute group, or an attribute with attributes inside, becomes a
     * composed property. A property's category is its own, else the one listing it in the
     * descriptor, else the default category, shown by its label.
     */
    static IPropertyDescriptor[] createDescriptors(Descriptors descs, String name) {
        // A null Descriptors and an unknown name both give EMPTY_DESCS, so callers never get null.
        Descriptors.Descriptor descriptor = descs == null ? null : descs.getDescriptor(name);
        if (descriptor == null) {
            return IPropertyDescriptor.EMPTY_DESCS;
        }
        List<IPropertyDescriptor> result = new ArrayList<>();
        for (Object node : descriptor.getChildren()) {
            // Top-level nodes start with an empty id prefix and no inherited category, so each one
            // looks up its own category.
            result.add(createDescriptor(descs, descriptor, (Descriptors.Node) node, "", null)); //$NON-NLS-1$
        }
        return result.toArray(new IPropertyDescriptor[result.size()]);
    }

    private static IPropertyDescriptor createDescriptor(Descriptors descs, Descriptors.Descriptor descriptor,
            Descriptors.Node node, String prefix, String category) {
        // Children default to the node's own nested nodes; for a reference they are replaced by
        // the named group's children when that group exists.
        List<?> children = node.getChildren();
        String label;
        String id;
        if (node instanceof Descriptors.AttributeRef) {
            Descriptors.AttributeRef ref = (Descriptors.AttributeRef) node;
            // A reference without a label is named by what it references, and that name is also
            // its id segment.
            label = ref.getLabel() != null ? ref.getLabel() : ref.getReference();
            id = prefix + label;
            Descriptors.Descriptor group = descs.getAttrGroup(ref.getReference());
            // With no such group the reference keeps its own children; if it has none, it becomes
            // a composed property with no children.
            children = group != null ? group.getChildren() : children;
            // Only the outermost node looks up a category. Nested nodes receive their parent's, so
            // a whole group shows under one category.
            if (category == null) {
                category = getCategory(descs, descriptor, label, null);
            }
        } else {
            Descriptors.Attribute attr = (Descriptors.Attribute) node;
            label = attr.getLabel();
            // The id uses the attribute's select when it is set, else its label; the label stays
            // the displayed name either way.
            id = prefix + (attr.getSelect() != null ? attr.getSelect() : label);
            if (category == null) {
                category = getCategory(descs, descriptor, label, attr.getCategory());
            }
            // Only an attribute without children becomes a leaf Property; one with children falls
            // through and is composed like a reference.
            if (children.isEmpty()) {
                return new Property(id, category, label, attr);
            }
        }
        ComposedPropertyDescriptor composed = new ComposedPropertyDescriptor(id, label, category, null);
        for (Object child : children) {
            // Each child gets this id plus a dot as its prefix and inherits this category, so
            // nested ids are dot paths such as position.x.
            composed.add(createDescriptor(descs, descriptor, (Descriptors.Node) child, id + ".", category)); //$NON-NLS-1$
        }
        return composed;
    }

    private static String getCategory(Descriptors descs, Descriptors.Descriptor descriptor, String name, String own) {
        // Order of choice: the attribute's own category id, then the category the descriptor gives
        // this name, then the default category id; descs.getCategory then resolves the chosen id
        // to the returned value.
        String id = own != null ? own : descriptor.getCategory(name);
        return descs.getCategory(id != null ? id : descs.getDefaultCategory());
    }

    /** A property read from an attribute, with its editable state and choices. */
    static class Property extends SimplePropertyDescriptor {
        final boolean fEditable;
        final String[] fChoices;

        Property(String id, String category, String label, Descriptors.Attribute attr) {
            // The attribute type picks the kind: "enum" gives T_ENUM, "color" gives T_COLOR, and
            // any other type or none gives T_SIMPLE.
            super(id, category, label, null, "enum".equals(attr.getType()) ? T_ENUM //$NON-NLS-1$
                    : "color".equals(attr.getType()) ? T_COLOR : T_SIMPLE); //$NON-NLS-1$
            fEditable = attr.isEditable();
            // Choices come from the comma-separated enumeration, or null when the attribute has
            // none; getChoiceOfValues hands them out as stored.
            fChoices = attr.getEnumeration() != null ? StringUtils.split(attr.getEnumeration(), ',', false) : null;
        }
    }

    /**
     * An element of the view: its values by property id. The viewer hands each method the
     * descriptor itself; a composed property's value joins its children's.
     */
    public static class Element implements IPropertyProvider {
        private final IPropertyDescriptor[] fDescriptors;
        /**
         * Keys are property id strings. Values start as strings and afterwards hold whatever
         * setPropertyValue is given.
         */
        private final Map<Object, Object> fValues = new HashMap<>();

        Element(IPropertyDescriptor[] descriptors, String... values) {
            fDescriptors = descriptors;
            for (String value : values) {
                // The split is at the first '=', so "position.x=10" gives key position.x and value
                // "10". A string without '=' makes substring(0, -1) throw, so every entry needs
                // one.
                int i = value.indexOf('=');
                fValues.put(value.substring(0, i), value.substring(i + 1));
            }
        }

        /** The value of the property with the given id. */
        public Object getValue(String id) {
            return fValues.get(id);
        }

        @Override
        public String toString() {
            // String.valueOf shows a missing name as "null" instead of throwing.
            return String.valueOf(fValues.get("name")); //$NON-NLS-1$
        }

        public IPropertyDescriptor[] getPropertyDescriptors() {
            return fDescriptors;
        }

        public IConverter getConverter(Object id) {
            return null;
        }

        public Object getPropertyValue(Object id) {
            // The id passed in is the descriptor object itself, not its id string.
            IPropertyDescriptor descriptor = (IPropertyDescriptor) id;
            if (descriptor.hasChildProperties()) {
                StringBuilder b = new StringBuilder();
                for (IPropertyDescriptor child : descriptor.getChildProperties()) {
                    // A composed value joins its children's values with ", ", recursing into
                    // nested groups; position with x=10 and y=20 reads "10, 20".
                    b.append(b.length() > 0 ? ", " : "").append(getPropertyValue(child)); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return b.toString();
            }
            // An id that has no stored value gives null.
            return fValues.get(descriptor.getId());
        }

        public boolean isPropertyEditable(Object id) {
            // Composed descriptors, and anything else that is not a Property, are read-only; a
            // Property follows its attribute's editable flag.
            return id instanceof Property && ((Property) id).fEditable;
        }

        public void setPropertyValue(Object id, Object value) {
            // The value is stored under the descriptor's id, so both getValue and getPropertyValue
            // return the new value afterwards.
            fValues.put(((IPropertyDescriptor) id).getId(), value);
        }

        /**
         * isPropertyResettable is false for every property, so a caller that checks it first never
         * reaches resetPropertyValue, which throws.
         */
        public boolean isPropertyResettable(Object id) {
            return false;
        }

        public void resetPropertyValue(Object id) {
            throw new UnsupportedOperationException();
        }

        public Object[] getChoiceOfValues(Object id) {
            // Composed descriptors offer no choices; a Property returns its split enumeration, or
            // null.
            return id instanceof Property ? ((Property) id).fChoices : null;
        }
    }
}
