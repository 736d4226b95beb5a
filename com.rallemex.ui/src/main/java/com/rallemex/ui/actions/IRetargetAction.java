package com.rallemex.ui.actions;

import org.eclipse.jface.action.IAction;

/**
 * An action that runs another action, its target, chosen by id; see EditorActionGroup.
 */
public interface IRetargetAction {

    public String getId();

    /**
     * Sets the action this one runs and follows; <code>null</code> leaves it disabled.
     */
    public void setAction(IAction action);

    public void dispose();
}
