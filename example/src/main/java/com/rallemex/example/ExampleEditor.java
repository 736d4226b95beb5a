/*
 * Wires the example text tools into the shared plain-text editor: initializeEditor chains the
 * plugin's preferences before the editors' and builds an ExampleConfiguration with this editor,
 * which makes the editor the participant of its reconciler. Each reconcile runs the inherited
 * reconcile, then scans the document line by line for section and end pairs and reports errors to
 * the annotation model. ExampleOutline.parse feeds three things: F3 matches names against
 * top-level sections, SectionFolding turns multi-line sections into projection annotations, and
 * the quick outline, whose presenter is created and installed on the first request and then
 * reused.
 */
package com.rallemex.example;

import com.rallemex.ui.actions.FoldingActionGroup;
import com.rallemex.ui.editors.PlainTextEditor;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.text.IDocumentation;
import com.rallemex.ui.text.IDocumentationProvider;
import com.rallemex.ui.text.IFoldingSupport;
import com.rallemex.ui.text.IProblem;
import com.rallemex.ui.text.IProblemRequestor;
import com.rallemex.ui.text.TextTools;
import com.rallemex.ui.text.html.HTMLPrinter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The editor of .rxt files. Sections fold, brackets match, F3 on a section name goes to the
 * section, unbalanced sections and ends are reported as problems, and the documentation of the
 * keyword at the caret is offered to the documentation view.
 */
public class ExampleEditor extends PlainTextEditor implements IDocumentationProvider {

    /** The correction command that removes the blanks at the end of the caret's line. */
    public static final String TRIM_COMMAND = "com.rallemex.example.correction.trim"; //$NON-NLS-1$
    private static final char[] BRACKETS = {'(', ')', '[', ']', '{', '}'};

    private InformationPresenter fOutlinePresenter;

    protected void initializeEditor() {
        super.initializeEditor();
        // The plugin's store comes first, so its values win over the editors' for any key both
        // define; the configuration is built after setPreferenceStore so it reads the same chained
        // store.
        IPreferenceStore store = new ChainedPreferenceStore(new IPreferenceStore[] {
                UIPlugin.getDefault().getPreferenceStore(), EditorsUI.getPreferenceStore()});
        setPreferenceStore(store);
        setSourceViewerConfiguration(createSourceViewerConfiguration(store));
    }

    public TextTools getTextTools() {
        return ExampleTextTools.getDefault();
    }

    protected boolean isFoldingEnabled() {
        return true;
    }

    protected IFoldingSupport createFoldingSupport() {
        return new SectionFolding();
    }

    protected FoldingActionGroup createFoldingActions() {
        return new FoldingActionGroup(this, getViewer());
    }

    protected void openDeclaration(int offset) {
        IDocument document = getViewer().getDocument();
        // Nothing happens when no word is at the offset or no top-level section has that name;
        // with two sections of the same name the first in the outline wins, and only its header
        // line is selected.
        IRegion word = ExampleTextTools.findWord(document, offset);
        if (word == null)
            return;
        try {
            String name = document.get(word.getOffset(), word.getLength());
            for (Object child : ExampleOutline.parse(document).getChildren()) {
                ExampleOutline.Item section = (ExampleOutline.Item) child;
                if (name.equals(section.getName())) {
                    selectAndReveal(section.fOffset, section.fLineLength);
                    return;
                }
            }
        } catch (BadLocationException e) {
            UIPlugin.log(e);
        }
    }

    protected String getDocumentPartitioning() {
        return ExampleTextTools.PARTITIONING;
    }

    protected SourceViewerConfiguration createSourceViewerConfiguration(IPreferenceStore store) {
        return new ExampleConfiguration(ExampleTextTools.getDefault(), this, store);
    }

    protected IContentOutlinePage createContentOutlinePage() {
        return null;
    }

    protected boolean canDoOperation(int operation) {
        return operation == SHOW_OUTLINE;
    }

    protected void doOperation(int operation) {
        // The presenter is made and installed on the viewer on the first call and kept, so later
        // calls only show it again.
        if (fOutlinePresenter == null) {
            fOutlinePresenter = ((ExampleConfiguration) getSourceViewerConfiguration())
                    .getOutlinePresenter(getViewer());
            fOutlinePresenter.install(getViewer());
        }
        fOutlinePresenter.showInformation();
    }

    /**
     * Folds, then reports the problems of the sections to the input's annotation model: an end
     * with no open section, and a section never closed.
     */
    public void reconcile() {
        super.reconcile();
        IDocumentProvider provider = getDocumentProvider();
        IAnnotationModel model = provider == null ? null : provider.getAnnotationModel(getEditorInput());
        // Problems are reported only when the input's annotation model is a problem requestor;
        // otherwise the scan is skipped.
        if (!(model instanceof IProblemRequestor))
            return;
        IProblemRequestor requestor = (IProblemRequestor) model;
        IDocument document = provider.getDocument(getEditorInput());
        requestor.beginReporting();
        try {
            SectionProblem open = null;
            for (int i = 0; i < document.getNumberOfLines(); i++) {
                IRegion line = document.getLineInformation(i);
                // Only the first word of the trimmed line counts; an empty line splits to a single
                // empty word and matches neither keyword.
                String word = document.get(line.getOffset(), line.getLength()).trim().split("\\s+", 2)[0]; //$NON-NLS-1$
                if ("section".equals(word)) { //$NON-NLS-1$
                    if (open != null)
                        requestor.acceptProblem(open);
                    open = new SectionProblem(line, i, "The section is never closed."); //$NON-NLS-1$
                } else if ("end".equals(word)) { //$NON-NLS-1$
                    if (open == null)
                        requestor.acceptProblem(new SectionProblem(line, i, "There is no section to end.")); //$NON-NLS-1$
                    open = null;
                }
            }
            if (open != null)
                requestor.acceptProblem(open);
        } catch (BadLocationException e) {
            // the document changed while it was read; the next reconcile reports it whole
        } finally {
            // endReporting runs in finally, after a BadLocationException as well.
            requestor.endReporting(false);
        }
    }

    /** Goes to the bracket matching the one next to the caret, or selects both and what is between. */
    public void gotoMatchingBracket(boolean select) {
        ISourceViewer viewer = getViewer();
        Point selection = viewer.getSelectedRange();
        DefaultCharacterPairMatcher matcher = new DefaultCharacterPairMatcher(BRACKETS,
                ExampleTextTools.PARTITIONING, true);
        // The match is sought at the end of the selection. The region spans both brackets, so a
        // length under 2 means no pair; the anchor is read before the matcher is disposed.
        IRegion region = matcher.match(viewer.getDocument(), selection.x + selection.y);
        int anchor = matcher.getAnchor();
        matcher.dispose();
        if (region == null || region.getLength() < 2)
            return;
        if (select) {
            viewer.setSelectedRange(region.getOffset(), region.getLength());
        } else {
            // From a closing bracket the caret goes just after the opening one; from an opening
            // bracket, just after the closing one. For (ab) at offset 0 the region is offset 0,
            // length 4, giving caret 1 or 4.
            int target = anchor == ICharacterPairMatcher.RIGHT ? region.getOffset() + 1
                    : region.getOffset() + region.getLength();
            viewer.setSelectedRange(target, 0);
        }
        viewer.revealRange(region.getOffset(), region.getLength());
    }

    public ICompletionProposal findCorrection(String id) {
        if (!TRIM_COMMAND.equals(id))
            return null;
        IDocument document = getViewer().getDocument();
        try {
            // Looks only at the line holding the selection's start. For ab followed by a blank and
            // a tab at offset 20, end is 24 and blank 22, so the proposal replaces those two
            // characters with nothing; with no trailing blanks, or another id, there is no
            // proposal.
            IRegion line = document.getLineInformationOfOffset(getViewer().getSelectedRange().x);
            int end = line.getOffset() + line.getLength(), blank = end;
            while (blank > line.getOffset() && Character.isWhitespace(document.getChar(blank - 1)))
                blank--;
            return blank < end ? new CompletionProposal("", blank, end - blank, 0) : null; //$NON-NLS-1$
        } catch (BadLocationException e) {
            return null;
        }
    }

    public IDocumentation getDocument() {
        ISourceViewer viewer = getViewer();
        if (viewer == null || viewer.getDocument() == null)
            return null;
        IDocument document = viewer.getDocument();
        // The keyword is looked up at the start of the selection; no documentation means no entry
        // for the documentation view.
        IRegion word = ExampleTextTools.findWord(document, viewer.getSelectedRange().x);
        final String text = ExampleTextTools.getDocumentation(document, word);
        if (text == null)
            return null;
        return new IDocumentation() {
            public String getDocument() {
                return text;
            }

            // The HTML form is a full page whose single paragraph holds the escaped text.
            public String getDocumentAsHTML() {
                StringBuffer buffer = new StringBuffer();
                HTMLPrinter.addPageProlog(buffer);
                HTMLPrinter.addParagraph(buffer, HTMLPrinter.convertToHTMLContent(text));
                HTMLPrinter.addPageEpilog(buffer);
                return buffer.toString();
            }

            public String getStyleSheet() {
                return null;
            }
        };
    }

    /** An error on the line of a section or an end. */
    private static class SectionProblem implements IProblem {
        private final IRegion fLine;
        private final int fLineNumber;
        private final String fMessage;

        SectionProblem(IRegion line, int index, String message) {
            fLine = line;
            fLineNumber = index + 1;
            fMessage = message;
        }

        /**
         * The problem covers the whole line, its delimiter excluded.
         */
        public int getOffset() {
            return fLine.getOffset();
        }

        public int getLength() {
            return fLine.getLength();
        }

        public int getLineNumber() {
            return fLineNumber;
        }

        public boolean isWarning() {
            return false;
        }

        public boolean isError() {
            return true;
        }

        public String getMessage() {
            return fMessage;
        }
    }

    /**
     * Folds every section of more than one line. Reconciling keeps the annotations of sections
     * that did not move, so their collapsed state stays.
     */
    private class SectionFolding implements IFoldingSupport, IProjectionListener {
        /**
         * Set between install and uninstall; reconcile does nothing while it or its projection
         * model is null.
         */
        private ProjectionViewer fViewer;

        public void install(ProjectionViewer viewer) {
            fViewer = viewer;
            viewer.addProjectionListener(this);
        }

        public void uninstall() {
            fViewer.removeProjectionListener(this);
            fViewer = null;
        }

        public synchronized void initialize() {
            // Drops every fold, collapsed ones included, and rebuilds them all; runs when
            // projection is enabled and when folding is configured on.
            ProjectionAnnotationModel model = fViewer == null ? null : fViewer.getProjectionAnnotationModel();
            if (model != null)
                model.removeAllAnnotations();
            reconcile();
        }

        public int affects(String property) {
            return 0;
        }

        public void configure(IPreferenceStore store, boolean enabled) {
            if (enabled)
                initialize();
        }

        public synchronized void reconcile() {
            ProjectionAnnotationModel model = fViewer == null ? null : fViewer.getProjectionAnnotationModel();
            IDocument document = fViewer == null ? null : fViewer.getDocument();
            if (model == null || document == null)
                return;
            // Existing annotations are keyed by a copy of their offset and length, so a key is a
            // plain offset and length, not the model's live position.
            Map<Position, Annotation> old = new HashMap<>();
            for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
                Annotation annotation = it.next();
                Position position = model.getPosition(annotation);
                old.put(new Position(position.getOffset(), position.getLength()), annotation);
            }
            Map<Annotation, Position> added = new HashMap<>();
            for (Object child : ExampleOutline.parse(document).getChildren()) {
                ExampleOutline.Item section = (ExampleOutline.Item) child;
                Position position = new Position(section.fOffset, section.fLength);
                // A section folds only when it spans more than its header line and one delimiter
                // character: a section at 0 with header length 9 and length 10 stays unfolded. A
                // fold already at the same offset and length is taken out of old and kept,
                // collapsed state included.
                if (section.fLength > section.fLineLength + 1 && old.remove(position) == null)
                    added.put(new ProjectionAnnotation(), position);
            }
            // Whatever is left in old matched no section and is removed in the same call that adds
            // the new folds.
            model.modifyAnnotations(old.values().toArray(new Annotation[0]), added, null);
        }

        public void projectionEnabled() {
            initialize();
        }

        public void projectionDisabled() {
            // the projection annotation model goes with the projection
        }
    }
}
