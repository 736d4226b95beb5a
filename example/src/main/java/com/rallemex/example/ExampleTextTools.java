package com.rallemex.example;

import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.text.TextTools;

import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * The text tools of .rxt files: '#' starts a comment that runs to the end of the line, the rest is
 * text in which the keywords section, item and end are documented.
 */
public class ExampleTextTools extends TextTools {

    public static final String PARTITIONING = "com.rallemex.example.partitioning"; //$NON-NLS-1$
    public static final String COMMENT = "__rxt_comment"; //$NON-NLS-1$
    public static final String KEYWORD = "__rxt_keyword"; //$NON-NLS-1$

    static final Map<String, String> KEYWORDS = Map.of(
            "section", "Starts a section named by the rest of the line; end closes it.", //$NON-NLS-1$ //$NON-NLS-2$
            "item", "An entry named by the rest of the line.", //$NON-NLS-1$ //$NON-NLS-2$
            "end", "Closes the current section."); //$NON-NLS-1$ //$NON-NLS-2$

    private static ExampleTextTools gDefault;

    public static synchronized ExampleTextTools getDefault() {
        if (gDefault == null)
            gDefault = new ExampleTextTools(UIPlugin.getDefault().getPreferenceStore());
        return gDefault;
    }

    public ExampleTextTools(IPreferenceStore store) {
        super(store);
        getColorManager().bindColor(COMMENT, new RGB(63, 127, 95));
        getColorManager().bindColor(KEYWORD, new RGB(127, 0, 85));
    }

    protected SourceViewerConfiguration createHoverSourceViewerConfiguration() {
        return new ExampleConfiguration(this, null, null);
    }

    protected IPartitionTokenScanner createPartitionScanner(String partitioning) {
        RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
        scanner.setPredicateRules(new IPredicateRule[] {new EndOfLineRule("#", new Token(COMMENT))}); //$NON-NLS-1$
        return scanner;
    }

    protected String[] getLegalContentTypes() {
        return new String[] {COMMENT};
    }

    /** The word around offset, or null when there is none. */
    public static IRegion findWord(IDocument document, int offset) {
        try {
            int start = offset, end = offset;
            while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1)))
                start--;
            while (end < document.getLength() && Character.isJavaIdentifierPart(document.getChar(end)))
                end++;
            return end > start ? new Region(start, end - start) : null;
        } catch (BadLocationException e) {
            return null;
        }
    }

    /** The documentation of the keyword in region, or null when it holds none. */
    public static String getDocumentation(IDocument document, IRegion region) {
        try {
            return region == null ? null : KEYWORDS.get(document.get(region.getOffset(), region.getLength()));
        } catch (BadLocationException e) {
            return null;
        }
    }
}
