package com.rallemex.palette;

import com.rallemex.util.IDragSource;

import org.eclipse.swt.graphics.Image;

/**
 * A snippet: a label, an icon and its source, a template pattern that is inserted into the editor.
 */
public class PaletteSnippet extends PaletteEntry implements IDragSource {
    private String fIconURL;
    private Image fIcon;
    private Text fNode;

    /**
     * Returns the icon reference as read and written: an image name of the palette's image provider.
     */
    public String getIconURL() {
        return fIconURL;
    }

    public void setIconURL(String iconURL) {
        fIconURL = iconURL;
    }

    public Image getIcon() {
        return fIcon;
    }

    public void setIcon(Image icon) {
        fIcon = icon;
    }

    public Text getNode() {
        return fNode;
    }

    public void setNode(Text node) {
        fNode = node;
    }

    /**
     * Returns the source, or null when the snippet has no content.
     */
    public String toSource() {
        return fNode == null ? null : fNode.toString();
    }

    /**
     * A snippet gives its source for every drop direction.
     */
    @Override
    public String toSource(int direction) {
        return toSource();
    }

    /**
     * The content of a snippet, built by appending text.
     */
    public static class Text {
        private final StringBuilder fContent = new StringBuilder();

        public void appendContent(String content) {
            fContent.append(content);
        }

        @Override
        public String toString() {
            return fContent.toString();
        }
    }
}
