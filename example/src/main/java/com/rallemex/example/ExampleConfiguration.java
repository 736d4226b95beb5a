/*
 * Builds the text services of the example editor from two content types in one partitioning:
 * default partitions get keyword colouring, template assist, the keyword hover and the information
 * presenter, while comments get only a flat colour and the outline. KeywordInformation answers
 * both the hover and the information presenter, so both show the same keyword documentation or
 * annotation messages. The editor passed in, or null for previews and hovers, decides whether a
 * reconciler and path links are made; ExampleEditor is the participant of that reconciler and
 * fetches the outline presenter itself on first use.
 */
package com.rallemex.example;

import com.rallemex.buffer.BufferManager;
import com.rallemex.ui.text.DefaultHyperlink;
import com.rallemex.ui.text.DefaultInformationControlCreator;
import com.rallemex.ui.text.EncodedTemplateContext;
import com.rallemex.ui.text.HTMLAnnotationHover;
import com.rallemex.ui.text.IColorManager;
import com.rallemex.ui.text.ReconcilingStrategy;
import com.rallemex.ui.text.TemplateCompletionProposal;
import com.rallemex.ui.text.html.HTMLPrinter;

import java.util.Arrays;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.AbstractInformationControlManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.FormattingContextProperties;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingContext;
import org.eclipse.jface.text.formatter.IFormattingStrategy;
import org.eclipse.jface.text.formatter.IFormattingStrategyExtension;
import org.eclipse.jface.text.formatter.MultiPassContentFormatter;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.IInformationProviderExtension;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

/**
 * The source viewer configuration of the example editor: keyword and comment colours, reconciling
 * through the editor, template assist, keyword documentation as hover and information, HTML
 * annotation hover, links to the paths in the text, a formatter that removes trailing blanks, and
 * the quick outline.
 */
public class ExampleConfiguration extends TextSourceViewerConfiguration {

    /**
     * Shared by the template, the processor and the context; the Cursor resolver registered below
     * lets ${cursor} in a template mark where the caret lands after insertion.
     */
    public static final TemplateContextType CONTEXT_TYPE = new TemplateContextType(
            "com.rallemex.example.templates", "Example"); //$NON-NLS-1$ //$NON-NLS-2$
    static {
        CONTEXT_TYPE.addResolver(new GlobalTemplateVariables.Cursor());
    }
    /**
     * One template: inserting it produces a section header with a ${name} to fill in, an indented
     * item line holding the caret, and an end line. The final true marks it auto-insertable.
     */
    private static final Template[] TEMPLATES = {
            new Template("section", "section with an item", CONTEXT_TYPE.getId(), //$NON-NLS-1$ //$NON-NLS-2$
                    "section ${name}\n\titem ${cursor}\nend", true)}; //$NON-NLS-1$

    private final ExampleTextTools fTools;
    private final ExampleEditor fEditor;

    /** editor is null for the configurations of previews and hovers. */
    public ExampleConfiguration(ExampleTextTools tools, ExampleEditor editor, IPreferenceStore store) {
        super(store);
        fTools = tools;
        fEditor = editor;
    }

    /**
     * The same partitioning is set on the presentation reconciler, the assistant, both presenters
     * and the formatter, so all of them see the same default and comment partitions.
     */
    public String getConfiguredDocumentPartitioning(ISourceViewer viewer) {
        return ExampleTextTools.PARTITIONING;
    }

    public String[] getConfiguredContentTypes(ISourceViewer viewer) {
        return new String[] {IDocument.DEFAULT_CONTENT_TYPE, ExampleTextTools.COMMENT};
    }

    public IPresentationReconciler getPresentationReconciler(ISourceViewer viewer) {
        IColorManager colors = fTools.getColorManager();
        // Words are runs of Java identifier characters; only those that are keys of KEYWORDS get
        // the bold keyword token, other words are left unstyled.
        WordRule keywords = new WordRule(new IWordDetector() {
            public boolean isWordStart(char c) {
                return Character.isJavaIdentifierStart(c);
            }

            public boolean isWordPart(char c) {
                return Character.isJavaIdentifierPart(c);
            }
        });
        Token keyword = new Token(new TextAttribute(colors.getColor(ExampleTextTools.KEYWORD), null, SWT.BOLD));
        for (String word : ExampleTextTools.KEYWORDS.keySet())
            keywords.addWord(word, keyword);
        RuleBasedScanner text = new RuleBasedScanner();
        text.setRules(new IRule[] {keywords});
        // The comment scanner has no rules, so its default token colours each comment partition
        // whole.
        RuleBasedScanner comment = new RuleBasedScanner();
        comment.setDefaultReturnToken(new Token(new TextAttribute(colors.getColor(ExampleTextTools.COMMENT))));

        PresentationReconciler reconciler = new PresentationReconciler();
        reconciler.setDocumentPartitioning(ExampleTextTools.PARTITIONING);
        DefaultDamagerRepairer dr = new DefaultDamagerRepairer(text);
        reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
        dr = new DefaultDamagerRepairer(comment);
        reconciler.setDamager(dr, ExampleTextTools.COMMENT);
        reconciler.setRepairer(dr, ExampleTextTools.COMMENT);
        return reconciler;
    }

    /**
     * Previews and hovers have no editor and get no reconciler. Otherwise the editor is the
     * participant of the strategy, and the false flag makes the MonoReconciler non-incremental, so
     * it reconciles the whole document after each pause of ReconcilingStrategy.DELAY.
     */
    public IReconciler getReconciler(ISourceViewer viewer) {
        if (fEditor == null)
            return null;
        ReconcilingStrategy strategy = new ReconcilingStrategy();
        strategy.addParticipant(fEditor);
        MonoReconciler reconciler = new MonoReconciler(strategy, false);
        reconciler.setDelay(ReconcilingStrategy.DELAY);
        return reconciler;
    }

    public IContentAssistant getContentAssistant(ISourceViewer viewer) {
        ContentAssistant assistant = new ContentAssistant();
        assistant.setDocumentPartitioning(ExampleTextTools.PARTITIONING);
        // Templates are offered only in default partitions, never inside comments. Every request
        // gets the one template in the one context type, with no image.
        assistant.setContentAssistProcessor(new TemplateCompletionProcessor() {
            protected Template[] getTemplates(String contextTypeId) {
                return TEMPLATES;
            }

            protected TemplateContextType getContextType(ITextViewer textViewer, IRegion region) {
                return CONTEXT_TYPE;
            }

            protected Image getImage(Template template) {
                return null;
            }

            protected TemplateContext createContext(ITextViewer textViewer, IRegion region) {
                return new EncodedTemplateContext(CONTEXT_TYPE, textViewer.getDocument(),
                        region.getOffset(), region.getLength());
            }

            protected ICompletionProposal createProposal(Template template, TemplateContext context,
                    IRegion region, int relevance) {
                return new TemplateCompletionProposal(template, context, region, getImage(template), relevance);
            }
        }, IDocument.DEFAULT_CONTENT_TYPE);
        assistant.setInformationControlCreator(getInformationControlCreator(viewer));
        return assistant;
    }

    public ITextHover getTextHover(ISourceViewer viewer, String contentType) {
        // Only default partitions get a hover; in comments neither keyword documentation nor
        // annotation messages appear.
        return IDocument.DEFAULT_CONTENT_TYPE.equals(contentType) ? new KeywordInformation(viewer) : null;
    }

    public IAnnotationHover getAnnotationHover(ISourceViewer viewer) {
        return new HTMLAnnotationHover() {
            protected boolean isIncluded(Annotation annotation) {
                // Restricts the ruler hover to annotations the vertical ruler shows.
                return isShowInVerticalRuler(annotation);
            }
        };
    }

    public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer viewer) {
        // Path links are added only for a real editor, since their target is resolved against the
        // editor's path, and only when the inherited detectors are not null: with two inherited
        // detectors the result has three, the path detector last.
        IHyperlinkDetector[] detectors = super.getHyperlinkDetectors(viewer);
        if (fEditor == null || detectors == null)
            return detectors;
        IHyperlinkDetector[] all = Arrays.copyOf(detectors, detectors.length + 1);
        all[detectors.length] = new PathHyperlinkDetector();
        return all;
    }

    public IInformationControlCreator getInformationControlCreator(ISourceViewer viewer) {
        return new DefaultInformationControlCreator();
    }

    public IInformationPresenter getInformationPresenter(ISourceViewer viewer) {
        // Uses KeywordInformation for default partitions only, so requesting information inside a
        // comment gets no provider.
        InformationPresenter presenter = new InformationPresenter(getInformationControlCreator(viewer));
        presenter.setDocumentPartitioning(ExampleTextTools.PARTITIONING);
        presenter.setInformationProvider(new KeywordInformation(viewer), IDocument.DEFAULT_CONTENT_TYPE);
        return presenter;
    }

    /** The presenter of the quick outline; its information is the root of the document's sections. */
    public InformationPresenter getOutlinePresenter(ISourceViewer viewer) {
        // ExampleOutline builds the control from the shell. ANCHOR_GLOBAL places it relative to
        // the whole viewer rather than the caret, and it is at least 50 characters wide and 20
        // high with no upper bound. The provider is set for both content types so the outline
        // opens from inside a comment as well.
        InformationPresenter presenter = new InformationPresenter(ExampleOutline::new);
        presenter.setDocumentPartitioning(ExampleTextTools.PARTITIONING);
        presenter.setAnchor(AbstractInformationControlManager.ANCHOR_GLOBAL);
        presenter.setSizeConstraints(50, 20, true, false);
        IInformationProvider provider = new OutlineInformation();
        presenter.setInformationProvider(provider, IDocument.DEFAULT_CONTENT_TYPE);
        presenter.setInformationProvider(provider, ExampleTextTools.COMMENT);
        return presenter;
    }

    public IContentFormatter getContentFormatter(ISourceViewer viewer) {
        // The master strategy runs on the formatted region; with no slave strategies registered
        // there is no extra pass for comment partitions.
        MultiPassContentFormatter formatter = new MultiPassContentFormatter(ExampleTextTools.PARTITIONING,
                IDocument.DEFAULT_CONTENT_TYPE);
        formatter.setMasterStrategy(new TrailingBlanksStrategy());
        return formatter;
    }

    /**
     * The documentation of the keyword under the mouse (hover) or at the caret (information);
     * elsewhere the hover shows the messages of the annotations there that the text shows.
     */
    private class KeywordInformation extends DefaultTextHover implements IInformationProvider {
        KeywordInformation(ISourceViewer viewer) {
            super(viewer);
        }

        /**
         * The word findWord finds at the offset wins; elsewhere the inherited region is used,
         * which lets the hover fall back to annotation messages.
         */
        public IRegion getHoverRegion(ITextViewer viewer, int offset) {
            IRegion word = ExampleTextTools.findWord(viewer.getDocument(), offset);
            return word != null ? word : super.getHoverRegion(viewer, offset);
        }

        public String getHoverInfo(ITextViewer viewer, IRegion region) {
            // Documentation is escaped and wrapped in one HTML paragraph; without any, the
            // inherited hover shows the messages of the included annotations at the region.
            String documentation = ExampleTextTools.getDocumentation(viewer.getDocument(), region);
            if (documentation == null)
                return super.getHoverInfo(viewer, region);
            StringBuffer buffer = new StringBuffer();
            HTMLPrinter.addParagraph(buffer, HTMLPrinter.convertToHTMLContent(documentation));
            return buffer.toString();
        }

        /**
         * Information and hover share one region and one text, so the presenter shows what
         * hovering there would.
         */
        public IRegion getSubject(ITextViewer viewer, int offset) {
            return getHoverRegion(viewer, offset);
        }

        protected boolean isIncluded(Annotation annotation) {
            return isShownInText(annotation);
        }

        public String getInformation(ITextViewer viewer, IRegion subject) {
            return getHoverInfo(viewer, subject);
        }
    }

    /**
     * Links the path-like word under the mouse to the file or zip entry it names, resolved against
     * the editor's path.
     */
    private class PathHyperlinkDetector implements IHyperlinkDetector {
        public IHyperlink[] detectHyperlinks(ITextViewer viewer, IRegion region, boolean canShowMultipleHyperlinks) {
            IDocument document = viewer.getDocument();
            try {
                IRegion line = document.getLineInformationOfOffset(region.getOffset());
                // Grows a word from the offset in both directions over path characters without
                // leaving the line. In the line include "lib/a.rxt"; with the offset inside lib,
                // the quote and the semicolon stop it at lib/a.rxt. A word needs a slash or a dot
                // to count as a path, so a plain word such as section gives no link. fEditor is
                // non-null here, as this detector is only added for a real editor.
                int start = region.getOffset(), end = start;
                while (start > line.getOffset() && isPathPart(document.getChar(start - 1)))
                    start--;
                while (end < line.getOffset() + line.getLength() && isPathPart(document.getChar(end)))
                    end++;
                String word = document.get(start, end - start);
                if (word.indexOf('/') < 0 && word.indexOf('.') < 0)
                    return null;
                // Resolution goes through BufferManager with the editor's path as base; the link's
                // region is exactly the word.
                DefaultHyperlink link = new DefaultHyperlink(fEditor,
                        BufferManager.getDefault().resolve(new Path(word), fEditor.getPath(), null));
                link.setRegion(new Region(start, end - start));
                return new IHyperlink[] {link};
            } catch (BadLocationException e) {
                // An offset outside the document yields no link.
                return null;
            }
        }

        private boolean isPathPart(char c) {
            // Whitespace, quotes, brackets, commas and semicolons end a path.
            return !Character.isWhitespace(c) && "\"'()<>[]{},;".indexOf(c) < 0; //$NON-NLS-1$
        }
    }

    private static class OutlineInformation implements IInformationProvider, IInformationProviderExtension {
        /**
         * The subject is an empty region at the caret, so the outline opens wherever the caret is.
         */
        public IRegion getSubject(ITextViewer viewer, int offset) {
            return new Region(offset, 0);
        }

        public String getInformation(ITextViewer viewer, IRegion subject) {
            return null;
        }

        /**
         * The presenter takes this object, the root of the parsed sections, rather than the null
         * text above.
         */
        public Object getInformation2(ITextViewer viewer, IRegion subject) {
            return ExampleOutline.parse(viewer.getDocument());
        }
    }

    /** Removes the blanks at the ends of the lines of the formatted range. */
    private static class TrailingBlanksStrategy implements IFormattingStrategy, IFormattingStrategyExtension {
        private IDocument fDocument;
        private TypedPosition fRange;

        /**
         * Reads the document and the partition being formatted from the context; format uses them
         * and formatterStops clears them.
         */
        public void formatterStarts(IFormattingContext context) {
            fDocument = (IDocument) context.getProperty(FormattingContextProperties.CONTEXT_MEDIUM);
            fRange = (TypedPosition) context.getProperty(FormattingContextProperties.CONTEXT_PARTITION);
        }

        public void format() {
            try {
                int first = fDocument.getLineOfOffset(fRange.getOffset());
                // the last line of a range is that of its last character
                int last = fDocument.getLineOfOffset(fRange.getOffset() + Math.max(fRange.getLength() - 1, 0));
                // Lines are trimmed from last to first, so deleting blanks on one line never
                // shifts the offsets of lines still to be visited.
                for (int i = last; i >= first; i--) {
                    IRegion line = fDocument.getLineInformation(i);
                    // For the line "ab  " at offset 10, end is 14 and blank walks back to 12, so
                    // the two blanks at 12 and 13 are deleted; a line of only blanks is emptied.
                    int end = line.getOffset() + line.getLength(), blank = end;
                    while (blank > line.getOffset() && Character.isWhitespace(fDocument.getChar(blank - 1)))
                        blank--;
                    if (blank < end)
                        fDocument.replace(blank, end - blank, ""); //$NON-NLS-1$
                }
            } catch (BadLocationException e) {
                // the range no longer fits the document: nothing more to format
            }
        }

        public void formatterStops() {
            fDocument = null;
            fRange = null;
        }

        /**
         * Only the context-based protocol is supported; the string-based calls throw.
         */
        public void formatterStarts(String initialIndentation) {
            throw new UnsupportedOperationException();
        }

        public String format(String content, boolean isLineStart, String indentation, int[] positions) {
            throw new UnsupportedOperationException();
        }
    }
}
