/*
 * Shows HTML documentation for whatever is selected in other workbench parts, rendered in an SWT
 * Browser or, when no browser can be created, in a read-only StyledText. A part listener starts
 * selection listening while this view is visible and re-feeds selections when another part's input
 * changes. selectionChanged either takes the documentation straight from the selection, or, when
 * the source part is or adapts to an IDocumentationProvider, marks a background Worker dirty. The
 * Worker waits out a quiet period and then posts updateDocument to the UI thread. computeInput
 * wraps the content in an HTML page, and setInput renders it. fMonitor is shared by the view and
 * the Worker, both for assigning fProvider and as the Worker's wait and wake-up object.
 */
package com.rallemex.ui.views;

import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.text.IDocumentation;
import com.rallemex.ui.text.IDocumentationProvider;
import com.rallemex.ui.text.html.HTMLPrinter;
import org.eclipse.jface.internal.text.html.HTMLTextPresenter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

public class DocumentationView extends ViewPart implements ISelectionListener {
    /**
     * Static cache of the empty page, built once by setInput and shared by every instance of this
     * view.
     */
    private static String fgDocument;
    /**
     * Static default style sheet, used by computeInput and the empty page when a documentation
     * supplies none.
     */
    private static String fgStyleSheet;

    /**
     * Created on the first selection from a provider part; dispose cancels it and sets this to
     * null.
     */
    private Worker fWorker;
    /**
     * The view assigns fProvider under this lock. The Worker waits on it between polls, and
     * Worker.cancel notifies it so the Worker wakes at once.
     */
    private final Object fMonitor;

    private StyledText fText;
    private Browser fBrowser;
    private RGB fBackgroundColorRGB;
    /**
     * Decides which widget set exists: fBrowser when true, otherwise fText, fPresentation and
     * fPresenter; the other set stays null.
     */
    private boolean fIsUsingBrowserWidget;
    private TextPresentation fPresentation;
    private DefaultInformationControl.IInformationPresenterExtension fPresenter;

    // The IWorkbenchPart is the host of the IDocumentationProvider
    private IWorkbenchPart fPart;

    // The currently visible IDocumentation
    private IDocumentation fDocument;
    
    // The currently visible IDocumentationProvider
    private IDocumentationProvider fProvider;

    private static void initStyleSheet() {
        // This reads config/doc.css from the com.rallemex.ui bundle. If it is absent, fgStyleSheet
        // keeps its current value.
        URL url = FileLocator.find(Platform.getBundle("com.rallemex.ui"), new Path("config").append("doc.css"), null);
        if (url == null)
            return;

        BufferedReader reader = null;
        try {
            // InputStreamReader without a charset decodes the file with the platform's default
            // encoding.
            reader = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuffer buffer = new StringBuffer(200);
            String line = reader.readLine();
            while (line != null) {
                buffer.append(line);
                // readLine strips line terminators, so a '\n' is appended after every line and the
                // result always ends with one.
                buffer.append('\n');
                line = reader.readLine();
            }
            fgStyleSheet = buffer.toString();
        } catch (IOException ex) {
            // On a read failure the error is logged and fgStyleSheet is not assigned.
            UIPlugin.log(ex);
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }
        }
    }

    public DocumentationView() {
        super();
        fMonitor = new Object();
    }

    public void createPartControl(Composite parent) {
        Display display = parent.getDisplay();
        Color bg = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
        fBackgroundColorRGB = bg.getRGB();

        try {
            // Creating a Browser throws SWTError when no browser engine is available, which
            // switches the view to the StyledText fallback.
            fBrowser = new Browser(parent, SWT.NULL);
            fIsUsingBrowserWidget = true;
            fBrowser.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
            fBrowser.addListener(SWT.MenuDetect, new Listener() {
                public void handleEvent(Event event) {
                    event.doit = false; // Disable Browser menu
                }
            });

        } catch (SWTError e) {
            // XXX: Is there another way to determine if Browser is supported?
            fIsUsingBrowserWidget = false;
        }

        if (fIsUsingBrowserWidget) {
            // The style sheet is loaded before setInput(null) so that the empty page cached in
            // fgDocument includes it.
            initStyleSheet();
            setInput(null);
        } else {

            fText = new StyledText(parent, SWT.V_SCROLL | SWT.H_SCROLL);
            fText.setEditable(false);
            fText.setBackground(bg);
            fText.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));

            fPresentation = new TextPresentation();
            // The presenter turns HTML into plain text plus style ranges that fit the widget's
            // client area, so the text depends on the widget size.
            fPresenter = new HTMLTextPresenter(false);

            // Because the layout depends on width and height, each resize recomputes the page from
            // the current fDocument.
            fText.addListener(SWT.Resize, new Listener() {
                public void handleEvent(Event e) {
                    if (fDocument != null)
                        setInput(computeInput(fDocument));
                }
            });
        }

        // init the listeners
        getSite().getWorkbenchWindow().getPartService().addPartListener(fPartListener);
    }

    /*
     * @see org.eclipse.ui.IWorkbenchPart#setFocus()
     */
    public void setFocus() {
        if (fIsUsingBrowserWidget)
            fBrowser.setFocus();
        else
            fText.setFocus();
    }

    /*
     * @see org.eclipse.ui.IWorkbenchPart#dispose()
     */
    public void dispose() {

        fPart = null;
        fProvider = null;
        // The worker is copied to a local and the field cleared first, so an updateDocument
        // already queued on the UI thread finds fWorker null and returns.
        Worker worker = fWorker;
        fWorker = null;
        if (worker != null)
            worker.cancel();

        super.dispose();

        getSite().getWorkbenchWindow().getPartService().removePartListener(fPartListener);
    }

    /*
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {

        // Selections made inside this view itself are ignored.
        if (part.equals(this))
            return;

        // The provider is resolved only when the source part changes; it stays null if the part
        // neither implements IDocumentationProvider nor adapts to it.
        if (fPart != part) {

            fPart = part;
            IDocumentationProvider provider = null;
            if (part instanceof IDocumentationProvider) {
                provider = (IDocumentationProvider) part;
            } else {
            	Object adapter = part.getAdapter(IDocumentationProvider.class);
                if(adapter != null)
                    provider = (IDocumentationProvider) adapter;
            }
            if (fProvider != provider) {
                synchronized (fMonitor) {
                    fProvider = provider;
                }
            }
        }

        // On the provider path the selection argument is not read; the content later comes from
        // fProvider.getDocument() in updateDocument.
        if (fProvider != null) {
            if (fWorker == null) {
                fWorker = new Worker(this);
                fWorker.start();
            } else {
                // A Java thread can be started only once. Calling start on a worker whose run has
                // returned throws IllegalThreadStateException, which is ignored, so that worker
                // object stays in place.
                if (!fWorker.isAlive()) {
                    try {
                        fWorker.start();
                    } catch (IllegalThreadStateException x) {
                    	// ignore
                    }
                }
            }
            // A new worker is marked dirty too, or it would skip this first selection.
            fWorker.reset();
            return;
        }

        // Without a provider, the first element of a non-empty structured selection is used,
        // either directly or through its adapter. Any other selection leaves the view showing its
        // previous content.
        IDocumentation documentation = null;
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            IStructuredSelection sel = (IStructuredSelection) selection;
            Object element = sel.getFirstElement();
            if (element instanceof IDocumentation)
                documentation = (IDocumentation) element;
            else if (element instanceof IAdaptable)
                documentation = (IDocumentation) ((IAdaptable) element).getAdapter(IDocumentation.class);
        }
        if (documentation == null)
            return;

        // The comparison is by identity, so reselecting the same object does not re-render.
        if (fDocument != documentation) {
            fDocument = documentation;
            setInput(computeInput(documentation));
        }
    }

    /**
     * Shows the provider's current document unless the worker has pending changes.
     * Called from within the UI thread.
     */
    protected void updateDocument() {

        // Runs on the UI thread through asyncExec from the Worker.
        if (fProvider == null)
            return;

        Worker worker = fWorker;
        // A dirty worker means another selection arrived after the Worker cleared its flag, so
        // this update is skipped and a later cycle posts a fresh one.
        if (worker == null || worker.isDirty())
            return;

        IDocumentation documentation = fProvider.getDocument();
        if (documentation == null)
            return;

        if (fDocument != documentation) {
            fDocument = documentation;
            setInput(computeInput(documentation));
        }
    }

    /**
     * Creates HTML from the given documentation.
     */
    protected String computeInput(IDocumentation documentation) {

        // A null result makes setInput show the empty page.
        if (documentation == null)
            return null;

        // HTML content is preferred; plain text is escaped by convertToHTMLContent before use.
        String content = documentation.getDocumentAsHTML();
        if (content == null) {
            content = documentation.getDocument();
            if (content != null)
                content = HTMLPrinter.convertToHTMLContent(content);
        }

        if (content != null) {
            String style = documentation.getStyleSheet();
            StringBuffer buffer = new StringBuffer(content.length());

            // A style sheet supplied by the documentation overrides the shared fgStyleSheet.
            HTMLPrinter.insertPageProlog(buffer, 0, fBackgroundColorRGB, style == null ? fgStyleSheet : style);
            buffer.append(content);
            HTMLPrinter.addPageEpilog(buffer);

            return buffer.toString();
        }

        // Reached when the documentation has neither an HTML form nor a plain-text form.
        return null;
    }

    /**
     * Sets the view's input.
     */
    protected void setInput(String input) {
        if (input == null)
            input = ""; //$NON-NLS-1$
        if (fIsUsingBrowserWidget) {
            boolean isRTL;

            // The right-to-left direction comes from the shell's style bits and is applied only to
            // non-empty pages.
            if (input.length() > 0) {
                int style = getSite().getShell().getStyle();
                isRTL = (style & SWT.RIGHT_TO_LEFT) != 0;
            } else
                isRTL = false;

            if (isRTL) {
                StringBuffer buffer = new StringBuffer(input);
                HTMLPrinter.insertStyles(buffer, new String[] { "direction:rtl" });
                input = buffer.toString();
            }

            if (input.length() > 0)
                fBrowser.setText(input);
            else {
                // The empty page is built on first use with fgStyleSheet and the background colour
                // of the view that builds it, then reused.
                if (fgDocument == null) {
                    StringBuffer buffer = new StringBuffer();
                    HTMLPrinter.insertPageProlog(buffer, 0, fBackgroundColorRGB, fgStyleSheet);
                    fgDocument = buffer.toString();
                }
                fBrowser.setText(fgDocument);
            }

        } else {

            // Clearing first keeps style ranges from the previous text from being applied to the
            // new text.
            fPresentation.clear();
            if (input.length() > 0) {
                Rectangle size = fText.getClientArea();
                try {
                    // updatePresentation returns the text to display and fills fPresentation with
                    // its styles; on IllegalArgumentException the widget keeps its previous text.
                    input = fPresenter.updatePresentation(fText.getShell(), input, fPresentation, size.width, size.height);
                } catch (IllegalArgumentException e) {
                    return;
                }
            }
            fText.setText(input);

            TextPresentation.applyTextPresentation(fPresentation, fText);
        }
    }

    protected void startListeningForSelectionChanges() {
        // Post-selection events are used here, so the listener is added when the view becomes
        // visible.
        getSite().getPage().addPostSelectionListener(this);
    }

    protected void stopListeningForSelectionChanges() {
        getSite().getPage().removePostSelectionListener(this);
    }


    /**
     * Worker thread.
     */
    static class Worker extends Thread {
        /**
         * Poll interval in milliseconds, passed to wait on fMonitor.
         */
        private int fDelay;
        /**
         * Set by reset and consumed by the next poll, so a fresh selection must stay unchanged for
         * a full further interval before an update is posted.
         */
        private boolean fReset;
        private boolean fIsDirty;
        /**
         * Set by cancel and checked before each wait and right after it.
         */
        private boolean fCanceled;
        
        final DocumentationView view;

        public Worker(DocumentationView view) {
            super("Document Thread");
            this.view = view;
            fDelay = 500;
            fReset = false;
            fIsDirty = false;
            fCanceled = false;
            // Daemon status keeps this thread from holding the JVM open; minimum priority keeps
            // polling from competing with the UI thread.
            setPriority(Thread.MIN_PRIORITY);
            setDaemon(true);
        }

        public void cancel() {
            fCanceled = true;
            synchronized (view.fMonitor) {
                // Notifying the monitor wakes run from its wait, so it sees fCanceled without
                // waiting out the delay.
                view.fMonitor.notifyAll();
            }
        }

        public synchronized void reset() {
            fIsDirty = true;
            fReset = true;
        }

        public synchronized boolean isDirty() {
            return fIsDirty;
        }

        public void run() {
            while (!fCanceled) {
                synchronized (view.fMonitor) {
                    try {
                        view.fMonitor.wait(fDelay);
                    } catch (InterruptedException e) {
                    }
                }
                if (fCanceled)
                    return;

                // With nothing pending the loop keeps polling; the thread ends only on cancel or a
                // disposed shell or display.
                if (!isDirty())
                    continue;

                // A worked example: reset at time t sets both flags. The first wake-up, within 500
                // ms, clears fReset and continues. The next wake-up, 500 ms later, clears fIsDirty
                // and posts the update. So an update lands roughly 500 to 1000 ms after the last
                // selection, and each new reset restarts this count.
                synchronized (this) {
                    if (fReset) {
                        fReset = false;
                        continue;
                    } else
                        fIsDirty = false;
                }

                if (view.fProvider != null) {
                    final Shell shell = view.getSite().getShell();
                    if (shell.isDisposed())
                        return;
                    final Display display = shell.getDisplay();
                    if (display.isDisposed())
                        return;
                    // Widgets may be touched only on the UI thread, so the update is posted there
                    // with asyncExec rather than run here.
                    display.asyncExec(new Runnable() {
                        public void run() {
                            view.updateDocument();
                        }
                    });
                }
            }
        }
    }

    private IPartListener2 fPartListener = new IPartListener2() {

        public void partVisible(IWorkbenchPartReference ref) {
            // Compares ids to react only when this view itself becomes visible.
            if (ref.getId().equals(getSite().getId())) {
            	// become visible
                IWorkbenchPart activePart = ref.getPage().getActivePart();
                if (activePart != null)
                    selectionChanged(activePart, ref.getPage().getSelection());
                startListeningForSelectionChanges();
            }
        }

        public void partHidden(IWorkbenchPartReference ref) {
        	// become hidden
            if (ref.getId().equals(getSite().getId()))
                stopListeningForSelectionChanges();
        }

        // For any other part whose input changed, that part's current selection is replayed. With
        // no selection provider the selection is null, and on the non-provider path
        // selectionChanged then returns early.
        public void partInputChanged(IWorkbenchPartReference ref) {
        	// another part input changed, but not our part
            if (!ref.getId().equals(getSite().getId())) {
            	// update from that part's current selection
                IWorkbenchPart part = ref.getPart(false);
                ISelectionProvider sp = part.getSite().getSelectionProvider();
                selectionChanged(part, sp == null ? null : sp.getSelection());
            }
        }

        public void partActivated(IWorkbenchPartReference partRef) {
            //do nothing
        }

        public void partBroughtToTop(IWorkbenchPartReference partRef) {
            //do nothing
        }

        public void partClosed(IWorkbenchPartReference partRef) {
            //do nothing
        }

        public void partDeactivated(IWorkbenchPartReference partRef) {
            //do nothing
        }

        public void partOpened(IWorkbenchPartReference partRef) {
            //do nothing
        }

    };

}
