/*
 * Resolves and caches the plugin's icon images. The first call to getImage,
 * getImageDescriptor(String), getImageRegistry or the public declareImage runs
 * initializeImageRegistry, which creates both caches and fills them through declareImages. After
 * dispose(), the next lookup rebuilds the caches with the built-in keys only, so keys added later
 * through the public declareImage are lost. getImageDescriptor(String, int, String) does not use
 * the caches and loads from any plugin by folder index.
 */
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
 * but only keys declared with shared true also get a shared Image in imageRegistry. Both maps are
 * built together on first use and discarded together by dispose().
 */
public class UIImages
{

    /**
     * Positions in PATHS, used as the index argument of getImageDescriptor(String, int, String):
     * ETOOL = 0 selects "$nl$/icons/full/etool16/" and WIZBAN = 6 selects
     * "$nl$/icons/full/wizban/".
     */
    public static final int ETOOL = 0;

    public static final int DTOOL = 1;

    public static final int ELOCALTOOL = 2;

    public static final int DLOCALTOOL = 3;

    public static final int EVIEW = 4;

    public static final int OBJECT = 5;

    public static final int WIZBAN = 6;

    /**
     * Key strings are only cache keys, not paths; declareImages chooses the file, so
     * IMG_TOOL_SELECTION resolves to etool16/arrow.gif even though the key names no file.
     */
    public static final String IMG_TOOL_SELECTION = "tool.selection";
    
    public static final String IMG_VIEW_REFRESH = "refresh.gif";
    /**
     * A ".d" suffix marks a disabled variant, which declareImages points at the dtool16 copy of
     * the same file name while the plain key uses etool16.
     */
    public static final String IMG_VIEW_REFRESH_DISABLED = "refresh.gif.d";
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
     * The "$nl$" segment is resolved by FileLocator, which looks in locale-specific folders before
     * the plain path, so translated icons can replace the defaults.
     */
    private static final String ICONS_PATH = "$nl$/icons/full/";

    private static final String PATH_ETOOL = ICONS_PATH + "etool16/";

    private static final String PATH_DTOOL = ICONS_PATH + "dtool16/";

    private static final String PATH_ELOCALTOOL = ICONS_PATH + "elcl16/";

    private static final String PATH_DLOCALTOOL = ICONS_PATH + "dlcl16/";

    private static final String PATH_EVIEW = ICONS_PATH + "eview16/";

    private static final String PATH_OBJECT = ICONS_PATH + "obj16/";

    private static final String PATH_WIZBAN = ICONS_PATH + "wizban/";

    /**
     * Order must match the index constants above; inserting a folder in the middle would shift
     * every index after it.
     */
    private static final String PATHS[] = { PATH_ETOOL, PATH_DTOOL,
            PATH_ELOCALTOOL, PATH_DLOCALTOOL, PATH_EVIEW, PATH_OBJECT,
            PATH_WIZBAN };

    /**
     * Raw map from key to ImageDescriptor for every declared key; null until first use and again
     * after dispose().
     */
    private static Map descriptors;

    /**
     * Assigned and nulled together with descriptors; each getter checks only its own field, and
     * either one being null rebuilds both.
     */
    private static ImageRegistry imageRegistry;

    public static void dispose()
    {
        // The null checks turn a repeated dispose() into a no-op. Disposing the registry also
        // releases every Image it created for getImage, so images handed out earlier must not be
        // drawn afterwards.
        if (imageRegistry != null)
        {
            imageRegistry.dispose();
            imageRegistry = null;
        }
        if (descriptors != null)
        {
            descriptors.clear();
            // Setting both fields to null, rather than only clearing them, is what makes the next
            // getter rebuild the caches.
            descriptors = null;
        }
    }

    /**
     * fileName is a file name inside the folder that index selects. For example, index = 1 and
     * fileName = "x.gif" load "$nl$/icons/full/dtool16/x.gif" from plugin pluginId. An index outside
     * PATHS returns null, and nothing is cached.
     */
    public static ImageDescriptor getImageDescriptor(String pluginId, int index, String fileName)
    {
        // A negative index also returns null. The plugin id is used as given, so another plugin's
        // icons can be read if that plugin uses the same folder layout.
        if (index >= 0 && index < PATHS.length)
            return AbstractUIPlugin.imageDescriptorFromPlugin(pluginId,
                    PATHS[index] + fileName);
        else
            return null;
    }

    /**
     * Gives a result only for keys declared with shared true. For keys declared as descriptor-only,
     * use getImageDescriptor(String) instead.
     */
    public static Image getImage(String key)
    {
        // ImageRegistry creates the Image from its descriptor on the first get and keeps it, so
        // repeated calls return the same object and the caller must not dispose it.
        return getImageRegistry().get(key);
    }

    /**
     * Covers every declared key, whatever its shared value, and returns null for unknown keys.
     */
    public static ImageDescriptor getImageDescriptor(String key)
    {
        // The cast is needed because descriptors is a raw Map.
        return (ImageDescriptor) getDescriptors().get(key);
    }

    public static ImageRegistry getImageRegistry()
    {
        if (imageRegistry == null)
            initializeImageRegistry();
        return imageRegistry;
    }

    private static Map getDescriptors()
    {
        if (descriptors == null)
            initializeImageRegistry();
        return descriptors;
    }

    private static void initializeImageRegistry()
    {
        // A new Runnable is passed on every initialization, so dispose() followed by another
        // lookup registers a second one; a dispose() call that finds both fields already null does
        // nothing.
        UIUtils.disposeAfterShutdown(new Runnable()
        {

            public void run()
            {
                UIImages.dispose();
            }
        });
        // Both fields must be set before declareImages runs: declareImage reaches them through
        // getDescriptors and getImageRegistry, which would re-enter this method and recurse
        // without end while either is null. The no-argument ImageRegistry binds to the calling
        // thread's Display, so the first lookup must come from the UI thread.
        imageRegistry = new ImageRegistry();
        descriptors = new HashMap();
        declareImages();
    }
    
    private static final void declareImage(String key, String path)
    {
        // Descriptor-only declaration; getImage returns null for such a key.
        declareImage(key, path, false);
    }

    /**
     * path is resolved inside UIPlugin's bundle, not the plugin id accepted by
     * getImageDescriptor(String, int, String).
     */
    private static final void declareImage(String key, String path, boolean shared)
    {
        // FileLocator.find turns the bundle-relative path into a URL, resolving "$nl$"; creating
        // the descriptor does not load the image data yet.
        declareImage(
                key,
                ImageDescriptor.createFromURL(FileLocator.find(UIPlugin.getDefault()
                        .getBundle(), new Path(path), null)),
                shared);
    }


    /**
     * With shared true, the image is also registered for getImage. ImageRegistry.put rejects a key
     * that is already present, whereas the descriptors map silently replaces it, so a key should
     * be declared with true only once per initialization.
     */
    public static void declareImage(String key, ImageDescriptor descriptor,
            boolean shared)
    {
        // The descriptor is stored first, so when the registry rejects a duplicate shared key the
        // descriptor map already holds the new value. If this public method is the first call into
        // the class, getDescriptors builds all built-in keys before this key is added.
        getDescriptors().put(key, descriptor);
        if (shared)
            getImageRegistry().put(key, descriptor);
    }

    private static final void declareImages()
    {
        // s is reused for every path, each built from a folder constant and a file name, e.g.
        // PATH_ETOOL + "arrow.gif" gives "$nl$/icons/full/etool16/arrow.gif".
        String s = PATH_ETOOL + "arrow.gif";
        declareImage(IMG_TOOL_SELECTION, s, true);
        
        s = PATH_ETOOL + "refresh.gif";
        // The refresh, text-style, indent, list and colour keys are declared with shared false, so
        // getImage returns null for them. They are reachable only through getImageDescriptor.
        declareImage(IMG_VIEW_REFRESH, s);
        s = PATH_DTOOL + "refresh.gif";
        declareImage(IMG_VIEW_REFRESH_DISABLED, s);
        s = PATH_ETOOL + "refresh_force.gif";
        declareImage(IMG_VIEW_REFRESH_FORCE, s);

        s = PATH_ETOOL + "bold_edit.gif";
        declareImage(IMG_TOOL_BOLD, s);
        s = PATH_DTOOL + "bold_edit.gif";
        declareImage(IMG_TOOL_BOLD_DISABLED, s);

        s = PATH_ETOOL + "italic_edit.gif";
        declareImage(IMG_TOOL_ITALIC, s);
        s = PATH_DTOOL + "italic_edit.gif";
        declareImage(IMG_TOOL_ITALIC_DISABLED, s);
        
        s = PATH_ETOOL + "underline_edit.gif";
        declareImage(IMG_TOOL_UNDERLINE, s);
        s = PATH_DTOOL + "underline_edit.gif";
        declareImage(IMG_TOOL_UNDERLINE_DISABLED, s);
        
        s = PATH_ETOOL + "indent.gif";
        declareImage(IMG_TOOL_INDENT, s);
        s = PATH_ETOOL + "outdent.gif";
        declareImage(IMG_TOOL_OUTDENT, s);

        s = PATH_ETOOL + "orderedlist.gif";
        declareImage(IMG_TOOL_ORDERED_LIST, s);
        s = PATH_ETOOL + "unorderedlist.gif";
        declareImage(IMG_TOOL_UNORDERED_LIST, s);
        
        s = PATH_ETOOL + "style_left.gif";
        // Unlike the text-style keys declared before them, the four text alignment icons are
        // shared, so getImage serves them.
        declareImage(IMG_TEXT_ALIGN_LEFT, s, true);
        s = PATH_ETOOL + "style_center.gif";
        declareImage(IMG_TEXT_ALIGN_CENTER, s, true);
        s = PATH_ETOOL + "style_right.gif";
        declareImage(IMG_TEXT_ALIGN_RIGHT, s, true);
        s = PATH_ETOOL + "style_justify.gif";
        declareImage(IMG_TEXT_ALIGN_JUSTIFY, s, true);

        s = PATH_ETOOL + "forecolor.gif";
        declareImage(IMG_TOOL_FOREGROUND, s);
        s = PATH_DTOOL + "forecolor.gif";
        declareImage(IMG_TOOL_FOREGROUND_DISABLED, s);
        s = PATH_ETOOL + "backcolor.gif";
        declareImage(IMG_TOOL_BACKGROUND, s);
        s = PATH_DTOOL + "backcolor.gif";
        declareImage(IMG_TOOL_BACKGROUND_DISABLED, s);
        
        s = PATH_ETOOL + "alignbottom.gif";
        // Each layout and match-size key comes in an enabled etool16 version and a disabled
        // dtool16 version of the same file, both shared so getImage can serve either state.
        declareImage(IMG_LAYOUT_ALIGNBOTTOM, s, true);
        s = PATH_DTOOL + "alignbottom.gif";
        declareImage(IMG_LAYOUT_ALIGNBOTTOM_DISABLED, s, true);

        s = PATH_ETOOL + "aligncenter.gif";
        declareImage(IMG_LAYOUT_ALIGNCENTER, s, true);
        s = PATH_DTOOL + "aligncenter.gif";
        declareImage(IMG_LAYOUT_ALIGNCENTER_DISABLED, s, true);

        s = PATH_ETOOL + "alignleft.gif";
        declareImage(IMG_LAYOUT_ALIGNLEFT, s, true);
        s = PATH_DTOOL + "alignleft.gif";
        declareImage(IMG_LAYOUT_ALIGNLEFT_DISABLED, s, true);

        s = PATH_ETOOL + "alignmid.gif";
        declareImage(IMG_LAYOUT_ALIGNMID, s, true);
        s = PATH_DTOOL + "alignmid.gif";
        declareImage(IMG_LAYOUT_ALIGNMID_DISABLED, s, true);

        s = PATH_ETOOL + "alignright.gif";
        declareImage(IMG_LAYOUT_ALIGNRIGHT, s, true);
        s = PATH_DTOOL + "alignright.gif";
        declareImage(IMG_LAYOUT_ALIGNRIGHT_DISABLED, s, true);

        s = PATH_ETOOL + "aligntop.gif";
        declareImage(IMG_LAYOUT_ALIGNTOP, s, true);
        s = PATH_DTOOL + "aligntop.gif";
        declareImage(IMG_LAYOUT_ALIGNTOP_DISABLED, s, true);
        
        s = PATH_ETOOL + "matchwidth.gif";
        declareImage(IMG_MATCH_WIDTH, s, true);
        s = PATH_DTOOL + "matchwidth.gif";
        declareImage(IMG_MATCH_WIDTH_DISABLED, s, true);

        s = PATH_ETOOL + "matchheight.gif";
        declareImage(IMG_MATCH_HEIGHT, s, true);
        s = PATH_DTOOL + "matchheight.gif";
        declareImage(IMG_MATCH_HEIGHT_DISABLED, s, true);
        
        s = PATH_ETOOL + "matchboth.gif";
        declareImage(IMG_MATCH_BOTH, s, true);
        s = PATH_DTOOL + "matchboth.gif";
        declareImage(IMG_MATCH_BOTH_DISABLED, s, true);

        // The only key taken from the obj16 folder.
        s = PATH_OBJECT + "template_obj.gif";
        declareImage(IMG_OBJS_TEMPLATE, s, true);
    }

}
