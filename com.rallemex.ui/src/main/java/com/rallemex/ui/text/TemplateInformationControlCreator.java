/*
 * Creates read-only information controls that show text as source. Each control builds a
 * SourceViewer set up by the text tools' hover configuration. Each setInformation call wraps the
 * text in a new document partitioned the same way, then shows it.
 */
package com.rallemex.ui.text;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates information controls that show their text as source, partitioned and coloured by the
 * text tools' hover configuration.
 */
public class TemplateInformationControlCreator implements IInformationControlCreator {

    private TextTools fTextTools;

    public TemplateInformationControlCreator(TextTools tools) {
        fTextTools = tools;
    }

    public IInformationControl createInformationControl(Shell parent) {
        return new SourceInformationControl(parent, fTextTools);
    }

    private static class SourceInformationControl extends AbstractInformationControl {
        private TextTools fTools;
        private SourceViewer fViewer;
        private String fPartitioning;

        SourceInformationControl(Shell parent, TextTools tools) {
            // Not resizable. fTools has to be assigned before create(), because create() calls
            // createContent, which reads fTools.
            super(parent, false);
            fTools = tools;
            create();
        }

        protected void createContent(Composite parent) {
            fViewer = new SourceViewer(parent, null, SWT.V_SCROLL | SWT.H_SCROLL);
            SourceViewerConfiguration configuration = fTools.createHoverSourceViewerConfiguration();
            fViewer.configure(configuration);
            fViewer.setEditable(false);
            fViewer.getTextWidget().setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
            // Kept so that setInformation can partition every new document the way the
            // configuration expects.
            fPartitioning = configuration.getConfiguredDocumentPartitioning(fViewer);
        }

        public void setInformation(String content) {
            IDocument document = new Document(content);
            // Partitions the document before the viewer receives it.
            fTools.setupDocumentPartitioner(document, fPartitioning);
            fViewer.setDocument(document);
        }

        public boolean hasContents() {
            // No document yet, or empty text, counts as having no contents.
            return fViewer.getDocument() != null && fViewer.getDocument().getLength() > 0;
        }
    }
}
