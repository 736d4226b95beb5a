/*
 * Holds the snippet source editor's menu labels (undo, cut, copy, paste, select all, content
 * assist) as static String fields, which NLS fills at class load from bundle entries keyed by the
 * field names.
 */
package com.rallemex.ui.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Menu labels of the snippet source editor.
 */
public class TextEditorTemplateMessages extends NLS {
    private static final String BUNDLE_NAME = "com.rallemex.ui.preferences.TextEditorTemplateMessages"; //$NON-NLS-1$

    public static String EditTemplateDialog_undo;
    public static String EditTemplateDialog_cut;
    public static String EditTemplateDialog_copy;
    public static String EditTemplateDialog_paste;
    public static String EditTemplateDialog_select_all;
    public static String EditTemplateDialog_content_assist;

    static {
        NLS.initializeMessages(BUNDLE_NAME, TextEditorTemplateMessages.class);
    }

    /**
     * Only static fields are used, so no instances are made.
     */
    private TextEditorTemplateMessages() {
    }
}
