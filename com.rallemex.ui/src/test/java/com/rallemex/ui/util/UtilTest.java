/*
 * Checks two utilities: OverlayIcon drawing a small image onto a base image, and Message.format
 * filling PrefMessages patterns from one argument or an array of them.
 */
package com.rallemex.ui.util;

import static org.junit.Assert.*;

import com.rallemex.ui.preferences.PrefMessages;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

public class UtilTest {

    /**
     * Builds a square 24-bit direct-palette image with every pixel set to one packed value, so a
     * pixel read back shows which image it came from.
     */
    private static ImageData filled(int size, int pixel) {
        ImageData data = new ImageData(size, size, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                data.setPixel(x, y, pixel);
        return data;
    }

    @Test
    public void overlayIconDrawsOverlayInBottomRightCorner() {
        ImageData base = filled(16, 0xFFFFFF);
        ImageData image = new OverlayIcon(base, filled(8, 0xFF0000), 1, 0).getImageData(100);
        assertEquals(16, image.width);
        assertEquals(16, image.height);
        // Together these four reads bound the 8x8 overlay at x 7 to 14 and y 8 to 15, one column
        // short of the right edge and flush with the bottom.
        assertEquals(new RGB(255, 0, 0), image.palette.getRGB(image.getPixel(7, 8)));
        assertEquals(new RGB(255, 0, 0), image.palette.getRGB(image.getPixel(14, 15)));
        assertEquals(new RGB(255, 255, 255), image.palette.getRGB(image.getPixel(15, 15)));
        assertEquals(new RGB(255, 255, 255), image.palette.getRGB(image.getPixel(6, 8)));
    }

    @Test
    public void messageFormat() {
        assertEquals("'abc' is not a valid input.", Message.format(PrefMessages.Pre_invalid_input, "abc"));
        assertEquals("The tab width must be between 0 and 32.",
                Message.format(PrefMessages.TabSize_invalid, new String[] { "0", "32" }));
    }
}
