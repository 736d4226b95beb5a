package com.rallemex.ui.text;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colors by RGB, created once and kept, and RGB values bound to keys. A shared manager keeps its
 * colors until the display is disposed, since other users may still hold them; otherwise dispose()
 * releases them.
 */
public class ColorManager implements IColorManager {

    private final boolean fShared;
    private final Map fKeys = new HashMap();
    private final Map fColors = new HashMap();

    public ColorManager(boolean shared) {
        fShared = shared;
    }

    public Color getColor(RGB rgb) {
        if (rgb == null)
            return null;
        Color color = (Color) fColors.get(rgb);
        if (color == null) {
            Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
            if (fShared && fColors.isEmpty())
                display.disposeExec(this::disposeColors);
            color = new Color(display, rgb);
            fColors.put(rgb, color);
        }
        return color;
    }

    public Color getColor(String key) {
        return key == null ? null : getColor((RGB) fKeys.get(key));
    }

    public void bindColor(String key, RGB value) {
        fKeys.put(key, value);
    }

    public void unbindColor(String key) {
        fKeys.remove(key);
    }

    public void dispose() {
        if (!fShared)
            disposeColors();
    }

    private void disposeColors() {
        for (Iterator it = fColors.values().iterator(); it.hasNext();)
            ((Color) it.next()).dispose();
        fColors.clear();
    }
}
