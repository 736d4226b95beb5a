package com.rallemex.ui.editors;

import com.rallemex.ui.text.TemplateInformationControlCreator;
import com.rallemex.ui.text.TextTools;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates the hover of collapsed folding regions: the hidden text shown as source with the
 * editor's text tools, or as plain text when the editor has none.
 */
public class HoverControlCreator implements IInformationControlCreator {

    private PlainTextEditor fEditor;

    public HoverControlCreator(PlainTextEditor editor) {
        fEditor = editor;
    }

    public IInformationControl createInformationControl(Shell parent) {
        TextTools tools = fEditor.getTextTools();
        if (tools != null)
            return new TemplateInformationControlCreator(tools).createInformationControl(parent);
        return new DefaultInformationControl(parent);
    }
}
