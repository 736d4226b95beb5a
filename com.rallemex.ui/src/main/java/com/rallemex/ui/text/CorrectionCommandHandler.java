/*
 * Applies a correction proposal, found through the editor by the stored id, at the start of the
 * current text selection. It acts only when the editor is editable and the selection is textual.
 * invokeProposal then picks one apply call based on the proposal's type: the viewer-based
 * extension first, then the document-based extension with an offset, then plain apply. Nothing
 * happens when no proposal, viewer or document is available.
 */
package com.rallemex.ui.text;

import com.rallemex.ui.actions.ActionUtil;
import com.rallemex.ui.editors.PlainTextEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelection;

public class CorrectionCommandHandler extends AbstractHandler {
	
	private String fId;
	private PlainTextEditor fEditor;

	public CorrectionCommandHandler(PlainTextEditor editor, String id) {
		fId= id;
		fEditor= editor;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (ActionUtil.isEditable(fEditor)) {
			ISelection selection= fEditor.getSelectionProvider().getSelection();
			if (selection instanceof ITextSelection) {
				// A null result means the editor has no correction for this id, and the command
				// does nothing.
				ICompletionProposal proposal= fEditor.findCorrection(fId);
				if (proposal != null) {
					// The selection's start offset is where the proposal is applied, even when a
					// range is selected.
					invokeProposal(proposal, ((ITextSelection)selection).getOffset());
				}
			}
		}
		// The command framework receives no result value from this handler.
		return null;
	}
		
	private IDocument getDocument() {
		ITextViewer viewer= fEditor.getViewer();
		// Returns null when the editor has no viewer, and callers then skip applying.
		return viewer == null ? null : viewer.getDocument();
	}
		
	private void invokeProposal(ICompletionProposal proposal, int offset) {
		// A proposal that implements both extensions takes only this branch, because it is tested
		// first.
		if (proposal instanceof ICompletionProposalExtension2) {
			ISourceViewer viewer= fEditor.getViewer();
			if (viewer != null) {
				ICompletionProposalExtension2 extension= (ICompletionProposalExtension2) proposal;
				// The zero trigger character and zero state mask apply the proposal as if it were
				// chosen with no trigger key and no modifier.
				extension.apply(viewer, (char)0, 0, offset);
				// Returning here stops the plain apply below from running a second time.
				return;
			}
			
		} else if (proposal instanceof ICompletionProposalExtension) {
			IDocument document= getDocument();
			if (document != null) {
				ICompletionProposalExtension extension= (ICompletionProposalExtension) proposal;
				extension.apply(document, (char)0, offset);
				return;
			}
		}
		// A missing viewer also means a missing document, so this fallback only applies proposals
		// that implement neither extension.
		IDocument document= getDocument();
		if (document != null) {
			proposal.apply(document);
		}		
	}	

}
