package com.rallemex.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.actions.RetargetAction;

/**
 * A retarget action whose target is set directly, usually to the active editor's action with the
 * same id. It runs the target and follows its enabled and checked state.
 */
public class RetargetEditorAction extends RetargetAction implements IRetargetAction {

    public RetargetEditorAction(String id, String text, int style) {
        super(id, text, style);
    }

    public void setAction(IAction action) {
        setActionHandler(action);
    }

    public IAction getAction() {
        return getActionHandler();
    }
}
