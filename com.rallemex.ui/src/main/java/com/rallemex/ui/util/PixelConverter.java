package com.rallemex.ui.util;

import org.eclipse.swt.widgets.Control;

/**
 * Converts character and dialog units to pixels for a control's font.
 */
public class PixelConverter extends org.eclipse.jface.layout.PixelConverter {

    public PixelConverter(Control control) {
        super(control);
    }
}
