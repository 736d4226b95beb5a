/*
 * A template context that, before translating a template, can escape '&' and '<' in the pattern
 * and re-indents it for the document at the context start. The formatted text is translated into a
 * buffer, and the context type then resolves its variables. Escaping stays off until
 * setEscaping(true) is called.
 */
package com.rallemex.ui.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;

public class EncodedTemplateContext extends DocumentTemplateContext {

	/**
	 * Defaults to false, so patterns pass through unescaped.
	 */
	private boolean escaping;
	
	public EncodedTemplateContext(TemplateContextType type, IDocument document, int completionPosition, int completionLength) {
		super(type, document, completionPosition, completionLength);
	}

	public EncodedTemplateContext(TemplateContextType type, IDocument document, Position position) {
		super(type, document, position);
	}

	public TemplateBuffer evaluate(Template template)
		throws BadLocationException, TemplateException {

		// The superclass decides whether this context can evaluate the template.
		if (!canEvaluate(template))
			return null;

		// Escaping runs on the raw pattern before translation; variable markers such as ${name}
		// survive because only '&' and '<' change.
		String pattern= escape(template.getPattern());
		String formated= new CodeIndenter(getDocument(), getStart()).format(pattern);
		TemplateBuffer templateBuffer= new TemplateTranslator().translate(formated);

		// Resolution fills the buffer's variables in place, so the same buffer is returned.
		getContextType().resolve(templateBuffer, this);

		return templateBuffer;
	}
	
	public void setEscaping(boolean escaping) {
		this.escaping= escaping;
	}
	
	/**
	 * For example, "a<b&c" becomes "a&lt;b&amp;c". '>' and quotes pass through unchanged.
	 */
	protected String escape(String input) {
		if (escaping) {
			int length= input.length();
			StringBuffer buffer= new StringBuffer(length);
			for (int i= 0; i < length; i++) {
				char ch= input.charAt(i);
				switch (ch) {
					case '&' :
						buffer.append("&amp;"); //$NON-NLS-1$
						break;
					case '<' :
						buffer.append("&lt;"); //$NON-NLS-1$
						break;
					default :
						buffer.append(ch);
						break;
				}
			}
			// Each replacement lengthens the text, so equal lengths mean nothing changed and the
			// original string is returned, e.g. "a<b" (3) becomes "a&lt;b" (6) and the buffer is
			// used.
			return  (buffer.length() != length) ? buffer.toString() : input;
		}
		return input;
	}	
}
