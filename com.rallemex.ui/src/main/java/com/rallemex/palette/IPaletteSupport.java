package com.rallemex.palette;

/**
 * The adapter through which an editor takes snippets from a palette page.
 */
public interface IPaletteSupport {
    /**
     * Connects to the page whose snippets are applied, or disconnects with null.
     */
    void setPaletteProvider(PalettePage provider);
}
