/*
 * Checks that PaletteReader reads palette XML, with optional translations, and writes it back
 * without loss. A helper reads XML text, optionally with a properties bundle. Another helper
 * flattens a palette into one string so two palettes can be compared. The second test checks that
 * XML with a different root element is refused.
 */
package com.rallemex.palette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.PropertyResourceBundle;

import org.junit.Test;

public class PaletteReaderTest {

    /**
     * A null translations string gives no bundle. Otherwise the text is parsed as a properties
     * file from ISO-8859-1 bytes.
     */
    private static Palette read(String xml, String translations) throws IOException {
        return new PaletteReader().read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                translations == null ? null : new PropertyResourceBundle(
                        new ByteArrayInputStream(translations.getBytes(StandardCharsets.ISO_8859_1))), null);
    }

    /** Flattens a palette to compare it: labels, icons and sources in order. */
    private static String dump(Palette palette) {
        StringBuilder b = new StringBuilder();
        for (PaletteCategory c : palette.getCategories()) {
            b.append("C[").append(c.getLabel()).append("]\n");
            for (PaletteSnippet s : c.getSnippets())
                b.append(" S[").append(s.getLabel()).append('|').append(s.getIconURL()).append('|')
                        .append(s.toSource()).append("]\n");
        }
        return b.toString();
    }

    @Test
    public void writtenPaletteReadsBackTheSame() throws IOException {
        // %html and %bold are keys found in the bundle. The second label uses entity escapes.
        // %%literal is the escaped form of a label that begins with %.
        Palette palette = read("<palette><category label='%html'>"
                + "<snippet label='%bold' icon='tag'><![CDATA[<b>${cursor}</b>]]></snippet>"
                + "<snippet label='Two &amp; &lt;lines&gt;'>  first\n\tsecond ]]&gt; &amp;\n</snippet>"
                + "</category><category label='%%literal'/></palette>", "html=HTML\nbold=Bold text\n");
        // Entities are decoded, the CDATA text is kept as written, the leading spaces, tab and
        // line breaks of the second snippet survive, and a snippet with no icon reports null.
        assertEquals("C[HTML]\n S[Bold text|tag|<b>${cursor}</b>]\n S[Two & <lines>|null|  first\n\tsecond ]]> &\n]\n"
                + "C[%literal]\n", dump(palette));

        // a category and a snippet added as the page's actions do, with Windows line ends
        PaletteCategory category = new PaletteCategory();
        // The label starts with % and holds a space, so it looks like a key with a default. The
        // round trip requires it to come back exactly as set, not treated as a key.
        category.setLabel("%not a key");
        PaletteSnippet snippet = new PaletteSnippet();
        snippet.setLabel("crlf");
        PaletteSnippet.Text text = new PaletteSnippet.Text();
        // The CRLF and the lone CR must survive write and read, because dump compares toSource of
        // both palettes.
        text.appendContent("a\r\nb\r");
        snippet.setNode(text);
        category.addSnippet(snippet);
        palette.addCategory(category);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PaletteReader().write(out, palette);
        // Reading back without a bundle means the translated labels "HTML" and "Bold text" must
        // have been written as plain text.
        Palette again = new PaletteReader().read(new ByteArrayInputStream(out.toByteArray()), null, null);
        assertEquals(dump(palette), dump(again));
    }

    @Test
    public void otherXmlIsRefused() {
        try {
            // The root element is not palette, so read must fail with IOException.
            read("<descriptors/>", null);
            fail();
        } catch (IOException e) {
            // expected: not a palette file
        }
    }
}
