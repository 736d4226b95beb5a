package com.rallemex.ui.actions;

import com.rallemex.ui.internal.UIImages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A retarget action with a drop-down menu of choices. Each menu item carries a parameter; picking
 * one makes it the current parameter and runs the target. The target gets the current parameter
 * in <code>Event.data</code>.
 */
public abstract class GroupRetargetAction extends RetargetEditorAction {

    private Object fParameter;
    private Menu fMenu;

    private Listener fItemListener = new Listener() {
        public void handleEvent(Event event) {
            setParameter(event.widget.getData());
            runWithEvent(event);
        }
    };

    public GroupRetargetAction(String id, String text) {
        super(id, text, IAction.AS_DROP_DOWN_MENU);
        setMenuCreator(new IMenuCreator() {
            public Menu getMenu(Control parent) {
                disposeMenu();
                fMenu = new Menu(parent);
                fillMenu(fMenu);
                return fMenu;
            }

            public Menu getMenu(Menu parent) {
                disposeMenu();
                fMenu = new Menu(parent);
                fillMenu(fMenu);
                return fMenu;
            }

            public void dispose() {
                disposeMenu();
            }
        });
    }

    /**
     * Fills the drop-down menu, usually with addItem; called each time the menu opens.
     */
    protected abstract void fillMenu(Menu menu);

    /**
     * Adds a push item whose selection makes <code>parameter</code> current and runs the action.
     *
     * @param imageKey the UIImages key of the item's image
     */
    protected MenuItem addItem(Menu menu, String text, String imageKey, boolean enabled, Object parameter) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setImage(UIImages.getImage(imageKey));
        item.setEnabled(enabled);
        item.setData(parameter);
        item.addListener(SWT.Selection, fItemListener);
        return item;
    }

    public Object getParameter() {
        return fParameter;
    }

    protected void setParameter(Object parameter) {
        fParameter = parameter;
    }

    public void run() {
        runWithEvent(new Event());
    }

    public void runWithEvent(Event event) {
        IAction action = getAction();
        if (action != null) {
            event.data = fParameter;
            action.runWithEvent(event);
        }
    }

    public void dispose() {
        disposeMenu();
        super.dispose();
    }

    private void disposeMenu() {
        if (fMenu != null && !fMenu.isDisposed())
            fMenu.dispose();
        fMenu = null;
    }
}
