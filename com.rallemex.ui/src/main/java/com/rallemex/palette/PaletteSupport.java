package com.rallemex.palette;

/**
 * Registers with one palette page at a time and receives its snippet events. Subclasses apply the
 * snippets.
 */
public abstract class PaletteSupport implements IPaletteSupport {
    private PalettePage fProvider;

    @Override
    public void setPaletteProvider(PalettePage provider) {
        if (fProvider == provider)
            return;
        if (fProvider != null)
            fProvider.removeSupport(this);
        fProvider = provider;
        if (provider != null)
            provider.addSupport(this);
    }

    /**
     * Called when the snippet is to be inserted, on double-click in the page.
     */
    protected abstract void onApplySnippet(PaletteSnippet snippet);

    /**
     * Called when another snippet, or none, is selected in the page.
     */
    protected abstract void onSnippetChanged(PaletteSnippet snippet);
}
