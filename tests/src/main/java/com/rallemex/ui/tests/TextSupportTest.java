/*
 * Drives the example editor's text support through a running workbench. Each test creates files in
 * a workspace project or in a temporary directory, opens them through TestUtil, and checks the
 * resulting documents, selections, annotations and popup shells. The features covered are
 * templates, hover and information controls, problem annotation models, hyperlinks and the quick
 * outline. Shared helpers walk widget trees, build problems, report them in batches and read them
 * back. Several tests fetch the editor's own SourceViewerConfiguration by reflection so that they
 * exercise the hovers and link detectors the editor really uses.
 */
package com.rallemex.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallemex.example.ExampleOutline;
import com.rallemex.ui.UIItem;
import com.rallemex.ui.editors.HoverControlCreator;
import com.rallemex.ui.editors.PlainTextEditor;
import com.rallemex.ui.text.DefaultHyperlink;
import com.rallemex.ui.text.DefaultInformationControlCreator;
import com.rallemex.ui.text.EncodedTemplateContext;
import com.rallemex.ui.text.ExternalAnnotationModel;
import com.rallemex.ui.text.HTMLAnnotationHover;
import com.rallemex.ui.text.IProblem;
import com.rallemex.ui.text.IProblemRequestor;
import com.rallemex.ui.text.InformationControlCreator;
import com.rallemex.ui.text.ProblemAnnotation;
import com.rallemex.ui.text.ProblemAnnotationModel;
import com.rallemex.ui.text.TemplateCompletionProposal;
import com.rallemex.ui.text.TemplateInformationControlCreator;
import com.rallemex.ui.text.TreeInformationControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProviderExtension;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/** Templates, hovers, show information, problems, hyperlinks and the quick outline in the example's editor. */
public class TextSupportTest {

    /**
     * JUnit runs this after every test, including failed ones, so whatever TestUtil.closeAll
     * clears does not carry over into the next test.
     */
    @After
    public void tearDown() {
        TestUtil.closeAll();
    }

    private static IFile file(String project, String name, String text) throws Exception {
        IFile file = TestUtil.project(project).getFile(name);
        // The text is encoded with the platform default charset. IFile.create fails if the file
        // already exists, which is why each test uses its own project and file name pair.
        file.create(new ByteArrayInputStream(text.getBytes()), true, null);
        return file;
    }

    private static File external(String text) throws Exception {
        // Every call makes a fresh temporary directory, so repeated calls never collide on the
        // name ext.rxt. The file lies outside the workspace, so it has to be opened as an EFS file
        // store rather than as an IFile.
        File file = new File(Files.createTempDirectory("rxt").toFile(), "ext.rxt");
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static ISourceViewer viewer(IEditorPart editor) {
        // This relies on the editor answering its source viewer as the ITextOperationTarget
        // adapter; a different target object would make the cast fail.
        return (ISourceViewer) editor.getAdapter(ITextOperationTarget.class);
    }

    /**
     * Searches depth first in pre-order, starting with the given control itself, and returns the
     * first instance of type it meets, or null if the tree holds none.
     */
    private static <T> T find(Control control, Class<T> type) {
        if (type.isInstance(control))
            return type.cast(control);
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static IProblem problem(int offset, int length, boolean error, String message) {
        // The line number is always 1, whatever the offset. Every problem is exactly one of error
        // or warning, because isWarning is the negation of the flag.
        return new IProblem() {
            public int getOffset() { return offset; }
            public int getLength() { return length; }
            public int getLineNumber() { return 1; }
            public boolean isWarning() { return !error; }
            public boolean isError() { return error; }
            public String getMessage() { return message; }
        };
    }

    /** Reports the problems as one batch and answers the problem annotations of the model. */
    private static List<ProblemAnnotation> report(IAnnotationModel model, IProblem... problems) {
        // The cast requires the annotation model to implement IProblemRequestor. The returned list
        // holds every problem annotation in the model after the batch, not only the ones just
        // reported.
        IProblemRequestor requestor = (IProblemRequestor) model;
        requestor.beginReporting();
        for (IProblem problem : problems)
            requestor.acceptProblem(problem);
        requestor.endReporting(false);
        return problems(model);
    }

    private static List<ProblemAnnotation> problems(IAnnotationModel model) {
        List<ProblemAnnotation> result = new ArrayList<>();
        // Annotations that are not ProblemAnnotations, such as the quick diff annotation added in
        // the hover test, are skipped. The list keeps the model iterator's order.
        for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
            Annotation annotation = it.next();
            if (annotation instanceof ProblemAnnotation)
                result.add((ProblemAnnotation) annotation);
        }
        return result;
    }

    private static IAnnotationModel model(ITextEditor editor) {
        // Asks the editor's document provider for the model of the editor's current input, so the
        // answer follows the input if it is replaced.
        return editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
    }

    /** The source viewer configuration that the editor was opened with. */
    private static SourceViewerConfiguration configuration(IEditorPart editor) throws Exception {
        // getSourceViewerConfiguration is protected, so reflection is needed to call it.
        // Method.invoke still dispatches to any override in the editor's class.
        Method method = AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration");
        method.setAccessible(true);
        return (SourceViewerConfiguration) method.invoke(editor);
    }

    @Test
    public void templateProposalAppliesIndentedAndPreviewsAsSource() throws Exception {
        // In the document "    key\n", the word "key" sits at offset 4 with length 3, and that is
        // the range given to the context and the proposal region.
        IEditorPart editor = TestUtil.openEditor(file("text6", "a.rxt", "    key\n"));
        ISourceViewer viewer = viewer(editor);
        TemplateContextType type = new TemplateContextType("rxt");
        type.addResolver(new GlobalTemplateVariables.Cursor());
        EncodedTemplateContext context = new EncodedTemplateContext(type, viewer.getDocument(), 4, 3);
        Template template = new Template("key", "", "rxt", "if (x) {\n\t${cursor}\n}", true);
        TemplateCompletionProposal proposal = new TemplateCompletionProposal(template, context, new Region(4, 3), null);
        // The offset 7 is the end of "key". Applying the proposal replaces 4..7 with the pattern
        // and prefixes each later line with the line's four-space indentation. ${cursor} resolves
        // to nothing, which leaves only the tab on the middle line.
        proposal.apply(viewer, '\0', 0, 7);
        assertEquals("    if (x) {\n    \t\n    }\n", viewer.getDocument().get());

        // The active editor is a PlainTextEditor, so the preview shows the template as source.
        IInformationControlCreator creator = proposal.getInformationControlCreator();
        assertTrue(creator instanceof TemplateInformationControlCreator);
        IInformationControl control = creator.createInformationControl(editor.getSite().getShell());
        control.setInformation("if (y) {}");
        assertTrue(((IInformationControlExtension) control).hasContents());
        control.dispose();
    }

    @Test
    public void hoversShowHtmlAsTextAndFoldedTextAsSource() throws Exception {
        ITextEditor editor = (ITextEditor) TestUtil.openEditor(file("text7", "a.rxt", "one\ntwo\n"));
        report(model(editor), problem(4, 3, true, "a < b"));
        String html = new HTMLAnnotationHover().getHoverInfo(viewer(editor), 1);
        // The HTML hover escapes the message, so "<" arrives as "&lt;".
        assertTrue(html, html.contains("a &lt; b"));
        Shell shell = editor.getSite().getShell();
        for (IInformationControlCreator creator : new IInformationControlCreator[] {
                new InformationControlCreator(), new DefaultInformationControlCreator() }) {
            IInformationControl control = creator.createInformationControl(shell);
            control.setInformation(html);
            // Each control must turn the HTML back into plain text, which is found as the
            // StyledText inside the control's shell.
            String text = find(((org.eclipse.jface.text.AbstractInformationControl) control).getShell(), StyledText.class).getText();
            assertEquals("a < b", text.trim());
            control.dispose();
        }
        // the example's hovers leave out annotations that are shown neither in the text nor in the ruler
        model(editor).addAnnotation(new Annotation("org.eclipse.ui.workbench.texteditor.quickdiffChange", false,
                "2 changed lines"), new Position(0, 7));
        SourceViewerConfiguration configuration = configuration(editor);
        assertEquals(html, configuration.getAnnotationHover(viewer(editor)).getHoverInfo(viewer(editor), 1));
        assertNull(configuration.getAnnotationHover(viewer(editor)).getHoverInfo(viewer(editor), 0));
        // The text hover over "one" (offset 0, length 3) also ignores the quick diff annotation.
        assertNull(configuration.getTextHover(viewer(editor), IDocument.DEFAULT_CONTENT_TYPE)
                .getHoverInfo(viewer(editor), new Region(0, 3)));
        // This is the control for folded text: it is built from the editor and must accept plain
        // source text.
        IInformationControl control = new HoverControlCreator((PlainTextEditor) editor).createInformationControl(shell);
        control.setInformation("two");
        assertTrue(((IInformationControlExtension) control).hasContents());
        control.dispose();
    }

    /** The visible popup of the editor's window that passes the test, once it shows. */
    private static Shell popup(IEditorPart editor, Predicate<Shell> test) {
        // A lambda cannot assign a local variable, so the match is stored in a one-element array.
        // Every poll checks the child shells of the workbench window for up to 3000 ms.
        // waitUntil's result is ignored, so a timeout returns null, which the callers assert
        // against.
        Shell[] found = new Shell[1];
        TestUtil.waitUntil(() -> (found[0] = Arrays.stream(editor.getSite().getShell().getShells())
                .filter(shell -> shell.isVisible() && test.test(shell)).findFirst().orElse(null)) != null, 3000);
        return found[0];
    }

    @Test
    public void showInfoShowsTheKeywordDocumentationAtTheCaret() throws Exception {
        ITextEditor editor = (ITextEditor) TestUtil.openEditor(file("text7", "b.rxt", "section a\nend\n"));
        // Offset 2 places the caret inside the keyword "section" on the first line.
        viewer(editor).setSelectedRange(2, 0);
        editor.getAction("com.rallemex.ui.edit.show_info").run();
        assertTrue(popup(editor, shell -> find(shell, StyledText.class) != null
                && find(shell, StyledText.class).getText().contains("Starts a section")) != null);
    }

    @Test
    public void reportedProblemsShowForWorkspaceAndExternalFilesAndPaint() throws Exception {
        ITextEditor editor = (ITextEditor) TestUtil.openEditor(file("text9", "a.rxt", "one\ntwo\n"));
        IAnnotationModel model = model(editor);
        assertTrue(model instanceof ProblemAnnotationModel);
        // The first batch holds an error on "one". The second batch holds a warning on "two" at
        // offset 4, and only that warning may remain.
        report(model, problem(0, 3, true, "first"));
        // A new batch replaces the previous one.
        List<ProblemAnnotation> shown = report(model, problem(4, 3, false, "second"));
        assertEquals(1, shown.size());
        assertEquals("second", shown.get(0).getText());
        assertEquals(ProblemAnnotation.WARNING_ANNOTATION_TYPE, shown.get(0).getType());
        assertEquals(4, model.getPosition(shown.get(0)).getOffset());

        File ext = external("one\ntwo\n");
        // An absolute path outside the workspace is opened through the local EFS store, and its
        // editor must get the external annotation model. String.valueOf puts the actual model into
        // the failure message.
        ITextEditor external = (ITextEditor) IDE.openEditorOnFileStore(TestUtil.page(),
                EFS.getLocalFileSystem().getStore(new Path(ext.getAbsolutePath())));
        IAnnotationModel externalModel = model(external);
        assertTrue(String.valueOf(externalModel), externalModel instanceof ExternalAnnotationModel);
        shown = report(externalModel, problem(0, 3, true, "outside"));
        assertEquals(1, shown.size());
        assertEquals(ProblemAnnotation.ERROR_ANNOTATION_TYPE, shown.get(0).getType());

        // The ruler draws the annotation's image.
        Shell shell = external.getSite().getShell();
        // A 16 by 16 image is filled white. The canvas only serves as the control argument to
        // paint.
        Image image = new Image(shell.getDisplay(), 16, 16);
        Canvas canvas = new Canvas(shell, SWT.NONE);
        GC gc = new GC(image);
        gc.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        gc.fillRectangle(0, 0, 16, 16);
        shown.get(0).paint(gc, canvas, new Rectangle(0, 0, 16, 16));
        gc.dispose();
        ImageData data = image.getImageData();
        // Pixel (0,0) is taken as the background colour. More than 20 of the 256 pixels must
        // differ from it for the paint to count as drawn.
        int white = data.getPixel(0, 0), changed = 0;
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                if (data.getPixel(x, y) != white)
                    changed++;
        image.dispose();
        canvas.dispose();
        assertTrue("painted pixels: " + changed, changed > 20);
    }

    @Test
    public void hyperlinkOpensWorkspaceAndExternalFiles() throws Exception {
        ITextEditor editor = (ITextEditor) TestUtil.openEditor(file("text10", "a.rxt", "link\n"));
        // The target file is created in the same project as the editor's input, so its full path
        // is /text10/b.rxt.
        IFile target = editor.getEditorInput().getAdapter(IFile.class).getProject().getFile("b.rxt");
        target.create(new ByteArrayInputStream("target text\n".getBytes()), true, null);
        DefaultHyperlink link = new DefaultHyperlink(editor, target.getFullPath());
        // In "target text\n", "text" starts at offset 7. The opened editor's selection offset is
        // checked against that value.
        link.setSelection(7, 4);
        link.open();
        IEditorPart opened = TestUtil.page().getActiveEditor();
        assertEquals(new FileEditorInput(target), opened.getEditorInput());
        assertEquals(7, ((ITextSelection) ((ITextEditor) opened).getSelectionProvider().getSelection()).getOffset());

        File ext = external("outside text\n");
        // An absolute file system path outside the workspace opens a PlainTextEditor on the file's
        // URI. In "outside text\n", the selection (8, 4) covers "text".
        link = new DefaultHyperlink(editor, new Path(ext.getAbsolutePath()));
        link.setSelection(8, 4);
        link.open();
        opened = TestUtil.page().getActiveEditor();
        assertTrue(opened instanceof PlainTextEditor);
        assertEquals(ext, new File(((IURIEditorInput) opened.getEditorInput()).getURI()));
        assertEquals(4, ((ITextSelection) ((ITextEditor) opened).getSelectionProvider().getSelection()).getLength());
    }

    /** The problems of the example's sections, as "line: message" in the order of their lines. */
    private static List<String> sectionProblems(ITextEditor editor) {
        // Each annotation is turned into its zero-based line followed by its message. Sorting
        // compares the whole strings, which matches line order as long as every line number has
        // one digit, as in these documents.
        return problems(model(editor)).stream().map(problem -> {
            try {
                int line = viewer(editor).getDocument().getLineOfOffset(model(editor).getPosition(problem).getOffset());
                return line + ": " + problem.getText();
            } catch (BadLocationException e) {
                // A lambda cannot throw the checked BadLocationException, so it is rethrown
                // unchecked.
                throw new AssertionError(e);
            }
        }).sorted().collect(Collectors.toList());
    }

    @Test
    public void theExampleReportsSectionProblemsAsItReconciles() throws Exception {
        ITextEditor editor = (ITextEditor) TestUtil.openEditor(file("text11", "a.rxt", "end\nsection a\nitem\n"));
        assertTrue(TestUtil.waitUntil(() -> sectionProblems(editor).equals(
                List.of("0: There is no section to end.", "1: The section is never closed.")), 5000));
        // Replacing the whole document with a balanced text must clear both problems on the next
        // reconcile.
        viewer(editor).getDocument().set("section a\nitem\nend\n");
        assertTrue(TestUtil.waitUntil(() -> sectionProblems(editor).isEmpty(), 5000));

        ITextEditor external = (ITextEditor) IDE.openEditorOnFileStore(TestUtil.page(), EFS.getLocalFileSystem()
                .getStore(new Path(external("section a\nsection b\nend\n").getAbsolutePath())));
        assertTrue(TestUtil.waitUntil(() -> sectionProblems(external).equals(
                List.of("0: The section is never closed.")), 5000));
    }

    /** Ctrl+click on the text at offset: the link that the editor's configuration finds there is opened. */
    private static IEditorPart follow(IEditorPart editor, int offset) throws Exception {
        // Each detector is asked about a zero-length region at the offset. The first detector that
        // finds anything wins, and its first link is opened.
        for (IHyperlinkDetector detector : configuration(editor).getHyperlinkDetectors(viewer(editor))) {
            IHyperlink[] links = detector.detectHyperlinks(viewer(editor), new Region(offset, 0), false);
            if (links != null) {
                links[0].open();
                // The spin gives the workbench time to open and activate the target editor before
                // the active editor is read.
                TestUtil.spin(100);
                return TestUtil.page().getActiveEditor();
            }
        }
        throw new AssertionError("no link at " + offset);
    }

    private static String text(IEditorPart editor) {
        return viewer(editor).getDocument().get();
    }

    @Test
    public void pathLinksOpenFilesAndZipEntries() throws Exception {
        File ext = external("outside\n");
        // In this line, "/text12/b.rxt" spans offsets 0..12, "lib.zip!/dir/a.rxt" spans 14..31,
        // and the absolute path starts at 33. The offsets 3, 20 and 40 below land in each link in
        // turn.
        IFile source = file("text12", "a.rxt", "/text12/b.rxt lib.zip!/dir/a.rxt " + ext.getAbsolutePath() + "\n");
        source.getProject().getFile("b.rxt").create(new ByteArrayInputStream("inside\n".getBytes()), true, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Try-with-resources closes the stream, which writes the zip's central directory before
        // the bytes are read below.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("dir/a.rxt"));
            out.write("b.rxt c.rxt".getBytes());
            out.putNextEntry(new ZipEntry("dir/b.rxt"));
            out.write("zipped".getBytes());
        }
        source.getProject().getFile("lib.zip").create(new ByteArrayInputStream(bytes.toByteArray()), true, null);
        IEditorPart editor = TestUtil.openEditor(source);

        assertEquals("inside\n", text(follow(editor, 3)));
        assertEquals("outside\n", text(follow(editor, 40)));
        IEditorPart entry = follow(editor, 20);
        assertEquals("b.rxt c.rxt", text(entry));
        // Inside the entry "b.rxt c.rxt", offset 2 falls in "b.rxt", which resolves against the
        // entry's own directory to dir/b.rxt.
        assertEquals("zipped", text(follow(entry, 2)));
        // a missing entry opens an editor that shows why
        IEditorPart missing = follow(entry, 8);
        assertTrue(((IDocumentProviderExtension) ((ITextEditor) missing).getDocumentProvider())
                .getStatus(missing.getEditorInput()).getMessage().contains("No entry dir/c.rxt"));
    }

    /**
     * A minimal UIItem tree. Building a node with a parent adds it to that parent's children, so
     * the tree is assembled from the root downward.
     */
    private static class Node implements UIItem {
        final String fName;
        final Object fParent;
        final List<Node> fChildren = new ArrayList<>();

        Node(Node parent, String name) {
            fName = name;
            fParent = parent;
            if (parent != null)
                parent.fChildren.add(this);
        }

        public String getName() { return fName; }
        public org.eclipse.swt.graphics.Image getImage() { return null; }
        public Object getParent() { return fParent; }
        public boolean hasChildren() { return !fChildren.isEmpty(); }
        public Object[] getChildren() { return fChildren.toArray(); }
    }

    /** The least a quick outline adds to TreeInformationControl. */
    private static class Outline extends TreeInformationControl {
        Outline(Shell parent) {
            super(parent, SWT.RESIZE, SWT.V_SCROLL | SWT.H_SCROLL);
        }

        protected String getId() {
            return "test.outline";
        }

        public void setInput(Object input) {
            inputChanged(input, null);
        }
    }

    private static String labels(Tree tree) {
        // Only top-level items are read, joined by single spaces with the trailing one trimmed, so
        // an empty tree gives "".
        StringBuilder labels = new StringBuilder();
        for (TreeItem item : tree.getItems())
            labels.append(item.getText()).append(' ');
        return labels.toString().trim();
    }

    @Test
    public void quickOutlineFiltersAsTheUserTypes() throws Exception {
        Node root = new Node(null, "root");
        Node alpha = new Node(root, "alpha");
        new Node(alpha, "beta");
        new Node(root, "gamma");
        Outline outline = new Outline(TestUtil.page().getWorkbenchWindow().getShell());
        // The root itself is not listed, so the top level shows its children, alpha and gamma.
        outline.setInput(root);
        outline.setVisible(true);
        try {
            Text filter = find(outline.getShell(), Text.class);
            Tree tree = find(outline.getShell(), Tree.class);
            assertEquals("alpha gamma", labels(tree));
            filter.setText("gam");
            assertEquals("gamma", labels(tree));
            // A parent stays while a child matches, and the first match is selected.
            filter.setText("be");
            assertEquals("alpha", labels(tree));
            assertEquals("beta", tree.getSelection()[0].getText());
            // Smart case: an upper-case letter makes the match case-sensitive.
            filter.setText("Gam");
            assertEquals("", labels(tree));
            filter.setText("");
            assertEquals("alpha gamma", labels(tree));
        } finally {
            outline.dispose();
        }
        // After dispose, the control must report no contents.
        assertFalse(outline.hasContents());
    }

    @Test
    public void quickOutlineOfTheEditorFiltersAndGoesToTheChoice() throws Exception {
        ITextEditor editor = (ITextEditor) TestUtil.openEditor(
                file("text14", "a.rxt", "section alpha\nitem x\nend\nsection beta\nend\n"));
        editor.getAction("com.rallemex.ui.edit.show_outline").run();
        // The outline popup is recognised by the ExampleOutline stored as its shell data.
        Shell shell = popup(editor, popup -> popup.getData() instanceof ExampleOutline);
        Tree tree = find(shell, Tree.class);
        assertEquals("alpha beta", labels(tree));
        find(shell, Text.class).setText("be");
        assertEquals("beta", labels(tree));
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        // Enter is sent to the filter field as a key-down event. This must choose the selected
        // element and dispose the popup.
        find(shell, Text.class).notifyListeners(SWT.KeyDown, enter);
        assertTrue(shell.isDisposed());
        // Choosing beta selects the whole "section beta" text, offset 25 with length 12.
        assertEquals(new Point(25, 12), viewer(editor).getSelectedRange());
    }
}
