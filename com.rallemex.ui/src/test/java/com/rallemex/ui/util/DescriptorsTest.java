/*
 * Checks that Descriptors.add takes the added object's default category but keeps the receiver's
 * own grammar.
 */
package com.rallemex.ui.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DescriptorsTest {
    @Test
    public void addTakesTheDefaultCategoryNotTheGrammar() {
        Descriptors first = new Descriptors();
        first.grammar = "g1";
        Descriptors second = new Descriptors();
        second.grammar = "g2";
        second.defaultCategory = "style";
        // second has grammar g2 and category "style". After add, first still has g1 and now has
        // "style".
        first.add(second);
        assertEquals("g1", first.getGrammar());
        assertEquals("style", first.getDefaultCategory());
    }
}
