package com.rallemex.ui.text.html;

import org.eclipse.swt.graphics.RGB;

/**
 * HTML page building for hovers and the documentation view. It delegates to the JFace printer and
 * keeps the page prolog that takes only a background colour.
 */
public class HTMLPrinter {

    public static String convertToHTMLContent(String content) {
        return org.eclipse.jface.internal.text.html.HTMLPrinter.convertToHTMLContent(content);
    }

    /**
     * Inserts the page prolog at <code>position</code>, with the default foreground colour, the
     * given background colour (null for the default) and style sheet (may be null).
     */
    public static void insertPageProlog(StringBuffer buffer, int position, RGB bgRGB, String styleSheet) {
        org.eclipse.jface.internal.text.html.HTMLPrinter.insertPageProlog(buffer, position, null, bgRGB, styleSheet);
    }

    public static void insertStyles(StringBuffer buffer, String[] styles) {
        org.eclipse.jface.internal.text.html.HTMLPrinter.insertStyles(buffer, styles);
    }

    public static void addPageProlog(StringBuffer buffer) {
        org.eclipse.jface.internal.text.html.HTMLPrinter.addPageProlog(buffer);
    }

    public static void addPageEpilog(StringBuffer buffer) {
        org.eclipse.jface.internal.text.html.HTMLPrinter.addPageEpilog(buffer);
    }

    public static void startBulletList(StringBuffer buffer) {
        org.eclipse.jface.internal.text.html.HTMLPrinter.startBulletList(buffer);
    }

    public static void endBulletList(StringBuffer buffer) {
        org.eclipse.jface.internal.text.html.HTMLPrinter.endBulletList(buffer);
    }

    public static void addBullet(StringBuffer buffer, String bullet) {
        org.eclipse.jface.internal.text.html.HTMLPrinter.addBullet(buffer, bullet);
    }

    public static void addParagraph(StringBuffer buffer, String paragraph) {
        org.eclipse.jface.internal.text.html.HTMLPrinter.addParagraph(buffer, paragraph);
    }
}
