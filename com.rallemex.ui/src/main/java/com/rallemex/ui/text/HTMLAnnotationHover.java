/*
 * Formats annotation hover text as HTML pages. One message becomes a single paragraph. Several
 * messages become a heading paragraph followed by one bullet each, and every text is escaped
 * through convertToHTMLContent first.
 */
package com.rallemex.ui.text;

import com.rallemex.ui.internal.UIMessages;
import com.rallemex.ui.text.html.HTMLPrinter;

import java.util.List;

import org.eclipse.jface.text.source.DefaultAnnotationHover;

public class HTMLAnnotationHover extends DefaultAnnotationHover {
	
	@Override
	protected String formatSingleMessage(String message) {
		StringBuffer buffer= new StringBuffer();
		HTMLPrinter.addPageProlog(buffer);
		HTMLPrinter.addParagraph(buffer, HTMLPrinter.convertToHTMLContent(message));
		HTMLPrinter.addPageEpilog(buffer);
		return buffer.toString();
	}
	@Override
	@SuppressWarnings("rawtypes")
	protected String formatMultipleMessages(List messages) {
		StringBuffer buffer= new StringBuffer();
		HTMLPrinter.addPageProlog(buffer);
		HTMLPrinter.addParagraph(buffer, HTMLPrinter.convertToHTMLContent(UIMessages.AnnotationHover_multipleMarkers));
		HTMLPrinter.startBulletList(buffer);
		// Each element must be a String; any other element type fails with a ClassCastException.
		for (String message : (List<String>) messages) {
			HTMLPrinter.addBullet(buffer, HTMLPrinter.convertToHTMLContent(message));
		}
		HTMLPrinter.endBulletList(buffer);
		HTMLPrinter.addPageEpilog(buffer);
		return buffer.toString();	
	}
}
