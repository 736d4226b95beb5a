/*
 * Drives the Documentation view, the CoreUtility build job and AlignmentRetargetAction inside a
 * running workbench. The view test opens a .rxt file and moves the caret between keywords. It then
 * feeds the view selections with the Outline view as their source part, and reads the rendered
 * page back through shown. The other tests watch for a full build with a resource-change listener
 * and hand the retarget action a stub target that records each event's data. tearDown calls
 * TestUtil.closeAll and hides the view if it is open, so every test starts without it.
 */
package com.rallemex.ui.tests;

import static org.junit.Assert.*;

import com.rallemex.ui.actions.*;
import com.rallemex.ui.internal.UIImages;
import com.rallemex.ui.text.IDocumentation;
import com.rallemex.ui.util.CoreUtility;
import com.rallemex.ui.views.DocumentationView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/** In the workbench: the Documentation view, the build job, alignment action, key bindings. */
public class DocumentationViewTest {
    private static final String VIEW_ID = "com.rallemex.ui.views.documentation";

    @After
    public void tearDown() {
        TestUtil.closeAll();
        // findView answers null when the view is not open, so the view is hidden only when one
        // exists.
        if (TestUtil.page().findView(VIEW_ID) != null)
            TestUtil.page().hideView(TestUtil.page().findView(VIEW_ID));
    }

    /** The page shown, from the browser or from the styled-text fallback. */
    private static String shown(DocumentationView view) {
        try {
            // The browser field is tried first; fText is read only when fBrowser does not hold a
            // Browser. If neither field holds a matching control, the method answers null.
            for (String name : new String[] { "fBrowser", "fText" }) {
                java.lang.reflect.Field field = DocumentationView.class.getDeclaredField(name);
                // Both fields are private, so reflection opens them; a missing field becomes an
                // AssertionError so that the test fails.
                field.setAccessible(true);
                Object control = field.get(view);
                if (control instanceof Browser)
                    return ((Browser) control).getText();
                if (control instanceof StyledText)
                    return ((StyledText) control).getText();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    @Test
    public void showsDocumentationOfTheKeywordAtTheCaretAndOfSelectedElements() throws Exception {
        IFile file = TestUtil.project("docs").getFile("a.rxt");
        file.create(new ByteArrayInputStream("section a\nend\n".getBytes()), true, null);
        ITextEditor editor = (ITextEditor) TestUtil.openEditor(file);
        // Offset 2 lies inside "section" on the first line of "section a\nend\n".
        editor.selectAndReveal(2, 0);
        TestUtil.spin(1000);
        // shown beside the active editor, the view takes the keyword at the caret with no new selection
        DocumentationView view = (DocumentationView) TestUtil.page().showView(VIEW_ID, null, IWorkbenchPage.VIEW_VISIBLE);
        // The view fills its page after the fact, so each check polls for up to five seconds.
        assertTrue(TestUtil.waitUntil(() -> shown(view).contains("Starts a section"), 5000));
        // "section a\n" is 10 characters long, so offset 11 falls inside "end" on the second line.
        editor.selectAndReveal(11, 0);
        assertTrue(TestUtil.waitUntil(() -> shown(view).contains("Closes the current"), 5000));

        // The HTML and plain forms of this stub differ, which shows which form the view picks when
        // both are given.
        IDocumentation doc = new IDocumentation() {
            public String getDocument() {
                return "plain";
            }

            public String getDocumentAsHTML() {
                return "<p>Doc of <b>gamma</b></p>";
            }

            public String getStyleSheet() {
                return null;
            }
        };
        IWorkbenchPart outline = TestUtil.page().showView(IPageLayout.ID_OUTLINE, null, IWorkbenchPage.VIEW_CREATE);
        // The selection is handed to the view directly, with the Outline part as its source, so
        // nothing has to be selected in the Outline itself.
        view.selectionChanged(outline, new StructuredSelection(doc));
        assertTrue(TestUtil.waitUntil(() -> shown(view).contains("gamma"), 5000));
        // When HTML is available, the plain form must not appear.
        assertFalse(shown(view).contains("plain"));

        // plain text is shown as it is, markup characters included (the browser shows the page's source)
        IDocumentation plain = new IDocumentation() {
            public String getDocument() {
                return "if a<b>c & d";
            }

            public String getDocumentAsHTML() {
                return null;
            }

            public String getStyleSheet() {
                return null;
            }
        };
        view.selectionChanged(outline, new StructuredSelection(plain));
        // The first alternative is the raw text and the second its escaped form; either one
        // passes.
        assertTrue(TestUtil.waitUntil(() -> shown(view).contains("if a<b>c & d") || shown(view).contains("a&lt;b&gt;c &amp; d"), 5000));
    }

    @Test
    public void buildJobBuildsTheProject() throws Exception {
        IProject project = TestUtil.project("built");
        // The list is synchronized because resource-change events may arrive on the build job's
        // thread rather than the test thread.
        List<Object> fullBuilds = java.util.Collections.synchronizedList(new ArrayList<>());
        IResourceChangeListener listener = event -> {
            // Only full builds are recorded, by their event source; the assertion below needs that
            // source to be the project itself.
            if (event.getBuildKind() == IncrementalProjectBuilder.FULL_BUILD)
                fullBuilds.add(event.getSource());
        };
        ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.PRE_BUILD);
        try {
            Job job = CoreUtility.getBuildJob(project);
            job.schedule();
            // getResult stays null until the job finishes, so this waits up to 20 seconds for the
            // job to complete.
            assertTrue(TestUtil.waitUntil(() -> job.getResult() != null, 20000));
            assertTrue(job.getResult().isOK());
            assertTrue(fullBuilds.contains(project));
        } finally {
            // The listener is removed in finally, so a failed assertion does not leave it
            // registered on the shared workspace.
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
        }
    }

    @Test
    public void alignmentActionRunsTheEditorActionWithTheChosenItem() {
        List<Object> received = new ArrayList<>();
        Action target = new Action() {
            public void runWithEvent(Event event) {
                received.add(event.data);
            }
        };
        AlignmentRetargetAction action = new AlignmentRetargetAction("align");
        action.setAction(target);
        assertTrue(action.isEnabled());
        // run forwards the action's current choice; the expected list shows this is
        // layout.align.left.
        action.run();
        // The drop-down is built on the workbench shell, and the test expects seven items in it.
        Menu menu = action.getMenuCreator().getMenu(TestUtil.page().getWorkbenchWindow().getShell());
        assertEquals(7, menu.getItemCount());
        // Selecting item 1 runs the target with layout.align.center. The image assertion then
        // expects the action to show the centre icon.
        menu.getItem(1).notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("layout.align.left", "layout.align.center"), received);
        assertSame(UIImages.getImageDescriptor("aligncenter.gif"), action.getImageDescriptor());
        // Disposing the action must also dispose the drop-down menu it created.
        action.dispose();
        assertTrue(menu.isDisposed());

        // A null command id gives null rather than throwing, while a standard workbench command
        // gets a non-null shortcut string.
        assertNull(ActionUtil.getShortCutString(null));
        assertNotNull(ActionUtil.getShortCutString("org.eclipse.ui.edit.selectAll"));
    }
}
