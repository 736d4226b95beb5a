/*
 * Checks that a drop-down action registered in an EditorActionGroup follows the editor's action
 * that has the same id. Its enabled state and its tool item follow that target's enablement, and
 * running it passes a parameter to the target through the event. A dynamic proxy stands in for the
 * text editor. The group is retargeted by calling setEditor again, and dispose empties it.
 */
package com.rallemex.ui.actions;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

public class EditorActionGroupTest {

    /**
     * Records the event data it receives and replaces it with "applied", so the test can see the
     * data travel both ways.
     */
    static class Target extends Action {
        Object fReceived;

        Target() {
            setId("test.align");
        }

        public void runWithEvent(Event event) {
            fReceived = event.data;
            event.data = "applied";
        }
    }

    /**
     * Stubs the abstract parts of DropDownAction: it always offers "left" as its parameter and
     * records whatever parameter is given back.
     */
    static class TestDropDown extends DropDownAction {
        Object fApplied;

        TestDropDown() {
            super("test.align", "Align");
        }

        protected Control createPopup(Composite parent, int style) {
            return new Composite(parent, style);
        }

        protected void onSelectionChanged() {
        }

        protected ImageData getImageData(int state) {
            return null;
        }

        protected Object getParameter(Event event) {
            return "left";
        }

        protected void setParameter(Object parameter) {
            fApplied = parameter;
        }
    }

    /**
     * getAction returns the given action only when asked for that action's id. Every other call on
     * the proxy returns null.
     */
    private static ITextEditor editor(Action action) {
        return (ITextEditor) Proxy.newProxyInstance(ITextEditor.class.getClassLoader(),
                new Class[] { ITextEditor.class },
                (proxy, method, args) -> method.getName().equals("getAction") && action.getId().equals(args[0]) ? action : null);
    }

    @Test
    public void dropDownActionIsRetargetedToEditorActionOfSameId() {
        TestDropDown dropDown = new TestDropDown();
        EditorActionGroup group = new EditorActionGroup() {
            {
                registerAction(dropDown);
            }
        };
        assertSame(dropDown, group.getAction("test.align"));
        // With no editor set there is no target, so the registered action starts disabled.
        assertFalse(dropDown.isEnabled());

        Shell shell = new Shell();
        ToolBar bar = new ToolBar(shell, SWT.FLAT);
        new DropDownToolBarItem(dropDown).fill(bar, -1);
        ToolItem item = bar.getItem(0);
        // The tool item takes its enabled state from the action, so it is disabled too.
        assertFalse(item.getEnabled());

        Target target = new Target();
        // The editor supplies an action with id "test.align", which becomes the drop-down's target
        // and enables both the action and its tool item.
        group.setEditor(editor(target));
        assertSame(target, dropDown.getAction());
        assertTrue(dropDown.isEnabled());
        assertTrue(item.getEnabled());
        // Turning the target off and on must reach the drop-down and the tool item without another
        // setEditor call.
        target.setEnabled(false);
        assertFalse(dropDown.isEnabled());
        assertFalse(item.getEnabled());
        target.setEnabled(true);

        // the parameter goes to the target in Event.data, and what it leaves there comes back
        dropDown.run();
        assertEquals("left", target.fReceived);
        // run sends "left" in Event.data, and the "applied" value that Target leaves there is
        // handed to setParameter.
        assertEquals("applied", dropDown.fApplied);

        // This editor only has an action with id "other", so the drop-down loses its target and is
        // disabled again.
        group.setEditor(editor(new Action() {
            { setId("other"); }
        }));
        assertNull(dropDown.getAction());
        assertFalse(dropDown.isEnabled());
        // After dispose the group no longer returns the registered action.
        group.dispose();
        assertNull(group.getAction("test.align"));
        shell.dispose();
    }
}
