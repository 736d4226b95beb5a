/*
 * Template completion proposal that shows template details through a
 * TemplateInformationControlCreator built from the editor's text tools when the active editor is a
 * PlainTextEditor that has them. In every other case it falls back to the superclass's creator.
 * Both constructors pass straight to TemplateProposal, and only one of them takes an explicit
 * relevance.
 */
package com.rallemex.ui.text;

import com.rallemex.ui.editors.PlainTextEditor;
import com.rallemex.ui.internal.UIPlugin;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

public class TemplateCompletionProposal extends TemplateProposal {
    public TemplateCompletionProposal(
        Template template,
        TemplateContext context,
        IRegion region,
        Image image,
        int relevance) {
        super(template, context, region, image, relevance);
    }
    
    public TemplateCompletionProposal(
        Template template,
        TemplateContext context,
        IRegion region,
        Image image) {
        super(template, context, region, image);
    }
    
    public IInformationControlCreator getInformationControlCreator() {
        // The active editor is looked up each time the creator is requested, not when the proposal
        // is built, so it reflects the page that is active at that moment.
        IWorkbenchPage page = UIPlugin.getActivePage();
        if (page != null) {
            IEditorPart editor = page.getActiveEditor();
            if (editor instanceof PlainTextEditor) {
                TextTools tools = ((PlainTextEditor)editor).getTextTools();
                // No active page, a different editor type or null tools all fall through to the
                // default below.
                if (tools != null) {
                    return new TemplateInformationControlCreator(tools);
                }
            }
        }
        
        // otherwise use super's default
        return super.getInformationControlCreator();
    }
}
