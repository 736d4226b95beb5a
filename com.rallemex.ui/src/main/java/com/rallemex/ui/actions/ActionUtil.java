package com.rallemex.ui.actions;

import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.keys.IBindingService;

/**
 * Some common utility methods used in shortcut actions.
 * 
 */
public class ActionUtil {
	
	/**
	 * Retrieve shortcut string of <code>commandId</code>'s.
	 * @param commandId the command id 
	 * @return shortcut string
	 */
	public static String getShortCutString(String commandId) {
		// A null command id yields null without touching the workbench.
		if (commandId != null) {
			IBindingService service = (IBindingService)PlatformUI.getWorkbench().getAdapter(IBindingService.class);
			if (service != null) {
				TriggerSequence[] sequences = service.getActiveBindingsFor(commandId);
				// Only the first active binding is reported. A command with no binding yields
				// null.
				if (sequences.length > 0) {
					return sequences[0].format();
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns if the <code>editor</code> is editable.
	 * @param editor the text editor
	 * @return if the <code>editor</code> is editable
	 */
	public static boolean isEditable(TextEditor editor) {
		// Delegates to the editor's input-state validation. The result is true when the input may
		// be modified.
		return editor.validateEditorInputState();
	}
	
}
