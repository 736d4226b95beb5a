package com.rallemex.ui.text;

import com.rallemex.ui.editors.PlainTextEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Activates, for an editor, a CorrectionCommandHandler for every command of the correction
 * category (com.rallemex.ui.category.correction); the editor's findCorrection gives the proposal
 * for the command id. The handlers are active while the editor is the active part.
 */
public class CorrectionCommandInstaller {

    public static final String CATEGORY_ID = "com.rallemex.ui.category.correction"; //$NON-NLS-1$

    private IHandlerService fHandlerService;
    private List fActivations;

    public void registerCommands(PlainTextEditor editor) {
        ICommandService commandService = editor.getSite().getService(ICommandService.class);
        IHandlerService handlerService = editor.getSite().getService(IHandlerService.class);
        if (commandService == null || handlerService == null)
            return;
        Category category = commandService.getCategory(CATEGORY_ID);
        fActivations = new ArrayList();
        fHandlerService = handlerService;
        Command[] commands = commandService.getDefinedCommands();
        for (int i = 0; i < commands.length; i++) {
            try {
                if (category.equals(commands[i].getCategory())) {
                    String id = commands[i].getId();
                    fActivations.add(handlerService.activateHandler(id,
                            new CorrectionCommandHandler(editor, id)));
                }
            } catch (NotDefinedException e) {
                // an undefined category matches nothing
            }
        }
    }

    public void deregisterCommands() {
        if (fHandlerService != null) {
            fHandlerService.deactivateHandlers(fActivations);
            fHandlerService = null;
            fActivations = null;
        }
    }
}
