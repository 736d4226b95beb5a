/*
 * Content assist for template pattern text. Once a context type is set, each variable resolver of
 * that type becomes one ${name} proposal, and the proposals are sorted by display string. Typing
 * '$' triggers the assist automatically. The other assist hooks return null, so there is no
 * context information, validator or error message.
 */
package com.rallemex.ui.preferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateVariableResolver;

/**
 * Proposes the variables of a template context type as ${name}. A "$" or "${" with a partial
 * name before the caret narrows the proposals and is replaced.
 */
public class TemplateVariableProcessor implements IContentAssistProcessor {
    private TemplateContextType fContextType;

    public void setContextType(TemplateContextType contextType) {
        fContextType = contextType;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        // Until setContextType is called there is nothing to propose.
        if (fContextType == null)
            return null;
        IDocument document = viewer.getDocument();
        String text = document.get();
        int start = offset;
        // Walks back from the caret over identifier characters to find where a partial variable
        // name starts.
        while (start > 0 && Character.isUnicodeIdentifierPart(text.charAt(start - 1)))
            start--;
        String prefix = text.substring(start, offset);
        int replaceOffset = offset;
        int replaceLength = viewer.getSelectedRange().y;
        // Example: with text "a ${da" and the caret at 6, start is 4 and "${" sits at 2, so prefix
        // is "da" and replaceOffset is 2. Without a '$' before the name, the prefix is dropped,
        // every variable is offered, and it is inserted at the caret in place of the selection.
        if (start > 1 && text.startsWith("${", start - 2)) //$NON-NLS-1$
            replaceOffset = start - 2;
        else if (start > 0 && text.charAt(start - 1) == '$')
            replaceOffset = start - 1;
        else
            prefix = ""; //$NON-NLS-1$
        // When a "$" or "${" was found, the replaced span runs from it to the caret, so in the
        // example "${da" (length 4) becomes "${date}" and the selection length is ignored.
        if (replaceOffset < offset)
            replaceLength = offset - replaceOffset;

        List<ICompletionProposal> proposals = new ArrayList<>();
        for (Iterator<TemplateVariableResolver> it = fContextType.resolvers(); it.hasNext();) {
            TemplateVariableResolver resolver = it.next();
            String name = resolver.getType();
            if (name.startsWith(prefix)) {
                String replacement = "${" + name + "}"; //$NON-NLS-1$ //$NON-NLS-2$
                // The cursor position equals the replacement length, which puts the caret after
                // the closing brace. The display string is "name - description".
                proposals.add(new CompletionProposal(replacement, replaceOffset, replaceLength,
                        replacement.length(), null, name + " - " + resolver.getDescription(), null, //$NON-NLS-1$
                        resolver.getDescription()));
            }
        }
        // Display strings start with the name, so the list is in name order.
        proposals.sort((a, b) -> a.getDisplayString().compareTo(b.getDisplayString()));
        return proposals.toArray(new ICompletionProposal[proposals.size()]);
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return new char[] { '$' };
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }
}
