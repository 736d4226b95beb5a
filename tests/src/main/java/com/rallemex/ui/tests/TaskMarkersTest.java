/*
 * Checks the task markers the plug-in puts on .rxt files: their line, priority, message and
 * character range, how they follow edits, the Refresh Tasks action, and tag settings kept per
 * project. Markers appear in the background, so the tests poll with awaitMarkers. It runs the UI
 * event loop until describe(file) equals the expected strings or ten seconds pass. describe
 * renders each marker as line:priority:message, sorted by line, so that comparisons do not depend
 * on the order in which markers were found.
 */
package com.rallemex.ui.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.tasks.RefreshTaskAction;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Before;
import org.junit.Test;

/** Task markers from the example's scanner, with the default task settings. */
public class TaskMarkersTest {
    /**
     * Passing false for subtypes returns markers of exactly this type.
     */
    private static final String TASK = "com.rallemex.ui.task";

    @Before
    public void activate() {
        UIPlugin.getDefault(); // starts the plug-in, and with it the TaskBuilder
    }

    private static IMarker[] markers(IFile file) {
        try {
            IMarker[] markers = file.findMarkers(TASK, false, IResource.DEPTH_ZERO);
            Arrays.sort(markers, Comparator.comparingInt(m -> m.getAttribute(IMarker.LINE_NUMBER, 0)));
            return markers;
        } catch (CoreException e) {
            throw new AssertionError(e);
        }
    }

    private static String[] describe(IFile file) {
        // The defaults -1 and "" show a missing attribute in the string, instead of failing.
        return Arrays.stream(markers(file)).map(m -> m.getAttribute(IMarker.LINE_NUMBER, 0) + ":"
                + m.getAttribute(IMarker.PRIORITY, -1) + ":" + m.getAttribute(IMarker.MESSAGE, ""))
                .toArray(String[]::new);
    }

    private static boolean awaitMarkers(IFile file, String... expected) {
        return TestUtil.waitUntil(() -> Arrays.equals(expected, describe(file)), 10000);
    }

    private static ByteArrayInputStream text(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void editingAFileGivesThenUpdatesItsMarkers() throws Exception {
        IFile file = TestUtil.project("tasks1").getFile("a.rxt");
        file.create(text("one\n"), true, null);
        // The task arrives through setContents after the file exists. A file created with tasks in
        // it is not scanned, as refreshTasksRebuildsTheMarkers shows.
        file.setContents(text("one\n  TODO first\n"), true, false, null);
        // The result is ignored here, because the next assert reports any mismatch with the
        // expected strings.
        awaitMarkers(file, "2:1:TODO first");
        assertArrayEquals(new String[] { "2:1:TODO first" }, describe(file));
        IMarker marker = markers(file)[0];
        assertTrue(marker.isSubtypeOf(IMarker.TASK));
        assertEquals(6, marker.getAttribute(IMarker.CHAR_START, -1));
        assertEquals(16, marker.getAttribute(IMarker.CHAR_END, -1));

        // FIXME has priority HIGH by default; a tag inside a word is no task
        file.setContents(text("FIXME second\nTODOS\nx XXX third"), true, false, null);
        awaitMarkers(file, "1:2:FIXME second", "3:1:XXX third");
        assertArrayEquals(new String[] { "1:2:FIXME second", "3:1:XXX third" }, describe(file));
    }

    @Test
    public void refreshTasksRebuildsTheMarkers() throws Exception {
        IProject project = TestUtil.project("tasks2");
        IFile file = project.getFolder("src").getFile("b.rxt");
        project.getFolder("src").create(true, true, null);
        // an added file is not scanned: Refresh Tasks scans files that arrive with tasks in them
        file.create(text("TODO again"), true, null);
        // A full second passes to show that no marker arrives for the added file.
        TestUtil.spin(1000);
        assertEquals(0, markers(file).length);

        RefreshTaskAction action = new RefreshTaskAction();
        // The action takes the project to scan from this selection. The IAction argument is not
        // needed here.
        action.selectionChanged(null, new StructuredSelection(project));
        action.run(null);
        assertTrue(awaitMarkers(file, "1:1:TODO again"));
    }

    @Test
    public void aProjectSettingOverridesTheGlobalOne() throws Exception {
        IProject project = TestUtil.project("tasks3");
        IEclipsePreferences node = new ProjectScope(project).getNode("com.rallemex.ui");
        node.put("rallemex.taskTags", "NOTE,todo");
        node.put("rallemex.taskPriorities", "LOW,HIGH");
        node.put("rallemex.taskCaseSensitive", "disabled");
        // flush writes the project settings so the scanner reads them on the next build.
        node.flush();
        IFile file = project.getFile("c.rxt");
        file.create(text(""), true, null);
        file.setContents(text("FIXME not a tag here\nNOTE kept\nTodo any case"), true, false, null);
        assertTrue(awaitMarkers(file, "2:0:NOTE kept", "3:2:Todo any case"));
    }
}
