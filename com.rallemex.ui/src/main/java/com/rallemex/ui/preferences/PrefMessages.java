/*
 * Holds localized texts for the preference pages as public static String fields; the static block
 * has NLS fill each field from the bundle entry whose key is the field's name.
 */
package com.rallemex.ui.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the preference pages and the project selection dialog.
 */
public class PrefMessages extends NLS {
    private static final String BUNDLE_NAME = "com.rallemex.ui.preferences.messages";//$NON-NLS-1$

    public static String Pre_empty_input;
    public static String Pre_invalid_input;
    public static String SmartHome_label;
    public static String TabGrp_title;
    public static String TabConvert_label;
    public static String TabDisplay_label;
    public static String TabSize_label;
    public static String TabSize_invalid;
    public static String ProjectSelectionDialog_title;
    public static String ProjectSelectionDialog_desciption;

    static {
        // Runs once when the class loads, so every field is set before any caller reads it.
        NLS.initializeMessages(BUNDLE_NAME, PrefMessages.class);
    }

    /**
     * Only the static fields are used, so no instances are made.
     */
    private PrefMessages() {
    }
}
