package com.rallemex.ui.editors;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;

/**
 * Installs the partitioner of the editor's text tools on a document created for the editor's
 * input.
 */
public class DocumentSetupParticipant implements IDocumentSetupParticipant {

    private final PlainTextEditor fEditor;
    private final String fPartitioning;

    public DocumentSetupParticipant(PlainTextEditor editor, String partitioning) {
        fEditor = editor;
        fPartitioning = partitioning;
    }

    public void setup(IDocument document) {
        fEditor.getTextTools().setupDocumentPartitioner(document, fPartitioning);
    }
}
