package com.rallemex.ui.tests;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/** Helpers of the workbench tests, which run on the UI thread. */
public final class TestUtil {
    private TestUtil() {
    }

    /** Runs the event loop until cond holds or the time is up; answers cond's last value. */
    public static boolean waitUntil(BooleanSupplier cond, long timeoutMs) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return cond.getAsBoolean();
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        return true;
    }

    public static void spin(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** A new, open project of that name (an older one is deleted first). */
    public static IProject project(String name) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (project.exists())
            project.delete(true, true, null);
        project.create(null);
        project.open(null);
        return project;
    }

    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    public static IEditorPart openEditor(IFile file) throws PartInitException {
        IEditorPart editor = IDE.openEditor(page(), file, true);
        spin(100);
        return editor;
    }

    public static void closeAll() {
        page().closeAllEditors(false);
        spin(50);
    }

    /** How often the licence stand-in's prompt has appeared (the runner closes it). */
    public static int licensePrompts() {
        return TestRunner.licensePrompts;
    }
}
