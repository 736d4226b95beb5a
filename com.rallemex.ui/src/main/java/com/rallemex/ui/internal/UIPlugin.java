/*
 * Keeps the single plug-in instance in a static field set by the constructor, so that static
 * helpers such as log and getActivePage can reach it. start brings up the buffer manager before
 * the task builder, and stop shuts them down in reverse order. The document provider and license
 * are created lazily, on first request.
 */
package com.rallemex.ui.internal;

import com.rallemex.buffer.BufferManager;
import com.rallemex.license.License;
import com.rallemex.ui.tasks.TaskBuilder;
import com.rallemex.ui.text.TextDocumentProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle activator. Starting it creates the buffer manager and the task builder.
 */
public class UIPlugin extends AbstractUIPlugin {
    public static final String PLUGIN_ID = "com.rallemex.ui"; //$NON-NLS-1$

    /**
     * Null until the framework constructs the activator; the static log methods need it set.
     */
    private static UIPlugin gPlugin;

    private TextDocumentProvider fDocumentProvider;
    private License fLicense;

    public UIPlugin() {
        gPlugin = this;
    }

    public static UIPlugin getDefault() {
        return gPlugin;
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Called for its effect of creating the shared buffer manager before the task builder
        // starts.
        BufferManager.getDefault();
        TaskBuilder.startup();
    }

    public void stop(BundleContext context) throws Exception {
        try {
            TaskBuilder.shutdown();
            BufferManager.getDefault().shutdown();
        } finally {
            super.stop(context);
        }
    }

    public static void log(IStatus status) {
        getDefault().getLog().log(status);
    }

    public static void log(Throwable e) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Internal Error", e)); //$NON-NLS-1$
    }

    public static void logErrorMessage(String message) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, null));
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }

    public static IWorkbenchPage getActivePage() {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        // Null when no window is active; getActiveWorkbenchWindow also returns null off the UI
        // thread.
        return window == null ? null : window.getActivePage();
    }

    /**
     * Synchronized, so concurrent first calls still create a single provider; the same holds for
     * getLicense.
     */
    public synchronized TextDocumentProvider getDocumentProvider() {
        if (fDocumentProvider == null)
            fDocumentProvider = new TextDocumentProvider();
        return fDocumentProvider;
    }

    public synchronized License getLicense() {
        if (fLicense == null)
            fLicense = new License();
        return fLicense;
    }

    /**
     * Named by the org.eclipse.ui.startup extension, so that the workbench loads a class of this
     * bundle at start: that activates the bundle, and start() begins the task builder before any
     * editor of the plug-in is opened.
     */
    public static class Startup implements IStartup {
        public void earlyStartup() {
            getDefault();
        }
    }
}
