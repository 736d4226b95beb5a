package com.rallemex.ui.internal;

import com.rallemex.widget.UIUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Central cache of the plugin's icons. Every declared key gets an ImageDescriptor in descriptors,
 * but only keys declared with flag true also get a shared Image in imageRegistry. Both maps are
 * built together on first use and discarded together by dispose().
 */
public class UIImages
{

    /**
     * The index constants ETOOL to WIZBAN select an entry of PATHS, so their values must stay
     * equal to the position of the matching folder in that array, from 0 for etool16 up to 6 for
     * wizban.
     */
    public static final int ETOOL = 0;

    public static final int DTOOL = 1;

    public static final int ELOCALTOOL = 2;

    public static final int DLOCALTOOL = 3;

    public static final int EVIEW = 4;

    public static final int OBJECT = 5;

    public static final int WIZBAN = 6;

    public static final String IMG_TOOL_SELECTION = "tool.selection";
    
    public static final String IMG_VIEW_REFRESH = "refresh.gif";
    /**
     * A disabled key is the enabled key with ".d" appended, and it points to the same file name
     * under dtool16 instead of etool16.
     */
    public static final String iMG_VIEW_REFRESH_DISABLED = "refresh.gif.d";
    public static final String IMG_VIEW_REFRESH_FORCE = "refresh_force.gif";

    public static final String IMG_TOOL_BOLD = "tool.bold";
    public static final String IMG_TOOL_BOLD_DISABLED = "tool.bold.disabled";
    public static final String IMG_TOOL_ITALIC = "tool.italic";
    public static final String IMG_TOOL_ITALIC_DISABLED = "tool.italic.disabled";
    public static final String IMG_TOOL_UNDERLINE = "tool.underline";
    public static final String IMG_TOOL_UNDERLINE_DISABLED = "tool.underline.disabled";
    public static final String IMG_TOOL_INDENT = "indent.gif";
    public static final String IMG_TOOL_OUTDENT = "outdent.gif";
    public static final String IMG_TOOL_ORDERED_LIST = "orderedlist.gif";
    public static final String IMG_TOOL_UNORDERED_LIST = "unorderedlist.gif";
    
    public static final String IMG_TEXT_ALIGN_LEFT = "style_left.gif";
    public static final String IMG_TEXT_ALIGN_CENTER = "style_center.gif";
    public static final String IMG_TEXT_ALIGN_RIGHT = "style_right.gif";
    public static final String IMG_TEXT_ALIGN_JUSTIFY = "style_justify.gif";
    
    public static final String IMG_LAYOUT_ALIGNBOTTOM = "alignbottom.gif";
    public static final String IMG_LAYOUT_ALIGNBOTTOM_DISABLED = "alignbottom.gif.d";

    public static final String IMG_LAYOUT_ALIGNCENTER = "aligncenter.gif";
    public static final String IMG_LAYOUT_ALIGNCENTER_DISABLED = "aligncenter.gif.d";

    public static final String IMG_LAYOUT_ALIGNLEFT = "alignleft.gif";
    public static final String IMG_LAYOUT_ALIGNLEFT_DISABLED = "alignleft.gif.d";

    public static final String IMG_LAYOUT_ALIGNMID = "alignmid.gif";
    public static final String IMG_LAYOUT_ALIGNMID_DISABLED = "alignmid.gif.d";

    public static final String IMG_LAYOUT_ALIGNRIGHT = "alignright.gif";
    public static final String IMG_LAYOUT_ALIGNRIGHT_DISABLED = "alignright.gif.d";

    public static final String IMG_LAYOUT_ALIGNTOP = "aligntop.gif";
    public static final String IMG_LAYOUT_ALIGNTOP_DISABLED = "aligntop.gif.d";

    public static final String IMG_MATCH_WIDTH = "matchwidth.gif";
    public static final String IMG_MATCH_WIDTH_DISABLED = "matchwidth.gif.d";

    public static final String IMG_MATCH_HEIGHT = "matchheight.gif";
    public static final String IMG_MATCH_HEIGHT_DISABLED = "matchheight.gif.d";

    public static final String IMG_MATCH_BOTH = "matchboth.gif";
    public static final String IMG_MATCH_BOTH_DISABLED = "matchboth.gif.d";

    public static final String IMG_TOOL_FOREGROUND = "forecolor.gif";
    public static final String IMG_TOOL_FOREGROUND_DISABLED = "forecolor.gif.d";
    public static final String IMG_TOOL_BACKGROUND = "backcolor.gif";
    public static final String IMG_TOOL_BACKGROUND_DISABLED = "backcolor.gif.d";

    public static final String IMG_OBJS_TEMPLATE = "template_obj.gif";

    /**
     * FileLocator.find expands the $nl$ segment into locale-specific directories, so a translated
     * icon set can override these paths.
     */
    private static final String ICONS_PATH = "$nl$/icons/full/";

    private static final String PATH_ETOOL = (new StringBuffer())
            .append(ICONS_PATH).append("etool16/").toString();

    private static final String PATH_DTOOL = (new StringBuffer())
            .append(ICONS_PATH).append("dtool16/").toString();

    private static final String PATH_ELOCALTOOL = (new StringBuffer())
            .append(ICONS_PATH).append("elcl16/").toString();

    private static final String PATH_DLOCALTOOL = (new StringBuffer())
            .append(ICONS_PATH).append("dlcl16/").toString();

    private static final String PATH_EVIEW = (new StringBuffer())
            .append(ICONS_PATH).append("eview16/").toString();

    private static final String PATH_OBJECT = (new StringBuffer())
            .append(ICONS_PATH).append("obj16/").toString();

    private static final String PATH_WIZBAN = (new StringBuffer())
            .append(ICONS_PATH).append("wizban/").toString();

    /**
     * The order of this array must match the index constants above. getImageDescriptor(String,
     * int, String) rejects any index outside 0 to 6.
     */
    private static final String PATHS[] = { PATH_ETOOL, PATH_DTOOL,
            PATH_ELOCALTOOL, PATH_DLOCALTOOL, PATH_EVIEW, PATH_OBJECT,
            PATH_WIZBAN };

    /**
     * Holds every declared key, including those that are not in imageRegistry.
     */
    private static Map descriptors;

    private static ImageRegistry imageRegistry;

    /**
     * Disposing the registry releases the native images it created. Both fields are then nulled,
     * so the next lookup rebuilds everything from scratch.
     */
    public static void dispose()
    {
        if (imageRegistry != null)
        {
            imageRegistry.dispose();
            imageRegistry = null;
        }
        if (descriptors != null)
        {
            descriptors.clear();
            descriptors = null;
        }
    }

    /**
     * s is passed as the plugin id and s1 as a file name inside the selected folder. For example,
     * i = 1 and s1 = "x.gif" load "$nl$/icons/full/dtool16/x.gif" from plugin s. An index outside
     * PATHS returns null, and nothing is cached.
     */
    public static ImageDescriptor getImageDescriptor(String s, int i, String s1)
    {
        if (i >= 0 && i < PATHS.length)
            return AbstractUIPlugin.imageDescriptorFromPlugin(s,
                    (new StringBuffer()).append(PATHS[i]).append(s1)
                            .toString());
        else
            return null;
    }

    /**
     * Gives a result only for keys declared with flag true. For keys declared as descriptor-only,
     * use getImageDescriptor(String) instead.
     */
    public static Image getImage(String s)
    {
        return getImageRegistry().get(s);
    }

    /**
     * Covers every declared key, whatever its flag, and returns null for unknown keys.
     */
    public static ImageDescriptor getImageDescriptor(String s)
    {
        return (ImageDescriptor) getDescriptors().get(s);
    }

    public static ImageRegistry getImageRegistry()
    {
        if (imageRegistry == null)
            initializeImageRegistry();
        return imageRegistry;
    }

    /**
     * Checks descriptors rather than imageRegistry, but initializeImageRegistry always assigns
     * both, so either check rebuilds the pair.
     */
    private static Map getDescriptors()
    {
        if (descriptors == null)
            initializeImageRegistry();
        return descriptors;
    }

    /**
     * Both fields must be assigned before declareImages runs. declareImage reaches them through
     * getDescriptors and getImageRegistry, which would otherwise see null and recurse back into
     * this method without end.
     */
    private static void initializeImageRegistry()
    {
        // A new dispose hook is handed over on every initialization, including any rebuild after
        // dispose().
        UIUtils.disposeAfterShutdown(new Runnable()
        {

            public void run()
            {
                UIImages.dispose();
            }
        });
        // The no-argument ImageRegistry constructor binds to the current thread's Display, so the
        // first lookup has to happen on a thread that has a Display.
        imageRegistry = new ImageRegistry();
        descriptors = new HashMap();
        declareImages();
    }
    
    private static final void declareImage(String s, String s1)
    {
        declareImage(s, s1, false);
    }

    /**
     * s1 is resolved inside UIPlugin's bundle, not the plugin id accepted by
     * getImageDescriptor(String, int, String).
     */
    private static final void declareImage(String s, String s1, boolean flag)
    {
        declareImage(
                s,
                ImageDescriptor.createFromURL(FileLocator.find(UIPlugin.getDefault()
                        .getBundle(), new Path(s1), null)),
                flag);
    }


    /**
     * With flag true, the image is also registered for getImage. ImageRegistry.put rejects a key
     * that is already present, whereas the descriptors map silently replaces it, so a key should
     * be declared with true only once per initialization.
     */
    public static void declareImage(String s, ImageDescriptor imagedescriptor,
            boolean flag)
    {
        getDescriptors().put(s, imagedescriptor);
        if (flag)
            getImageRegistry().put(s, imagedescriptor);
    }

    /**
     * Each entry joins a folder path with a file name. For example, "bold_edit.gif" becomes
     * "$nl$/icons/full/etool16/bold_edit.gif", and its disabled variant uses dtool16 in place of
     * etool16.
     */
    private static final void declareImages()
    {
        String s = (new StringBuffer()).append(PATH_ETOOL).append("arrow.gif").toString();
        declareImage(IMG_TOOL_SELECTION, s, true);
        
        s = (new StringBuffer()).append(PATH_ETOOL).append("refresh.gif").toString();
        // The refresh, text-style, indent, list and colour keys are declared without the flag, so
        // getImage returns null for them. They are reachable only through getImageDescriptor.
        declareImage(IMG_VIEW_REFRESH, s);
        s = (new StringBuffer()).append(PATH_DTOOL).append("refresh.gif")
        .toString();
        declareImage(iMG_VIEW_REFRESH_DISABLED, s);
        s = (new StringBuffer()).append(PATH_ETOOL)
                .append("refresh_force.gif").toString();
        declareImage(IMG_VIEW_REFRESH_FORCE, s);

        s = (new StringBuffer()).append(PATH_ETOOL).append("bold_edit.gif").toString();
        declareImage(IMG_TOOL_BOLD, s);
        s = (new StringBuffer()).append(PATH_DTOOL).append("bold_edit.gif").toString();
        declareImage(IMG_TOOL_BOLD_DISABLED, s);

        s = (new StringBuffer()).append(PATH_ETOOL).append("italic_edit.gif").toString();
        declareImage(IMG_TOOL_ITALIC, s);
        s = (new StringBuffer()).append(PATH_DTOOL).append("italic_edit.gif").toString();
        declareImage(IMG_TOOL_ITALIC_DISABLED, s);
        
        s = (new StringBuffer()).append(PATH_ETOOL).append("underline_edit.gif").toString();
        declareImage(IMG_TOOL_UNDERLINE, s);
        s = (new StringBuffer()).append(PATH_DTOOL).append("underline_edit.gif").toString();
        declareImage(IMG_TOOL_UNDERLINE_DISABLED, s);
        
        s = (new StringBuffer()).append(PATH_ETOOL).append("indent.gif").toString();
        declareImage(IMG_TOOL_INDENT, s);
        s = (new StringBuffer()).append(PATH_ETOOL).append("outdent.gif").toString();
        declareImage(IMG_TOOL_OUTDENT, s);

        s = (new StringBuffer()).append(PATH_ETOOL).append("orderedlist.gif").toString();
        declareImage(IMG_TOOL_ORDERED_LIST, s);
        s = (new StringBuffer()).append(PATH_ETOOL).append("unorderedlist.gif").toString();
        declareImage(IMG_TOOL_UNORDERED_LIST, s);
        
        s = (new StringBuffer()).append(PATH_ETOOL).append("style_left.gif")
                .toString();
        // The alignment, match-size, selection and template keys are declared with true, so they
        // can be fetched as shared Images.
        declareImage(IMG_TEXT_ALIGN_LEFT, s, true);
        s = (new StringBuffer()).append(PATH_ETOOL).append("style_center.gif")
                .toString();
        declareImage(IMG_TEXT_ALIGN_CENTER, s, true);
        s = (new StringBuffer()).append(PATH_ETOOL).append("style_right.gif")
                .toString();
        declareImage(IMG_TEXT_ALIGN_RIGHT, s, true);
        s = (new StringBuffer()).append(PATH_ETOOL)
                .append("style_justify.gif").toString();
        declareImage(IMG_TEXT_ALIGN_JUSTIFY, s, true);

        s = (new StringBuffer()).append(PATH_ETOOL).append("forecolor.gif").toString();
        declareImage(IMG_TOOL_FOREGROUND, s);
        s = (new StringBuffer()).append(PATH_DTOOL).append("forecolor.gif")
                .toString();
        declareImage(IMG_TOOL_FOREGROUND_DISABLED, s);
        s = (new StringBuffer()).append(PATH_ETOOL).append("backcolor.gif")
                .toString();
        declareImage(IMG_TOOL_BACKGROUND, s);
        s = (new StringBuffer()).append(PATH_DTOOL).append("backcolor.gif")
                .toString();
        declareImage(IMG_TOOL_BACKGROUND_DISABLED, s);
        
        s = (new StringBuffer()).append(PATH_ETOOL).append("alignbottom.gif").toString();
        declareImage(IMG_LAYOUT_ALIGNBOTTOM, s, true);
        s = (new StringBuffer()).append(PATH_DTOOL).append("alignbottom.gif")
                .toString();
        declareImage(IMG_LAYOUT_ALIGNBOTTOM_DISABLED, s, true);

        s = (new StringBuffer()).append(PATH_ETOOL)
                .append("aligncenter.gif").toString();
        declareImage(IMG_LAYOUT_ALIGNCENTER, s, true);
        s = (new StringBuffer()).append(PATH_DTOOL)
                .append("aligncenter.gif").toString();
        declareImage(IMG_LAYOUT_ALIGNCENTER_DISABLED, s, true);

        s = (new StringBuffer()).append(PATH_ETOOL).append("alignleft.gif")
                .toString();
        declareImage(IMG_LAYOUT_ALIGNLEFT, s, true);
        s = (new StringBuffer()).append(PATH_DTOOL).append("alignleft.gif")
                .toString();
        declareImage(IMG_LAYOUT_ALIGNLEFT_DISABLED, s, true);

        s = (new StringBuffer()).append(PATH_ETOOL).append("alignmid.gif")
                .toString();
        declareImage(IMG_LAYOUT_ALIGNMID, s, true);
        s = (new StringBuffer()).append(PATH_DTOOL).append("alignmid.gif")
                .toString();
        declareImage(IMG_LAYOUT_ALIGNMID_DISABLED, s, true);

        s = (new StringBuffer()).append(PATH_ETOOL).append("alignright.gif")
                .toString();
        declareImage(IMG_LAYOUT_ALIGNRIGHT, s, true);
        s = (new StringBuffer()).append(PATH_DTOOL).append("alignright.gif")
                .toString();
        declareImage(IMG_LAYOUT_ALIGNRIGHT_DISABLED, s, true);

        s = (new StringBuffer()).append(PATH_ETOOL).append("aligntop.gif")
                .toString();
        declareImage(IMG_LAYOUT_ALIGNTOP, s, true);
        s = (new StringBuffer()).append(PATH_DTOOL).append("aligntop.gif")
                .toString();
        declareImage(IMG_LAYOUT_ALIGNTOP_DISABLED, s, true);
        
        s = (new StringBuffer()).append(PATH_ETOOL).append("matchwidth.gif").toString();
        declareImage(IMG_MATCH_WIDTH, s, true);
        s = (new StringBuffer()).append(PATH_DTOOL).append("matchwidth.gif").toString();
        declareImage(IMG_MATCH_WIDTH_DISABLED, s, true);

        s = (new StringBuffer()).append(PATH_ETOOL).append("matchheight.gif").toString();
        declareImage(IMG_MATCH_HEIGHT, s, true);
        s = (new StringBuffer()).append(PATH_DTOOL).append("matchheight.gif").toString();
        declareImage(IMG_MATCH_HEIGHT_DISABLED, s, true);
        
        s = (new StringBuffer()).append(PATH_ETOOL).append("matchboth.gif").toString();
        declareImage(IMG_MATCH_BOTH, s, true);
        s = (new StringBuffer()).append(PATH_DTOOL).append("matchboth.gif").toString();
        declareImage(IMG_MATCH_BOTH_DISABLED, s, true);

        s = (new StringBuffer()).append(PATH_OBJECT).append("template_obj.gif").toString();
        declareImage(IMG_OBJS_TEMPLATE, s, true);
    }

}
