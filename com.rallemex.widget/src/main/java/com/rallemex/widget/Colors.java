package com.rallemex.widget;

import java.util.Locale;
import java.util.Objects;

import org.eclipse.swt.graphics.RGB;

/**
 * The named colours (the sixteen of HTML) and conversions between colour names, "#RRGGBB" text,
 * RGB and packed 0xRRGGBB values.
 */
public final class Colors {

    /**
     * A packed 0xRRGGBB colour value with an optional name. Its text is the name, or "#RRGGBB"
     * when it has none, and {@link Colors#rgb(String)} reads either back.
     */
    public static class NamedColor {
        private final String fName;
        private final int fRGB;

        public NamedColor(String name, int rgb) {
            fName = name;
            fRGB = rgb;
        }

        public String getName() {
            return fName;
        }

        /**
         * The packed 0xRRGGBB value; -1 for an entry that stands for no colour.
         */
        public int getValue() {
            return fRGB;
        }

        public RGB getRGB() {
            return new RGB((fRGB >> 16) & 0xFF, (fRGB >> 8) & 0xFF, fRGB & 0xFF);
        }

        public boolean equals(Object obj) {
            return obj instanceof NamedColor && ((NamedColor) obj).fRGB == fRGB
                    && Objects.equals(((NamedColor) obj).fName, fName);
        }

        public int hashCode() {
            return fRGB;
        }

        public String toString() {
            return fName != null ? fName : String.format("#%06X", fRGB & 0xFFFFFF);
        }
    }

    /**
     * The named colours in the order the colour list shows them, eight a row.
     */
    static final NamedColor[] COLORS = {
        new NamedColor("black", 0x000000), new NamedColor("maroon", 0x800000), new NamedColor("green", 0x008000),
        new NamedColor("olive", 0x808000), new NamedColor("navy", 0x000080), new NamedColor("purple", 0x800080),
        new NamedColor("teal", 0x008080), new NamedColor("gray", 0x808080), new NamedColor("silver", 0xC0C0C0),
        new NamedColor("red", 0xFF0000), new NamedColor("lime", 0x00FF00), new NamedColor("yellow", 0xFFFF00),
        new NamedColor("blue", 0x0000FF), new NamedColor("fuchsia", 0xFF00FF), new NamedColor("aqua", 0x00FFFF),
        new NamedColor("white", 0xFFFFFF),
    };

    private Colors() {
    }

    public static int rgb(RGB rgb) {
        return (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
    }

    /**
     * Reads a colour name (any case) or "#RRGGBB"; returns -1 for anything else.
     */
    public static int rgb(String text) {
        String s = text == null ? "" : text.trim().toLowerCase(Locale.ENGLISH);
        if (s.matches("#[0-9a-f]{6}")) {
            return Integer.parseInt(s.substring(1), 16);
        }
        for (NamedColor color : COLORS) {
            if (color.fName.equals(s)) {
                return color.fRGB;
            }
        }
        return -1;
    }

    /**
     * The named colour of that value, or null when the value has no name (as -1 has none).
     */
    public static NamedColor getColor(int rgb) {
        for (NamedColor color : COLORS) {
            if (color.fRGB == rgb) {
                return color;
            }
        }
        return null;
    }
}
