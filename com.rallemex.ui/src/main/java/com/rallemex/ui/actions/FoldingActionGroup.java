package com.rallemex.ui.actions;

import com.rallemex.ui.editors.PlainTextEditor;
import com.rallemex.util.ArrayResourceBundle;

import java.util.ResourceBundle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.editors.text.IFoldingCommandIds;
import org.eclipse.ui.texteditor.TextOperationAction;

/**
 * The folding actions of an editor with folding support, registered on the editor under the ids
 * FoldingToggle, FoldingExpandAll, FoldingCollapseAll and FoldingRestore that its ruler's Folding
 * submenu shows. An editor creates it in createFoldingActions.
 */
public class FoldingActionGroup implements IProjectionListener {

    private static final ResourceBundle BUNDLE = new ArrayResourceBundle(new Object[][] {
            {"Folding_ExpandAll_label", "E&xpand All"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"Folding_CollapseAll_label", "Co&llapse All"}}); //$NON-NLS-1$ //$NON-NLS-2$

    private final ProjectionViewer fViewer;
    private final IAction fToggle;
    private final TextOperationAction fExpandAll;
    private final TextOperationAction fCollapseAll;

    public FoldingActionGroup(final PlainTextEditor editor, ITextViewer viewer) {
        fViewer = (ProjectionViewer) viewer;
        fToggle = new Action("&Enable Folding", IAction.AS_CHECK_BOX) { //$NON-NLS-1$
            public void run() {
                if (fViewer.canDoOperation(ProjectionViewer.TOGGLE))
                    fViewer.doOperation(ProjectionViewer.TOGGLE);
            }
        };
        fToggle.setActionDefinitionId(IFoldingCommandIds.FOLDING_TOGGLE);
        editor.setAction("FoldingToggle", fToggle); //$NON-NLS-1$

        fExpandAll = new TextOperationAction(BUNDLE, "Folding_ExpandAll_", editor, //$NON-NLS-1$
                ProjectionViewer.EXPAND_ALL, true);
        fExpandAll.setActionDefinitionId(IFoldingCommandIds.FOLDING_EXPAND_ALL);
        editor.setAction("FoldingExpandAll", fExpandAll); //$NON-NLS-1$

        fCollapseAll = new TextOperationAction(BUNDLE, "Folding_CollapseAll_", editor, //$NON-NLS-1$
                ProjectionViewer.COLLAPSE_ALL, true);
        fCollapseAll.setActionDefinitionId(IFoldingCommandIds.FOLDING_COLLAPSE_ALL);
        editor.setAction("FoldingCollapseAll", fCollapseAll); //$NON-NLS-1$

        IAction restore = new Action("&Reset Structure") { //$NON-NLS-1$
            public void run() {
                editor.resetProjection();
            }
        };
        restore.setActionDefinitionId(IFoldingCommandIds.FOLDING_RESTORE);
        editor.setAction("FoldingRestore", restore); //$NON-NLS-1$

        fViewer.addProjectionListener(this);
        update();
    }

    public void projectionEnabled() {
        update();
    }

    public void projectionDisabled() {
        update();
    }

    private void update() {
        fToggle.setChecked(fViewer.isProjectionMode());
        fExpandAll.update();
        fCollapseAll.update();
    }
}
