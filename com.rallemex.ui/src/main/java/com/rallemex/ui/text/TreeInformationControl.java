package com.rallemex.ui.text;

import com.rallemex.ui.DefaultUIContentProvider;
import com.rallemex.ui.DefaultUILabelProvider;
import com.rallemex.ui.internal.UIPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.core.text.StringMatcher;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Abstract base for a popup {@link IInformationControl} that shows a
 * filterable tree.
 *
 */
public abstract class TreeInformationControl    extends PopupDialog
                                                implements IInformationControl,
                                                IInformationControlExtension, IInformationControlExtension2,
                                                DisposeListener {
    private int fTreeStyle;
    private TreeViewer fTreeViewer;
    private Text fFilterText;
    private TreeItem fLastItem;
    protected StringMatcher fStringMatcher;

    public TreeInformationControl(Shell parent, int shellStyle, int treeStyle) {
        this(parent, shellStyle, treeStyle, null, false);
    }

    /**
     * Creates a tree information control with the given shell as parent and
     * the given styles applied.
     *
     * @param parent the parent shell
     * @param shellStyle style bits for the dialogs shell
     * @param treeStyle the additional styles for the tree widget
     * @param filterMenuText the text for the filter menu (unused)
     * @param initiallyShowFilterAsMenu unused
     */
    public TreeInformationControl(Shell parent, int shellStyle, int treeStyle, String filterMenuText, boolean initiallyShowFilterAsMenu) {
        // The five flags are all true, including location persistence, which setLocation() checks.
        // Title and info text start as null and are set below.
        super(parent, shellStyle, true, true, true, true, true, null, null);
        fTreeStyle = treeStyle;

        // hasHeader() and getStatusFieldText() run inside this constructor, before subclass fields
        // are initialized, so overrides must not depend on subclass state.
        if (hasHeader())
            setTitleText("");
        // An empty info text is set before create() so the popup builds its info area; the real
        // status text replaces it afterwards.
        setInfoText("");

        // create() calls createDialogArea() and createTitleControl(). The filter text is only
        // built when hasHeader() returns false.
        create();
        setInfoText(getStatusFieldText());
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#addDisposeListener(org.eclipse.swt.events.DisposeListener)
     */
    public void addDisposeListener(DisposeListener listener) {
        getShell().addDisposeListener(listener);
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#removeDisposeListener(org.eclipse.swt.events.DisposeListener)
     */
    public void removeDisposeListener(DisposeListener listener) {
        getShell().removeDisposeListener(listener);
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#addFocusListener(org.eclipse.swt.events.FocusListener)
     */
    public void addFocusListener(FocusListener listener) {
        getShell().addFocusListener(listener);
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#removeFocusListener(org.eclipse.swt.events.FocusListener)
     */
    public void removeFocusListener(FocusListener listener) {
        getShell().removeFocusListener(listener);
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#computeSizeHint()
     */
    public Point computeSizeHint() {
        return getShell().getSize();
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#dispose()
     */
    public void dispose() {
        close();
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#isFocusControl()
     */
    public boolean isFocusControl() {
        return fTreeViewer.getControl().isFocusControl() || fFilterText.isFocusControl();
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#setFocus()
     */
    public void setFocus() {
        getShell().forceFocus();
        // The shell is forced to take focus first so the popup is active before the filter text
        // gets keyboard focus.
        fFilterText.setFocus();
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#setBackgroundColor(org.eclipse.swt.graphics.Color)
     */
    public void setBackgroundColor(Color background) {
        applyBackgroundColor(background, getContents());
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#setForegroundColor(org.eclipse.swt.graphics.Color)
     */
    public void setForegroundColor(Color foreground) {
        applyForegroundColor(foreground, getContents());
    }

    public void setInformation(String information) {
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#setLocation(org.eclipse.swt.graphics.Point)
     */
    public void setLocation(Point location) {
        // A persisted location is managed by PopupDialog
        if (!getPersistLocation() || getDialogSettings() == null)
            getShell().setLocation(location);
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#setSize(int, int)
     */
    public void setSize(int width, int height) {
        getShell().setSize(width, height);
    }

    /*
     * @see org.eclipse.jface.text.IInformationControl#setSizeConstraints(int, int)
     */
    public void setSizeConstraints(int maxWidth, int maxHeight) {}

    /*
     * @see org.eclipse.jface.text.IInformationControl#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        if (visible)
            open();
        else {
            // Hiding saves the current bounds before the shell disappears, so they can be restored
            // on the next open.
            saveDialogBounds(getShell());
            getShell().setVisible(false);
        }
    }

    /*
     * @see DisposeListener#widgetDisposed(DisposeEvent)
     */
    public void widgetDisposed(DisposeEvent event) {
        // Registered as a dispose listener in createDialogArea(). After disposal hasContents()
        // returns false and getSelectedElement() returns null.
        fTreeViewer = null;
        fFilterText = null;
    }

    /*
     * @see org.eclipse.jface.text.IInformationControlExtension2#hasContents()
     */
    public boolean hasContents() {
        return fTreeViewer != null && fTreeViewer.getInput() != null;
    }

    protected boolean hasHeader() {
        return false;
    }

    /**
     * Returns the text for the status field.
     */
    protected String getStatusFieldText() {
        return "";
    }

    protected Control createDialogArea(Composite parent) {
        fTreeViewer = createTreeViewer(parent, fTreeStyle);

        Tree tree = fTreeViewer.getTree();
        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                switch (event.type) {
                    case SWT.MouseMove:
                        onMouseMove(event);
                        return;
                    case SWT.MouseUp:
                        onMouseUp(event);
                        return;
                    case SWT.KeyDown:
                        // Escape on the tree closes the popup, as it does in the filter text.
                        if (event.character == SWT.ESC)
                            dispose();
                        break;
                    case SWT.DefaultSelection:
                        gotoSelectedElement();
                        break;
                }
            }
        };
        tree.addListener(SWT.MouseMove, listener);
        tree.addListener(SWT.MouseUp, listener);
        tree.addListener(SWT.KeyDown, listener);
        tree.addListener(SWT.KeyUp, listener);
        tree.addListener(SWT.DefaultSelection, listener);

        addDisposeListener(this);
        return fTreeViewer.getControl();
    }

    protected Control createTitleControl(Composite parent) {
        if (hasHeader())
            return super.createTitleControl(parent);
        // Without a header the filter field takes the place of the title area.
        return fFilterText = createFilterText(parent);
    }

    protected Text createFilterText(Composite parent) {
        fFilterText = new Text(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);

        // Determine size of field
        GC gc = new GC(parent);
        gc.setFont(parent.getFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();

        // The field is one text line high in the parent's font.
        data.heightHint = Dialog.convertHeightInCharsToPixels(fontMetrics, 1);
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.CENTER;
        fFilterText.setLayoutData(data);

        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                if (event.type == SWT.KeyDown) {
                    switch (event.keyCode) {
                        case SWT.ARROW_UP:
                        case SWT.ARROW_DOWN:
                            fTreeViewer.getTree().setFocus();
                            return;
                        case SWT.CR:
                            gotoSelectedElement();
                            return;
                        case SWT.ESC:
                            dispose();
                            return;
                    }
                } else {
                    // Only Modify and KeyDown are registered, so this branch handles text changes.
                    String text = ((Text) event.widget).getText();
                    int length = text.length();
                    // A trailing wildcard makes the filter a prefix match: "foo" becomes "foo*",
                    // and "foo*" stays unchanged. An empty text stays empty, which removes the
                    // matcher.
                    if (length > 0 && text.charAt(length - 1) != '*')
                        text = text + '*';
                    setMatcherString(text, true);
                }
            }
        };
        fFilterText.addListener(SWT.Modify, listener);
        fFilterText.addListener(SWT.KeyDown, listener);
        return fFilterText;
    }

    /**
     * Called whenever the underlying string matcher is updated from the filter text.
     * Subclasses can override. The default implementation selects the first match found.
     */
    protected void stringMatcherUpdated() {
        // refresh viewer to re-filter
        fTreeViewer.getControl().setRedraw(false);
        // Redraw stays off across refresh, expand and selection so the tree repaints once; it must
        // be turned back on below.
        fTreeViewer.refresh();
        // findElement() walks only created TreeItems, so the tree is fully expanded first to make
        // nested matches findable.
        fTreeViewer.expandAll();
        selectFirstMatch();
        fTreeViewer.getControl().setRedraw(true);
    }

    /**
     * Selects the first element in the tree which matches the current filter
     * pattern, or clears the selection if there is none.
     */
    protected void selectFirstMatch() {
        Object element = findElement(fTreeViewer.getTree().getItems());
        if (element != null)
            fTreeViewer.setSelection(new StructuredSelection(element), true);
        else
            fTreeViewer.setSelection(StructuredSelection.EMPTY);
    }

    /**
     * Returns the first element within the given tree sub-tree whose label
     * matches the current filter pattern.
     */
    private Object findElement(TreeItem[] items) {
        // Depth first, with a parent tested before its children. An item without data is skipped
        // together with its subtree.
        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];
            Object element = item.getData();
            if (element != null) {
                // With no filter, the first item that has data is chosen.
                if (fStringMatcher == null)
                    return element;
                if (fStringMatcher.match(item.getText()))
                    return element;
                // Children
                element = findElement(item.getItems());
                if (element != null)
                    return element;
            }
        }
        return null;
    }

    /**
     * Returns the pattern match string for the filter.
     * @return the pattern match string
     */
    protected StringMatcher getMatcher() {
        return fStringMatcher;
    }

    /**
     * Sets the filter pattern; an empty pattern removes the matcher. If
     * <code>update</code> is set, {@link #stringMatcherUpdated()} is called.
     */
    protected void setMatcherString(String pattern, boolean update) {
        if (pattern.length() == 0) {
            fStringMatcher = null;
        } else {
            // Smart case: an all-lowercase pattern such as "abc" ignores case, and "aBc" matches
            // case-sensitively. The last argument keeps * and ? as wildcards.
            boolean ignoreCase = pattern.toLowerCase().equals(pattern);
            fStringMatcher = new StringMatcher(pattern, ignoreCase, false);
        }
        if (update)
            stringMatcherUpdated();
    }

    /**
     * Return the selected element in the tree
     * @return Object
     */
    protected Object getSelectedElement() {
        if (fTreeViewer == null) {
            return null;
        }
        IStructuredSelection selection = (IStructuredSelection) fTreeViewer.getSelection();
        return selection.getFirstElement();
    }

    /**
     * Goto the selected element in the editor
     */
    protected void gotoSelectedElement() {
        Object element = getSelectedElement();
        if (element != null) {
            // The popup is closed before open(element) runs. After that the tree and filter fields
            // are null, so open() must not use them.
            dispose();
            open(element);
        }
    }

    /**
     * Open and display the element in the editor
     */
    protected void open(Object element) {
    }

    /**
     * Mouse click on tree
     * @param event the event
     */
    protected void onMouseUp(Event event) {
        Tree tree = fTreeViewer.getTree();
        // A click opens only when the left button is released over the item already selected.
        // Hover selects that item first in onMouseMove().
        if (tree.getSelectionCount() < 1)
            return;

        if (event.button != 1)
            return;

        if (tree != event.widget)
            return;
        TreeItem item = tree.getItem(new Point(event.x, event.y));
        // getItem() returns null when the click misses all items, and the comparison is then
        // false.
        if (!tree.getSelection()[0].equals(item))
            return;
        gotoSelectedElement();
    }

    /**
     * Mouse move over the tree
     * @param event the event
     */
    protected void onMouseMove(Event event) {
        Tree tree = fTreeViewer.getTree();
        if (tree != event.widget)
            return;

        Object item = tree.getItem(new Point(event.x, event.y));
        if (!(item instanceof TreeItem))
            return;

        // A new hovered item is selected. Hovering on the same item within a quarter item height
        // of the top or bottom edge scrolls instead; for example, with 20-pixel items that is the
        // top or bottom 5 pixels.
        if (!item.equals(fLastItem)) {
            fLastItem = (TreeItem) item;
            tree.setSelection(new TreeItem[] {fLastItem});
        } else
            if (event.y < tree.getItemHeight() / 4) {
                // Scroll up
                Point p = tree.toDisplay(event.x, event.y);
                Item newItem = fTreeViewer.scrollUp(p.x, p.y);
                if (newItem instanceof TreeItem) {
                    fLastItem = (TreeItem) newItem;
                    tree.setSelection(new TreeItem[] {fLastItem});
                }
            } else
                if (event.y > tree.getBounds().height - tree.getItemHeight() / 4) {
                    // Scroll down
                    Point p = tree.toDisplay(event.x, event.y);
                    Item newItem = fTreeViewer.scrollDown(p.x, p.y);
                    if (newItem instanceof TreeItem) {
                        fLastItem = (TreeItem) newItem;
                        tree.setSelection(new TreeItem[] {fLastItem});
                    }
                }
    }

    /**
     * This method is called by subclasses whenever the input of the tree is
     * changed.
     *
     * @param input the new input of the tree information control
     * @param selectedElement the element to select, may be <code>null</code>
     */
    protected void inputChanged(Object input, Object selectedElement) {
        // Clearing the filter first fires Modify, which drops the matcher, so the new input is
        // shown unfiltered.
        fFilterText.setText("");
        fTreeViewer.setInput(input);
        if (selectedElement != null)
            fTreeViewer.setSelection(new StructuredSelection(selectedElement));
    }

    /**
     * Creates the tree viewer.
     */
    protected TreeViewer createTreeViewer(Composite parent, int style) {
        // Single selection is forced: SWT.MULTI is stripped from the given style and SWT.SINGLE is
        // added.
        TreeViewer treeViewer = new TreeViewer(parent, SWT.SINGLE | (style & ~SWT.MULTI));
        Tree tree = treeViewer.getTree();

        GridData data = new GridData(GridData.FILL_BOTH);
        // The initial height fits 12 rows.
        data.heightHint = tree.getItemHeight() * 12;
        tree.setLayoutData(data);

        // The filter asks the control for its current matcher on every call, so changing the
        // pattern only needs a refresh.
        ViewerFilter nameFilter = new NamePatternFilter(this);
        treeViewer.addFilter(nameFilter);
        treeViewer.setLabelProvider(new DefaultUILabelProvider());
        treeViewer.setContentProvider(new DefaultUIContentProvider());
        return treeViewer;
    }

    protected ITextEditor getEditor() {
        IWorkbenchWindow window = UIPlugin.getActiveWorkbenchWindow();
        // There may be no active window, and then no page either; null is returned in that case.
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        if (page != null) {
            IEditorPart editorPart = page.getActiveEditor();
            if (editorPart instanceof ITextEditor)
                return (ITextEditor) editorPart;
        }
        return null;
    }

    /**
     * Filter for tree viewer
     */
    protected static class NamePatternFilter extends ViewerFilter {

        private final TreeInformationControl control;

        public NamePatternFilter(TreeInformationControl control) {
            this.control = control;
        }

        /**
         * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer,
         *      java.lang.Object, java.lang.Object)
         */
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            StringMatcher matcher = control.getMatcher();
            // Only valid for tree viewer
            if (matcher == null || !(viewer instanceof TreeViewer))
                return true;
            TreeViewer tree = (TreeViewer) viewer;
            // The element's label, as shown in the tree, is what the pattern is matched against.
            String matchName = ((ILabelProvider) tree.getLabelProvider()).getText(element);
            if (matchName != null && matcher.match(matchName))
                return true;
            // Always display elements whose children match
            return hasUnfilteredChild(tree, element);
        }

        /**
         * @param tree the tree viewer to query
         * @param element the element to test
         * @return <code>true</code> if the element has at least one unfiltered child
         */
        private boolean hasUnfilteredChild(TreeViewer tree, Object element) {
            ITreeContentProvider provider = (ITreeContentProvider) tree.getContentProvider();
            if (provider.hasChildren(element)) {
                Object[] children = provider.getChildren(element);
                // select() and this method recurse into each other, so an element stays visible if
                // any descendant at any depth matches.
                for (int i = 0; i < children.length; i++)
                    if (select(tree, element, children[i]))
                        return true;
            }
            return false;
        }
    }

    /**
     * Return the unique ID
     *
     * @return String
     */
    protected abstract String getId();
}
