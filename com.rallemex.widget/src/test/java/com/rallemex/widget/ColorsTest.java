/*
 * Checks Colors: each named colour reads back from its own string, custom colours print as #RRGGBB
 * and read back regardless of case, and names read with surrounding spaces. Unreadable strings
 * give -1, and values without a name look up to null.
 */
package com.rallemex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

public class ColorsTest {

    @Test
    public void namesAndHexReadBack() {
        for (Colors.NamedColor color : Colors.COLORS) {
            assertSame(color, Colors.getColor(Colors.rgb(color.toString())));
        }
        Colors.NamedColor custom = new Colors.NamedColor(null, 0x12AB34);
        assertEquals("#12AB34", custom.toString());
        assertEquals(0x12AB34, Colors.rgb(custom.toString().toLowerCase()));
        assertEquals(0x12AB34, Colors.rgb(custom.getRGB()));
        assertEquals(Colors.rgb(new RGB(255, 0, 0)), Colors.rgb(" Red "));
        assertNull(Colors.getColor(0x12AB34));
    }

    @Test
    public void unreadableIsMinusOneWithNoName() {
        assertEquals(-1, Colors.rgb("bogus"));
        // A sign after '#' or only five hex digits is unreadable.
        assertEquals(-1, Colors.rgb("#+12345"));
        assertEquals(-1, Colors.rgb("#12345"));
        assertNull(Colors.getColor(-1));
        assertNull(Colors.getColor(Colors.rgb("bogus")));
    }
}
