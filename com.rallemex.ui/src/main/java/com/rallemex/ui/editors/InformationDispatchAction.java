package com.rallemex.ui.editors;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.eclipse.ui.texteditor.TextOperationAction;

/**
 * Shows information at the caret in a focusable popup. The platform's own dispatch action of the
 * editor (id ShowInformation) does the work: it moves the focus into an open hover, or re-opens
 * the hover being shown so that it takes the focus; otherwise the given text operation action
 * runs, which opens the configuration's information presenter.
 */
public class InformationDispatchAction extends TextEditorAction {

    private final PlainTextEditor fEditor;
    private final TextOperationAction fSourceAction;

    public InformationDispatchAction(ResourceBundle bundle, String prefix,
            PlainTextEditor editor, TextOperationAction sourceAction) {
        super(bundle, prefix, editor);
        fEditor = editor;
        fSourceAction = sourceAction;
    }

    public void run() {
        IAction dispatch = fEditor.getAction(ITextEditorActionConstants.SHOW_INFORMATION);
        if (dispatch != null && dispatch != this)
            dispatch.run();
        else if (fSourceAction.isEnabled())
            fSourceAction.run();
    }
}
