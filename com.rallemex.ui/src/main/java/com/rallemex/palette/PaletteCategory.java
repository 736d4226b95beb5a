package com.rallemex.palette;

import java.util.ArrayList;
import java.util.List;

/**
 * A named, ordered group of snippets.
 */
public class PaletteCategory extends PaletteEntry {
    private List<PaletteSnippet> fSnippets = new ArrayList<>();

    public void addSnippet(PaletteSnippet snippet) {
        fSnippets.add(snippet);
    }

    /**
     * Returns the live list of snippets.
     */
    public List<PaletteSnippet> getSnippets() {
        return fSnippets;
    }
}
