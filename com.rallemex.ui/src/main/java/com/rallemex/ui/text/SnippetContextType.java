package com.rallemex.ui.text;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

/**
 * The context type of palette snippets: validates snippet sources as template patterns and offers
 * the global template variables.
 */
public class SnippetContextType extends TemplateContextType {
    public static final String ID = "com.rallemex.ui.text.snippet"; //$NON-NLS-1$

    public SnippetContextType() {
        super(ID, "Snippet"); //$NON-NLS-1$
        addResolver(new GlobalTemplateVariables.Cursor());
        addResolver(new GlobalTemplateVariables.WordSelection());
        addResolver(new GlobalTemplateVariables.LineSelection());
        addResolver(new GlobalTemplateVariables.Dollar());
        addResolver(new GlobalTemplateVariables.Date());
        addResolver(new GlobalTemplateVariables.Year());
        addResolver(new GlobalTemplateVariables.Time());
        addResolver(new GlobalTemplateVariables.User());
    }
}
