/*
 * Checks, inside a running workbench, that the com.rallemex.ui bundle has been started and that
 * its two extension points, two views, tab-to-space command, editor preference page and the
 * example editor are registered. A single test looks each one up in the platform's registries and
 * asserts that it is present.
 */
package com.rallemex.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** The IDE starts with com.rallemex.ui active and its contributions registered. */
public class PlatformTest {
    @Test
    public void pluginIsActiveWithItsContributions() throws Exception {
        Bundle bundle = Platform.getBundle("com.rallemex.ui");
        // ACTIVE means the bundle has been started, not just resolved.
        assertEquals(Bundle.ACTIVE, bundle.getState());
        assertNotNull(Platform.getExtensionRegistry().getExtensionPoint("com.rallemex.ui.editorConfigurations"));
        assertNotNull(Platform.getExtensionRegistry().getExtensionPoint("com.rallemex.ui.taskScanner"));
        assertNotNull(PlatformUI.getWorkbench().getViewRegistry().find("com.rallemex.ui.views.palette"));
        assertNotNull(PlatformUI.getWorkbench().getViewRegistry().find("com.rallemex.ui.views.documentation"));
        // getCommand hands back a Command handle even for an unknown id, so isDefined is the real
        // check.
        Command command = PlatformUI.getWorkbench().getService(ICommandService.class)
                .getCommand("com.rallemex.ui.edit.text.tab2space");
        assertTrue(command.isDefined());
        // Order 0 is PreferenceManager.PRE_ORDER, so the whole node tree is walked and a nested
        // page is found as well.
        assertTrue(PlatformUI.getWorkbench().getPreferenceManager().getElements(0).stream()
                .anyMatch(node -> "com.rallemex.ui.preferences.editor".equals(node.getId())));
        assertNotNull(PlatformUI.getWorkbench().getEditorRegistry().findEditor("com.rallemex.example.editor"));
    }
}
