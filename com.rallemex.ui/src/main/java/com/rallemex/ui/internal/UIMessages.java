/*
 * Loads the plugin's translatable UI strings. During class initialization the static block has NLS
 * fill each public static String field from the properties bundle
 * com.rallemex.ui.internal.messages, matching each property key to a field name. getResourceBundle
 * then repackages a fixed subset of those already-filled fields under label, tooltip and
 * description keys for code that needs a ResourceBundle rather than fields. That bundle is built
 * on its first call and reused afterwards.
 */
package com.rallemex.ui.internal;

import com.rallemex.util.ArrayResourceBundle;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to get NLSed messages.
 */
public class UIMessages extends NLS
{
    /**
     * Base name that NLS resolves to messages.properties in the com/rallemex/ui/internal package,
     * with locale-specific variants of that file taking precedence.
     */
    private static final String BUNDLE_NAME = "com.rallemex.ui.internal.messages";//$NON-NLS-1$

    /**
     * Each field is filled by name, so a field renamed without renaming its key in the properties
     * file no longer receives that text.
     */
    public static String Browse_text;

    public static String ExceptionDialog_seeErrorLogMessage;

    public static String FormatMenu_Text;

    public static String Format_label;

    public static String Format_tooltip;
    
    public static String Capitalize_text;
    
    public static String UpperCase_text;
    
    public static String LowerCase_text;
    
    public static String InvertCase_text;
    
    public static String Tabs2Spaces_text;
    
    public static String SetForecolor_text;

    public static String SetForecolor_toolTip;

    public static String SetBackcolor_text;

    public static String SetBackcolor_toolTip;

    public static String Bold_text;

    public static String Bold_toolTip;

    public static String Italic_text;

    public static String Italic_toolTip;

    public static String Underline_text;

    public static String Underline_toolTip;

    public static String Indent_text;

    public static String Indent_toolTip;

    public static String Outdent_text;

    public static String Outdent_toolTip;

    public static String Numbered_text;

    public static String Numbered_toolTip;

    public static String Bulleted_text;

    public static String Bulleted_toolTip;
    
    public static String Justify_text;

    public static String Justify_toolTip;

    public static String Justify_left_text;

    public static String Justify_center_text;

    public static String Justify_right_text;

    public static String Justify_justify_text;
    
    public static String Layout_align_text;
    
    public static String Layout_align_toolTip;

    public static String Layout_align_left_text;

    public static String Layout_align_center_text;

    public static String Layout_align_right_text;

    public static String Layout_align_top_text;
    
    public static String Layout_align_mid_text;

    public static String Layout_align_bottom_text;
    
    public static String Match_size_text;
    
    public static String Match_size_toolTip;
    
    public static String Match_size_width_text;

    public static String Match_size_height_text;
    
    public static String Match_size_both_text;

    
    public static String SourcePage_title;

    public static String DesignPage_title;

    public static String PreviewPage_title;
    
    public static String ViewMenu_Text;
    
    public static String ViewSource_text;
    
    public static String ViewSplit_text;
    
    public static String ViewDesign_text;
    
    public static String ViewPreview_text;
    
    public static String LayoutMenu_text;
    
    public static String LayoutSplit_text;
    
    public static String LayoutNotebook_text;
    
    public static String Refresh_text;
    
    public static String Refresh_toolTip;
    
    public static String ShowInfo_text;
    
    public static String ShowInfo_toolTip;
    
    public static String ContentAssistProposal_label;

    public static String ContentAssistProposal_tooltip;

    public static String ContentAssistContextInformation_label;

    public static String ContentAssistContextInformation_tooltip;

    public static String ToggleComment_label;
    
    public static String ToggleComment_tooltip;
    
    public static String AddBlockComment_label;
    
    public static String AddBlockComment_tooltip;
    
    public static String RemoveBlockComment_label;
    
    public static String RemoveBlockComment_tooltip;
    
    public static String OpenAction_text;

    public static String Hyperlink_error_title;

    public static String Hyperlink_error_message;

    public static String ShowOutline_text;

    public static String ShowOutline_tooltip;
    public static String ShowOutline_description;

    public static String OpenHierarchy_text;

    public static String OpenHierarchy_tooltip;
    public static String OpenHierarchy_description;

    public static String OpenExternalFileAction_title;
    public static String OpenExternalFileAction_message_fileNotFound;
    public static String OpenExternalFileAction_message_filesNotFound;
    public static String OpenExternalFileAction_message_errorOnOpen;
    public static String OpenExternalFileAction_title_selectWorkspaceFile;
    public static String OpenExternalFileAction_message_fileLinkedToMultiple;
    
    public static String ToggleMarkOccurrences_label;
    public static String ToggleMarkOccurrences_tooltip;
    public static String ToggleMarkOccurrences_description;
    
    public static String GotoMatchingBracket_label;
    
    public static String SelectMatchingBracket_label;
    
    public static String AddCategory_text;
    
    public static String AddSnippet_text;
    
    public static String RemoveItem_text;
    
    public static String EditItem_text;
    
    public static String Name_empty;
    
    public static String Name_exists;
    
    public static String Palette_import;
    
    public static String Palette_export;
    
    public static String CoreUtility_job_title;
    
    public static String CoreUtility_buildall_taskname;
    
    public static String CoreUtility_buildproject_taskname;
    public static String HTMLTextPresenter_ellipsis;
    public static String HTML2TextReader_listItemPrefix;
    public static String AnnotationHover_multipleMarkers;

    /**
     * These prefixes are joined with "label", "tooltip" or "description" to form bundle keys, e.g.
     * ToggleComment + "tooltip" gives "ToggleComment_tooltip". Being final, they are not assigned
     * by NLS, which fills only non-final fields.
     */
    public static final String ShowInfoPrefix = "ShowInfo_";
    public static final String ToggleComment = "ToggleComment_";
    public static final String AddBlockComment = "AddBlockComment_";
    public static final String RemoveBlockComment = "RemoveBlockComment_";

    public static final String ToggleMarkOccurrences = "ToggleMarkOccurrences_";

    /**
     * Class initialization runs this block before other code can read any field, so a read such as
     * UIMessages.Bold_text sees the loaded text rather than null.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, UIMessages.class);
    }
    
    /**
     * Declared after the static block, so its null initializer runs after NLS has loaded the
     * messages; NLS does not assign this private field, so that order leaves the loaded messages
     * unchanged.
     */
    private static ResourceBundle bundle = null;
    
    /**
     * The bundle copies the field values as they are at the first call, so later changes to those
     * fields are not reflected in it.
     */
    public static ResourceBundle getResourceBundle(){
        // The ShowInfo rows are the only ones whose key differs from the field name:
        // "ShowInfo_label" carries ShowInfo_text and "ShowInfo_tooltip" carries ShowInfo_toolTip,
        // while every other key equals the name of the field it reads.
        if (bundle==null){
            // Each row is a key/value pair, "<prefix>label" and "<prefix>tooltip" as the actions
            // look them up; key lookup is case-sensitive.
            Object[][] data = {
                    {ShowInfoPrefix+"label", ShowInfo_text},
                    {ShowInfoPrefix+"tooltip", ShowInfo_toolTip},
                    {"ContentAssistProposal_label", ContentAssistProposal_label},
                    {"ContentAssistProposal_tooltip", ContentAssistProposal_tooltip},
                    {"ContentAssistContextInformation_label", ContentAssistContextInformation_label},
                    {"ContentAssistContextInformation_tooltip", ContentAssistContextInformation_tooltip},
                    {"Format_label", Format_label},
                    {"Format_tooltip", Format_tooltip},
                    {ToggleComment+"label", ToggleComment_label},
                    {ToggleComment+"tooltip", ToggleComment_tooltip},
                    {AddBlockComment+"label", AddBlockComment_label},
                    {AddBlockComment+"tooltip", AddBlockComment_tooltip},
                    {RemoveBlockComment+"label", RemoveBlockComment_label},
                    {RemoveBlockComment+"tooltip", RemoveBlockComment_tooltip},
                    {ToggleMarkOccurrences+"label", ToggleMarkOccurrences_label},
                    {ToggleMarkOccurrences+"tooltip", ToggleMarkOccurrences_tooltip},
                    {ToggleMarkOccurrences+"description", ToggleMarkOccurrences_description}
            }; 
            // Adding a key for another action means adding a row to data above; fields not listed
            // there stay reachable only as fields.
            bundle = new ArrayResourceBundle(data);
        }
        // Every call after the first returns this same instance.
        return bundle;
    }
    
    /**
     * Private constructor to block instance creation.
     */
    private UIMessages()
    {
    }
    
    
}
