/*
 * Checks OverlayPreferenceStore, which keeps a copy of selected keys from a parent store. The copy
 * holds edits until propagate writes them through, and it follows parent changes once started.
 * load must come before start so the overlay begins with the parent's current values. Two more
 * tests drive an AbstractPreferencePage subclass whose check box is bound to an overlay key:
 * restoring defaults, and a page that gets no store.
 */
package com.rallemex.ui.preferences;

import static org.junit.Assert.*;

import com.rallemex.ui.preferences.OverlayPreferenceStore.OverlayKey;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class OverlayPreferenceStoreTest {

    @Test
    public void keepsEditsUntilPropagate() {
        PreferenceStore parent = new PreferenceStore();
        parent.setDefault("b", true);
        parent.setDefault("s", "4");
        // s has default "4" and current value "8", while b has only its default, true.
        parent.setValue("s", "8");
        OverlayPreferenceStore store = new OverlayPreferenceStore(parent, new OverlayKey[] {
                new OverlayKey(OverlayPreferenceStore.BOOLEAN, "b"),
                new OverlayKey(OverlayPreferenceStore.STRING, "s") });
        store.load();
        store.start();
        assertTrue(store.getBoolean("b"));
        assertEquals("8", store.getString("s"));

        // Edits stay in the overlay, so the parent still shows true and "8" until propagate.
        store.setValue("b", false);
        store.setValue("s", "2");
        assertTrue(parent.getBoolean("b"));
        assertEquals("8", parent.getString("s"));
        store.propagate();
        assertFalse(parent.getBoolean("b"));
        assertEquals("2", parent.getString("s"));

        // defaults reach the parent as defaults, only on propagate
        store.loadDefaults();
        assertTrue(store.getBoolean("b"));
        assertEquals("4", store.getString("s"));
        assertFalse(parent.getBoolean("b"));
        store.propagate();
        // After propagate, the parent's values equal its defaults, which isDefault reports for
        // both keys.
        assertTrue(parent.isDefault("b"));
        assertTrue(parent.isDefault("s"));

        // while started, changes made elsewhere in the parent are followed
        parent.setValue("s", "6");
        // The overlay was started and never stopped, so a value set directly in the parent shows
        // through.
        assertEquals("6", store.getString("s"));
    }

    static class Page extends AbstractPreferencePage {
        /**
         * The store is static, so it is shared by every Page and by both tests that use one.
         */
        static PreferenceStore gStore = new PreferenceStore();
        Button fBox;

        protected IPreferenceStore doGetPreferenceStore() {
            return gStore;
        }

        protected Control createContents(Composite parent) {
            // The check box is tied to the "box" key, which createOverlayStoreKeys declares as a
            // boolean.
            fBox = addCheckBox(parent, "box", "box", 1, 0);
            return fBox;
        }

        protected Plugin getPlugin() {
            return null;
        }

        protected String getPluginId() {
            return "test";
        }

        protected OverlayKey[] createOverlayStoreKeys() {
            return new OverlayKey[] { new OverlayKey(OverlayPreferenceStore.BOOLEAN, "box") };
        }
    }

    @Test
    public void restoreDefaultsClearsACheckBoxWhoseDefaultIsFalse() {
        // Only a value is set and no default. JFace's PreferenceStore then reports false as the
        // default for a boolean.
        Page.gStore.setValue("box", true);
        Page page = new Page();
        Shell shell = new Shell();
        page.createControl(shell);
        assertTrue(page.fBox.getSelection());
        // performDefaults must set the box to that false default, clearing the selection the
        // stored true value gave it.
        page.performDefaults();
        assertFalse(page.fBox.getSelection());
        shell.dispose();
    }

    @Test
    public void pageWithoutAStoreTakesClicksAndOk() {
        // doGetPreferenceStore returns null and getPlugin returns a bare Plugin, so the page runs
        // without the shared store.
        Page page = new Page() {
            protected IPreferenceStore doGetPreferenceStore() {
                return null;
            }

            protected Plugin getPlugin() {
                return new Plugin() {
                };
            }
        };
        Shell shell = new Shell();
        page.createControl(shell);
        page.fBox.setSelection(true);
        page.fBox.notifyListeners(SWT.Selection, new Event());
        // The test expects a simulated click followed by OK to succeed on this page.
        assertTrue(page.performOk());
        shell.dispose();
    }
}
