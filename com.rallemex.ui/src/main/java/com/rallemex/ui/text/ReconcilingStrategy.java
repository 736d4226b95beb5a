/*
 * Reconciling strategy that ignores which region changed and, on any reconcile call, asks each
 * registered participant to reconcile, provided a document has been set. Participants can be added
 * or removed at any time. The list is created lazily and set back to null once it is emptied.
 */
package com.rallemex.ui.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension;

public class ReconcilingStrategy
    implements IReconcilingStrategy, IReconcilingStrategyExtension {
    public static final int DELAY = 500;
    private List fParticipants;
    private IDocument fDocument;

    public void setDocument(IDocument document) {
        fDocument = document;
    }

    public void addParticipant(IReconcilingParticipant participant) {
        if (fParticipants == null) {
            fParticipants = new ArrayList(2);
        }
        fParticipants.add(participant);
    }

    public void removeParticipant(IReconcilingParticipant participant) {
        if (fParticipants != null) {
            fParticipants.remove(participant);
            if (fParticipants.size() == 0) {
                fParticipants = null;
            }
        }
    }

    public void reconcile(IRegion partition) {
        if (fDocument != null) {
            internalReconcile();
        }
    }

    public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
        if (fDocument != null) {
            internalReconcile();
        }
    }

    public void initialReconcile() {
        if (fDocument != null) {
            internalReconcile();
        }
    }

    /**
     * Progress reporting is not used, so the monitor is ignored.
     */
    public void setProgressMonitor(IProgressMonitor monitor) {}

    protected void internalReconcile() {
        if (fParticipants != null && fParticipants.size() > 0) {
            // Copying to an array first means a participant that adds or removes participants
            // during its own reconcile does not disturb this loop, whereas iterating the ArrayList
            // directly would throw ConcurrentModificationException.
            IReconcilingParticipant[] participants =
                new IReconcilingParticipant[fParticipants.size()];
            fParticipants.toArray(participants);
            for (int i = 0; i < participants.length; i++) {
                participants[i].reconcile();
            }
        }
    }
}
