/*
 * Document provider that gives each file an annotation model able to take problems, or an
 * ExternalAnnotationModel when the file is null or the model cannot take problems. It can also run
 * one document setup participant, registered per element, on the element's document before its
 * file info is returned.
 */
package com.rallemex.ui.text;

import com.rallemex.ui.util.Compatibility;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;

public class TextDocumentProvider extends TextFileDocumentProvider {
    
    /**
     * Maps an element to its pending setup participant; createFileInfo removes the entry, so each
     * registration is used at most once.
     */
    private Map participants = new HashMap();
    
    public void setParticipant(Object element, IDocumentSetupParticipant participant) {
        participants.put(element, participant);
    }
    
    protected IAnnotationModel createAnnotationModel(IFile file) {
        // A null file gets an ExternalAnnotationModel with no path.
        if (file == null)
            return new ExternalAnnotationModel(null);
        else
            return new ProblemAnnotationModel(file);        
    }
    
    protected FileInfo createFileInfo(Object element) throws CoreException {
        FileInfo info = super.createFileInfo(element);
        // Elements whose annotation model takes no problems (outside the workspace the superclass
        // gives a plain AnnotationModel) get an ExternalAnnotationModel at the element's path.
        if (info != null && !(info.fModel instanceof IProblemRequestor)) {
            IPath location = Compatibility.getPath(element);
            info.fModel = new ExternalAnnotationModel(location);
        }
        
        // The entry is removed even when info is null, so the participant does not carry over to a
        // later open of the same element.
        Object participant = this.participants.remove(element);
        if (info != null && participant instanceof IDocumentSetupParticipant) {
            IDocument document = null;
            if (info.fTextFileBuffer != null)
                document = info.fTextFileBuffer.getDocument();
            // Setup runs only when the file buffer supplies a document, and otherwise the removed
            // participant is simply dropped.
            if (document != null)
                ((IDocumentSetupParticipant)participant).setup(document);
        }
        return info;
    }
}
