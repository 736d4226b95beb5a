package com.rallemex.palette;

/**
 * A labelled entry of a palette: a category or a snippet.
 */
public abstract class PaletteEntry {
    private String fLabel;

    public String getLabel() {
        return fLabel;
    }

    public void setLabel(String label) {
        fLabel = label;
    }
}
