/*
 * Runs at workbench startup through IStartup. When the system property rallemex.tests names an
 * output file, it runs the bundle's *Test classes with JUnit on the UI thread. earlyStartup is not
 * called on the UI thread, so the work is handed over through asyncExec. There, a timer that
 * reschedules itself starts closing visible License shells. run then finds and runs the classes,
 * writes a one-line summary to the file and closes the workbench.
 */
package com.rallemex.ui.tests;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the workbench tests inside the running IDE when it is started with -Drallemex.tests=FILE
 * (scripts/ide.sh --test FILE): every class *Test of this package, on the UI thread, then writes
 * the totals to FILE and closes the workbench.
 */
public class TestRunner implements IStartup {
    /**
     * Read through TestUtil.licensePrompts. It is changed only on the UI thread.
     */
    static int licensePrompts;

    public void earlyStartup() {
        String out = System.getProperty("rallemex.tests");
        if (out == null)
            return;
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.asyncExec(() -> {
            closeLicensePrompts(display);
            run(out);
        });
    }

    /** The licence stand-in refuses and prompts; the prompt is counted and closed. */
    private static void closeLicensePrompts(Display display) {
        for (Shell shell : display.getShells()) {
            if ("License".equals(shell.getText()) && shell.isVisible()) {
                licensePrompts++;
                shell.close();
            }
        }
        // The check runs again every 200 ms, so prompts that open later during the tests are
        // closed too.
        display.timerExec(200, () -> closeLicensePrompts(display));
    }

    private void run(String out) {
        String summary;
        try {
            Bundle bundle = FrameworkUtil.getBundle(getClass());
            List<Class<?>> classes = new ArrayList<>();
            // The search does not recurse into subfolders, and it returns null when nothing
            // matches. An entry path looks like "/com/rallemex/ui/tests/PlatformTest.class".
            Enumeration<URL> entries = bundle.findEntries("com/rallemex/ui/tests", "*Test.class", false);
            while (entries != null && entries.hasMoreElements()) {
                String path = entries.nextElement().getPath();
                // The leading slash and ".class" are cut and slashes become dots, so the path
                // above gives "com.rallemex.ui.tests.PlatformTest".
                String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
                String only = System.getProperty("rallemex.tests.only");
                // rallemex.tests.only, when set, keeps only the class with that simple name, such
                // as PreferencesTest.
                if (only == null || name.endsWith("." + only))
                    classes.add(bundle.loadClass(name));
            }
            JUnitCore core = new JUnitCore();
            core.addListener(new TextListener(System.out));
            // The tests run on the UI thread and process events only where they spin the loop
            // themselves.
            Result result = core.run(classes.toArray(new Class<?>[0]));
            int failed = result.getFailureCount();
            // The passed count is the run count minus the failures, and ignored tests are listed
            // separately, for example "workbench: 5 passed, 1 failed, 2 skipped".
            summary = "workbench: " + (result.getRunCount() - failed) + " passed, " + failed + " failed"
                    + (result.getIgnoreCount() > 0 ? ", " + result.getIgnoreCount() + " skipped" : "");
        } catch (Throwable e) {
            e.printStackTrace();
            // A failure while finding or loading the classes is reported as one failed test, so
            // the file still records a failure.
            summary = "workbench: 0 passed, 1 failed";
        }
        System.out.println(summary);
        try {
            Files.writeString(Path.of(out), summary + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The workbench is closed only after the summary has been written.
        PlatformUI.getWorkbench().close();
    }
}
