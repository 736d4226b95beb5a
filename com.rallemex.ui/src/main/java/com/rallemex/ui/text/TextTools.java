package com.rallemex.ui.text;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.formatter.FormattingContext;
import org.eclipse.jface.text.formatter.IFormattingContext;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IEditorInput;

/**
 * Bundle of all required text tools to enable &quot;natural&quot; text viewers
 * and editors for a certain content type, etc. in different partitions.
 *
 */
public abstract class TextTools {
    /** The color manager to be returned from {@link #getColorManager()}. */
    private IColorManager fColorManager;
    /**
     * The scanners to be returned from {@link #getPartitionScanner(String)}.
     */
    private Map fScanners;

    /**
     * Creates a new instance with the given store and &quot;shared color
     * manager&quot; property set to <code>true</code>.
     *
     * @param store
     *            the preference store
     */
    public TextTools(IPreferenceStore store) {
        this(store, true);
    }

    /**
     * Creates a new instance. This configures a new color manager with the
     * given <code>shared</code> flag, see {@link ColorManager}.
     *
     * @param store
     *            the preference store
     * @param shared
     *            <code>true</code> if the new configurator uses a shared color
     *            manager
     */
    public TextTools(IPreferenceStore store, boolean shared) {
        // The color manager is owned by this instance and is released in dispose(); the shared
        // flag only picks how ColorManager is configured.
        fColorManager = new ColorManager(shared);
    }

    /**
     * Disposes the tools and all installed managers, scanners, etc.
     */
    public void dispose() {
        // Each field is nulled after release, so a second dispose() call does nothing.
        if (fColorManager != null) {
            fColorManager.dispose();
            fColorManager = null;
        }

        // After disposal getPartitionScanner() would lazily build a new map, so calls to it after
        // dispose() still produce scanners.
        if (fScanners != null) {
            fScanners.clear();
            fScanners = null;
        }
    }

    /**
     * Returns the configured color manager.
     *
     * @return the color manager
     */
    public IColorManager getColorManager() {
        return fColorManager;
    }

    /**
     * Creates and returns an initialized document partitioner depending on the
     * given content type.
     *
     * @param partitioning
     *            the document partitioning type
     * @return a new document partitioner of the concrete type
     */
    protected IDocumentPartitioner createDocumentPartitioner(String partitioning) {
        // The scanner comes from the per-partitioning cache, so every partitioner created for the
        // same partitioning shares one scanner instance.
        return new FastPartitioner(getPartitionScanner(partitioning), getLegalContentTypes());
    }

    /**
     * Sets up the document partitioner for the given document using the default
     * partitioning type.
     *
     * @see #setupDocumentPartitioner(IDocument, String)
     * @param document
     *            the document for which to set up the partitioner
     */
    public void setupDocumentPartitioner(IDocument document) {
        setupDocumentPartitioner(document, IDocumentExtension3.DEFAULT_PARTITIONING);
    }

    /**
     * Sets up the document partitioner for the given document.
     *
     * @param document
     *            the document for which to set up the partitioner
     * @param partitioning
     *            the document partitioning type
     */
    public void setupDocumentPartitioner(IDocument document, String partitioning) {
        IDocumentPartitioner partitioner = null;
        // Documents with IDocumentExtension3 hold one partitioner per partitioning. Other
        // documents hold a single partitioner, so there the partitioning string only selects the
        // scanner.
        if (document instanceof IDocumentExtension3) {
            IDocumentExtension3 extension= (IDocumentExtension3) document;
            // An installed partitioner is kept as is, so repeated setup for the same partitioning
            // does nothing.
            if (extension.getDocumentPartitioner(partitioning) != null)
                return;
            partitioner = createDocumentPartitioner(partitioning);
            extension.setDocumentPartitioner(partitioning, partitioner);
        } else {
            if (document.getDocumentPartitioner() != null)
                return;
            partitioner = createDocumentPartitioner(partitioning);
            document.setDocumentPartitioner(partitioner);
        }
        // Reached only when a new partitioner was installed above. It is connected after being set
        // on the document.
        partitioner.connect(document);
    }

    /**
     * Returns the configured SourceViewerConfiguration for use with the hover
     * manager.
     *
     * @return source viewer configuration
     */
    protected abstract SourceViewerConfiguration createHoverSourceViewerConfiguration();

    /**
     * Creates a document partition scanner for the given document partitioning
     * type.
     *
     * @param partitioning
     *            the document partitioning type
     * @return a new partition token scanner
     */
    protected abstract IPartitionTokenScanner createPartitionScanner(String partitioning);

    /**
     * Returns the content types legal for this setup.
     *
     * @return an array with the legal tokens for partitions
     */
    protected abstract String[] getLegalContentTypes();

    /**
     * Creates the initial context for the formatter.
     * @param editorInput the editor input
     * @return a new formatting context
     */
    public IFormattingContext createFormattingContext(IEditorInput editorInput) {
        // The default ignores the editor input; subclasses can override to fill the context.
        return new FormattingContext();
    }

    /**
     * Looks if the scanner for the given partitioning type is cached, otherwise
     * creates the scanner using {@link #createPartitionScanner(String)}.
     *
     * @param partitioning
     *            the document partitioning type
     * @return a partition token scanner
     */
    protected final IPartitionTokenScanner getPartitionScanner(String partitioning) {
        // Created on first use with a small capacity, since only a few partitionings are expected
        // per instance.
        if (fScanners == null) {
            fScanners = new HashMap(2);
        }
        IPartitionTokenScanner scanner = (IPartitionTokenScanner)fScanners.get(partitioning);
        // Scanners are cached by partitioning string and created at most once while the map lives.
        if (scanner == null) {
            scanner = createPartitionScanner(partitioning);
            fScanners.put(partitioning, scanner);
        }
        return scanner;
    }
}
