/*
 * Source of an IDocumentation object for whatever implements it.
 */
package com.rallemex.ui.text;

public interface IDocumentationProvider {
	public IDocumentation getDocument();
}
