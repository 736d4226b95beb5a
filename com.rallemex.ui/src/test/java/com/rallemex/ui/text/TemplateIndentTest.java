/*
 * Checks template text formatting. CodeIndenter reindents the later lines of inserted text to
 * match the insertion line and uses that document's line delimiter. EncodedTemplateContext escapes
 * special characters in a template and then indents it.
 */
package com.rallemex.ui.text;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.junit.Test;

/** Template indentation and escaping. */
public class TemplateIndentTest {

    @Test
    public void indentsLaterLinesLikeTheInsertionLine() throws Exception {
        // Indentation is the line's leading white space, tabs kept; delimiters become the document's.
        Document doc = new Document("x\n\t  foo(");
        // Offset 8 is at the "(" on the line "\t  foo(", so the indent is "\t  ", and the CRLF in
        // the text becomes the document's "\n".
        assertEquals("a\n\t  b\n\t  c", new CodeIndenter(doc, 8).format("a\nb\r\nc"));
        // Inside the leading white space only the part before the offset counts.
        doc = new Document("x\r\n      y");
        // The line starts at offset 3, so offset 5 is two spaces into the six-space indent, and
        // only "  " is used, with the document's "\r\n".
        assertEquals("a\r\n  b", new CodeIndenter(doc, 5).format("a\nb"));
        // Single-line text has no later lines to indent.
        assertEquals("one", new CodeIndenter(doc, 0).format("one"));
    }

    @Test
    public void encodedContextEscapesThenIndents() throws Exception {
        TemplateContextType type = new TemplateContextType("t");
        type.addResolver(new GlobalTemplateVariables.Cursor());
        Document doc = new Document("    key");
        // The context covers "key" at offsets 4 to 6, whose line begins with four spaces.
        EncodedTemplateContext context = new EncodedTemplateContext(type, doc, 4, 3);
        Template template = new Template("key", "", "t", "a<b&c\n${cursor}>", true);
        // ${cursor} resolves to nothing, and the second line gets the four-space indent.
        assertEquals("a<b&c\n    >", context.evaluate(template).getString());
        context.setEscaping(true);
        // With escaping on, < and & become entities, while the > the test expects stays unescaped.
        assertEquals("a&lt;b&amp;c\n    >", context.evaluate(template).getString());
    }
}
