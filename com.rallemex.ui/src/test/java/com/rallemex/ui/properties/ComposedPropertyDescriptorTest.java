/*
 * Checks that both ComposedPropertyDescriptor constructors give display name "Position" and
 * category "Layout" for the same arguments.
 */
package com.rallemex.ui.properties;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ComposedPropertyDescriptorTest {
    @Test
    public void constructorsKeepDisplayNameAndCategoryApart() {
        IPropertyDescriptor d = new ComposedPropertyDescriptor("pos", "Position", "Layout", "where");
        assertEquals("Position", d.getDisplayName());
        assertEquals("Layout", d.getCategory());
        // The form with a trailing type argument must return the same display name and category as
        // the four-argument form.
        d = new ComposedPropertyDescriptor("pos", "Position", "Layout", "where", IPropertyDescriptor.T_SIMPLE);
        assertEquals("Position", d.getDisplayName());
        assertEquals("Layout", d.getCategory());
    }
}
