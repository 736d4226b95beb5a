package com.rallemex.ui.actions;

import com.rallemex.ui.editors.PlainTextEditor;
import com.rallemex.ui.internal.UIMessages;

import org.eclipse.jface.action.Action;

/**
 * Moves the caret to the bracket matching the one at the caret, or selects the text up to it,
 * through the editor's gotoMatchingBracket.
 */
public class GotoMatchingBracketAction extends Action {

    private final PlainTextEditor fEditor;
    private final boolean fSelect;

    public GotoMatchingBracketAction(PlainTextEditor editor, boolean select) {
        super(select ? UIMessages.SelectMatchingBracket_label : UIMessages.GotoMatchingBracket_label);
        fEditor = editor;
        fSelect = select;
    }

    public void run() {
        fEditor.gotoMatchingBracket(fSelect);
    }
}
