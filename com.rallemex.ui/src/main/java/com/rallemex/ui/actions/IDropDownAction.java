package com.rallemex.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An action shown by DropDownToolBarItem: a tool button whose arrow opens a popup control.
 */
public interface IDropDownAction extends IAction {

    /**
     * @param state <code>0</code> for the enabled image, <code>1</code> for the disabled one
     */
    public ImageDescriptor getImageDescriptor(int state);

    /**
     * Creates the drop-down popup in the given parent.
     */
    public Control createControl(Composite parent, int style);
}
