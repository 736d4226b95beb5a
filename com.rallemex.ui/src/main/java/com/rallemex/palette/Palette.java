package com.rallemex.palette;

import com.rallemex.util.ImageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The snippet palette of one editor id: an ordered list of categories and the image provider
 * whose images the snippets may use.
 */
public class Palette {
    private String fId;
    private ImageProvider fImageProvider;
    private List<PaletteCategory> fCategories = new ArrayList<>();

    public String getId() {
        return fId;
    }

    public void setId(String id) {
        fId = id;
    }

    public ImageProvider getImageProvider() {
        return fImageProvider;
    }

    public void setImageProvider(ImageProvider imageProvider) {
        fImageProvider = imageProvider;
    }

    /**
     * Returns the live list of categories.
     */
    public List<PaletteCategory> getCategories() {
        return fCategories;
    }

    public void addCategory(PaletteCategory category) {
        fCategories.add(category);
    }

    public void addCategories(List<PaletteCategory> categories) {
        fCategories.addAll(categories);
    }

    /**
     * Returns the category holding the snippet, or null.
     */
    public PaletteCategory getCategory(PaletteSnippet snippet) {
        for (PaletteCategory category : fCategories) {
            if (category.getSnippets().contains(snippet))
                return category;
        }
        return null;
    }

    /**
     * Removes a category, or a snippet from its category; answers whether it was found.
     */
    public boolean removeEntry(PaletteEntry entry) {
        if (entry instanceof PaletteSnippet) {
            PaletteCategory category = getCategory((PaletteSnippet) entry);
            return category != null && category.getSnippets().remove(entry);
        }
        return fCategories.remove(entry);
    }

    /**
     * Takes over the categories of another palette; id and image provider stay.
     */
    public void replace(Palette palette) {
        List<PaletteCategory> categories = new ArrayList<>(palette.getCategories());
        fCategories.clear();
        fCategories.addAll(categories);
    }
}
