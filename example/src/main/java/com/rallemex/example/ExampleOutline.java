/*
 * Builds and shows a quick outline of a line-based text. parse reads the document line by line and
 * turns lines whose first word is section or item into a tree of Item nodes under a nameless root;
 * an end line closes the open section. setInput hands that tree to the inherited tree control, and
 * open selects the chosen node's line in the editor. Each Item records its line's offset and
 * length, and a section's fLength is widened to reach its end line or the end of the document.
 */
package com.rallemex.example;

import com.rallemex.ui.UIItem;
import com.rallemex.ui.text.TreeInformationControl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The quick outline of an .rxt file: its sections with their items. Choosing one selects its line.
 */
public class ExampleOutline extends TreeInformationControl {

    public ExampleOutline(Shell parent) {
        super(parent, SWT.RESIZE, SWT.V_SCROLL | SWT.H_SCROLL);
    }

    protected String getId() {
        return "com.rallemex.example.outline"; //$NON-NLS-1$
    }

    public void setInput(Object input) {
        inputChanged(input, null);
    }

    protected void open(Object element) {
        ITextEditor editor = getEditor();
        // Only the node's own line is selected (fLineLength), not the section's whole extent in
        // fLength.
        if (editor != null && element instanceof Item)
            editor.selectAndReveal(((Item) element).fOffset, ((Item) element).fLineLength);
    }

    /** The sections and items of the document, under a nameless root. */
    public static Item parse(IDocument document) {
        // section is the currently open section; items met outside any section hang directly under
        // root.
        Item root = new Item(null, "", 0, 0), section = null; //$NON-NLS-1$
        try {
            for (int i = 0; i < document.getNumberOfLines(); i++) {
                IRegion line = document.getLineInformation(i);
                // The line is trimmed and split into its first word and the rest: "  item  Foo
                // bar" gives keyword item and name "Foo bar", and an empty line gives just "".
                String[] words = document.get(line.getOffset(), line.getLength()).trim().split("\\s+", 2); //$NON-NLS-1$
                String name = words.length > 1 ? words[1] : ""; //$NON-NLS-1$
                if ("section".equals(words[0])) { //$NON-NLS-1$
                    // A section line while another section is open starts a new one; the earlier
                    // section is not closed and keeps its line length as fLength.
                    section = new Item(root, name, line.getOffset(), line.getLength());
                } else if ("item".equals(words[0])) { //$NON-NLS-1$
                    new Item(section != null ? section : root, name, line.getOffset(), line.getLength());
                } else if ("end".equals(words[0]) && section != null) { //$NON-NLS-1$
                    // The extent runs from the section line's start through the end line,
                    // including its delimiter: a section at offset 0 with an end line at 30 of
                    // length 4 gives 34.
                    section.fLength = document.getLineOffset(i) + document.getLineLength(i) - section.fOffset;
                    section = null;
                }
            }
        } catch (BadLocationException e) {
            // the document changed while it was read; the next parse sees it whole
        }
        // A section that is still open when the text ends reaches to the end of the document.
        if (section != null)
            section.fLength = document.getLength() - section.fOffset;
        return root;
    }

    /** A section or an item: its name, the offset and length of its line, and its whole length. */
    public static class Item implements UIItem {
        final String fName;
        final int fOffset;
        final int fLineLength;
        int fLength;
        private final Item fParent;
        private final List<Item> fChildren = new ArrayList<>();

        Item(Item parent, String name, int offset, int lineLength) {
            fParent = parent;
            fName = name;
            fOffset = offset;
            // The whole length starts as the line length; only parse widens it, and only for
            // sections.
            fLineLength = fLength = lineLength;
            if (parent != null)
                parent.fChildren.add(this);
        }

        public String getName() {
            return fName;
        }

        public Image getImage() {
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
        }

        public Object getParent() {
            return fParent;
        }

        public boolean hasChildren() {
            return !fChildren.isEmpty();
        }

        public Object[] getChildren() {
            return fChildren.toArray();
        }
    }
}
