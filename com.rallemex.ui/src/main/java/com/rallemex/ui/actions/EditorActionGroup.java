package com.rallemex.ui.actions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This class plays similar role with <code>ActionGroup</code>s and it should
 * be used in conjunction with {@link GroupRetargetAction}s.
 * 
 */
public abstract class EditorActionGroup {
	
	protected ITextEditor editor;
	
	/**
	 * Maps action id to action. Registering a second action with the same id replaces the first.
	 */
	private Map actions;
	public EditorActionGroup() {
		actions = new HashMap();
	}
	
	public void setEditor(ITextEditor editor) {
		// Setting the same editor again is a no-op, so actions are not retargeted needlessly.
		if (this.editor == editor) {
			return;
		}
		this.editor = editor;
		updateActions();
	}
	
	/**
	 * Disposes only retargetable actions, then forgets all actions so the group holds no
	 * references afterwards.
	 */
	public void dispose() {
		if (actions.size() > 0) {
			for (Iterator iter = actions.values().iterator(); iter.hasNext();) {
				Object action = iter.next();
				if (action instanceof IRetargetAction) {
					((IRetargetAction)action).dispose();
				}
			}
			actions.clear();
		}
	}
	
	/**
	 * Retrieve the action with <code>actionId</code>.
	 * 
	 * @param actionId the action id
	 * @return the action
	 */
	public IAction getAction(String actionId) {
		return (IAction)actions.get(actionId);
	}
	
	/**
	 * Adds the actions of this group to the given action bars. By default this does nothing.
	 * 
	 * @param bars the action bars
	 */
	public void fillActionBars(IActionBars bars) {
	}
	
	/**
	 * Adds the actions of this group to the given context menu. By default this does nothing.
	 * Subclasses override. 
	 */
	public void fillContextMenu(IMenuManager menu) {
	}
	
	/**
	 * Retrieve the action contribution item.
	 * 
	 * @param id the action id
	 * @param register not used by this implementation
	 * @return the action contribution item
	 */
	public IContributionItem getContributionItem(String id, boolean register) {
		IAction action = getAction(id);
		// Unknown ids yield null. Otherwise every call wraps the action in a new contribution
		// item.
		return action == null ? null : new ActionContributionItem(action);
	}
	
	/**
	 * Registration does not retarget. A retargetable action gets its handler only on the next
	 * setEditor or updateActions.
	 */
	protected void registerAction(IAction action) {
		actions.put(action.getId(), action);
	}
	
	protected IAction getEditorAction(String id) {
		// With no editor every lookup is null, which clears the handler of each retargetable
		// action.
		return editor == null ? null : editor.getAction(id);
	}
	
	protected void updateActions() {
		if (actions.size() == 0) {
			return;
		}
		
		for (Iterator iter = actions.values().iterator(); iter.hasNext();) {
			Object action = iter.next();
			if (action instanceof IRetargetAction) {
				IRetargetAction retarget = (IRetargetAction)action;
				// Each retargetable action is bound to the editor action that has the same id. A
				// missing editor action unbinds it.
				retarget.setAction(getEditorAction(retarget.getId()));
			}
		}
	}
	
}
