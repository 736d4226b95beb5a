package com.rallemex.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates "%key" and "%key default" strings through an optional resource bundle, as
 * plugin.xml labels are translated. "%%text" gives "%text"; other strings pass unchanged.
 */
public class Translator {
    private ResourceBundle fBundle;

    public Translator(ResourceBundle bundle) {
        fBundle = bundle;
    }

    public String translate(String value) {
        if (value == null || !value.startsWith("%")) //$NON-NLS-1$
            return value;
        if (value.startsWith("%%")) //$NON-NLS-1$
            return value.substring(1);
        int space = value.indexOf(' ');
        String key = space < 0 ? value.substring(1) : value.substring(1, space);
        String dflt = space < 0 ? key : value.substring(space + 1);
        if (fBundle != null) {
            try {
                return fBundle.getString(key);
            } catch (MissingResourceException e) {
            }
        }
        return dflt;
    }
}
