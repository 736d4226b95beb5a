/*
 * Shows a list of palette categories with their snippets in a PropertyList and reports user
 * actions to the registered palette supports. Input set before createControl is stored together
 * with an optional PaletteState, and createControl renders it through fill. When a control exists,
 * setInput first saves the live expansion and selection, so they survive a refill. Selection
 * changes reach every support through onSnippetChanged, a double-click on a snippet goes to
 * onApplySnippet, and dispose detaches each support with setPaletteProvider(null). Notifications
 * loop over an array copy of the supports, so a support may register or unregister while being
 * notified.
 */
package com.rallemex.palette;

import com.rallemex.widget.ListItem;
import com.rallemex.widget.PropertyList;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.part.IPage;

/**
 * Shows palette categories with their snippets in a list. A double-click on a snippet applies it
 * through the registered palette supports, which also hear of the selected snippet; snippets are
 * dragged as a JFace local selection. The input may be set before the control is created.
 * Subclasses supply the page book parts (site, action bars).
 */
public abstract class PalettePage implements IPage {
    protected PropertyList paletteList;
    /**
     * A raw list whose elements fill casts to PaletteCategory, so any other element type fails
     * there with a ClassCastException; a null list shows an empty page.
     */
    private List fCategories;
    /** The state to show once the control is created. */
    private PaletteState fState;
    /**
     * Supports are notified in the order they were added.
     */
    private final List<PaletteSupport> fSupports = new ArrayList<>();

    @Override
    public void createControl(Composite parent) {
        paletteList = new PropertyList(parent, SWT.SINGLE);
        Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Null when nothing is selected or the selected row is a category.
                PaletteSnippet snippet = getSelectedSnippet();
                // Selection events are reported even with a null snippet, so supports also hear
                // when a category row is selected.
                if (event.type == SWT.Selection)
                    fireSnippetChanged(snippet);
                else if (event.detail == 0 && snippet != null) // detail 1: the click toggled a row
                    for (PaletteSupport support : getSupports())
                        support.onApplySnippet(snippet);
            }
        };
        paletteList.addListener(SWT.Selection, listener);
        paletteList.addListener(SWT.MouseDoubleClick, listener);

        // Only copy drops are offered.
        DragSource source = new DragSource(paletteList, DND.DROP_COPY);
        source.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
        source.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                PaletteSnippet snippet = getSelectedSnippet();
                // The drag is cancelled unless a snippet row is selected.
                event.doit = snippet != null;
                if (snippet != null)
                    LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(snippet));
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                // Hands over the selection stored in dragStart; the local transfer only carries it
                // within the running application.
                event.data = LocalSelectionTransfer.getTransfer().getSelection();
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                // Clears the shared transfer so it no longer holds the snippet after the drag.
                LocalSelectionTransfer.getTransfer().setSelection(null);
            }
        });
        // A null pending state shows every category expanded with nothing selected; clearing the
        // field afterwards keeps the state from being applied a second time.
        fill(fState);
        fState = null;
    }

    @Override
    public Control getControl() {
        return paletteList;
    }

    @Override
    public void setFocus() {
        paletteList.setFocus();
    }

    /**
     * Detaches the supports and disposes the list.
     */
    @Override
    public void dispose() {
        for (PaletteSupport support : getSupports())
            support.setPaletteProvider(null);
        // Guards against a control that was never created or is already disposed.
        if (paletteList != null && !paletteList.isDisposed())
            paletteList.dispose();
    }

    /**
     * Shows the categories (PaletteCategory), keeping the expanded categories and the selection.
     */
    public void setInput(List categories) {
        PaletteState state = null;
        // Before createControl no state can be saved, so the null state passed on replaces any
        // pending one.
        if (paletteList != null) {
            state = new PaletteState();
            saveState(state);
        }
        setInput(categories, state);
    }

    /**
     * Shows the categories (PaletteCategory) in the given state, which may be null.
     */
    public void setInput(List categories, PaletteState state) {
        fCategories = categories;
        // Without a control, the input is only stored, and createControl applies the state later.
        if (paletteList == null)
            fState = state;
        else
            fill(state);
    }

    public void saveState(PaletteState state) {
        if (state != null && paletteList != null && !paletteList.isDisposed())
            state.save(paletteList);
    }

    /**
     * Selects and reveals the snippet.
     */
    public void setSnippet(PaletteSnippet snippet) {
        // Needs the control to exist. The snippet is matched by identity, so an equal but distinct
        // snippet is not found, and then nothing is selected and no event is fired.
        ListItem[] categories = paletteList.getItems();
        for (int i = 0; i < categories.length; i++) {
            ListItem[] snippets = categories[i].getItems();
            for (int j = 0; j < snippets.length; j++) {
                if (snippets[j].getData() != snippet)
                    continue;
                categories[i].setExpanded(true);
                // select it, keep the top row if it shows there, else scroll it to the top
                int top = paletteList.getOffset();
                // Selecting at offset 0 first reveals the row so its index can be read.
                // Re-selecting at index - top then keeps the old top row; for example, with top 4
                // and row 10 the offset is 6.
                paletteList.setSelection(snippets[j], 0);
                int index = paletteList.getSelectionIndex();
                paletteList.setSelection(snippets[j], index - top);
                // A null bounds means the row is not visible at that offset, so it is scrolled to
                // the top instead.
                if (paletteList.getBounds(index, 0) == null)
                    paletteList.setSelection(snippets[j], 0);
                fireSnippetChanged(snippet);
                return;
            }
        }
    }

    void addSupport(PaletteSupport support) {
        fSupports.add(support);
    }

    void removeSupport(PaletteSupport support) {
        fSupports.remove(support);
    }

    private PaletteSupport[] getSupports() {
        // A copy, so supports may be added or removed during a notification loop.
        return fSupports.toArray(new PaletteSupport[fSupports.size()]);
    }

    private void fireSnippetChanged(PaletteSnippet snippet) {
        for (PaletteSupport support : getSupports())
            support.onSnippetChanged(snippet);
    }

    private PaletteSnippet getSelectedSnippet() {
        // The item may be null; a null item or a category row gives null.
        ListItem item = paletteList.getItem(paletteList.getSelectionIndex());
        return item != null && item.getData() instanceof PaletteSnippet ? (PaletteSnippet) item.getData() : null;
    }

    private void fill(PaletteState state) {
        // Drawing is suspended while the list is rebuilt, so it repaints once at the end.
        paletteList.setRedraw(false);
        paletteList.removeAll();
        for (int i = 0; fCategories != null && i < fCategories.size(); i++) {
            PaletteCategory category = (PaletteCategory) fCategories.get(i);
            ListItem item = new ListItem(category.getLabel());
            item.setCategory(true);
            item.setData(category);
            for (PaletteSnippet snippet : category.getSnippets()) {
                ListItem child = new ListItem(snippet.getLabel());
                child.setData(snippet);
                child.setImage(snippet.getIcon());
                item.addItem(child);
            }
            // With a state, a category is collapsed only if the state recorded it collapsed;
            // labels the state has never seen show expanded.
            item.setExpanded(state == null || state.isExpanded(category.getLabel()));
            paletteList.addItem(item);
        }
        // Runs after all rows are added because restoreSelection looks the rows up by label; a
        // saved snippet is found only if its category is expanded, and otherwise the category row
        // is selected.
        if (state != null)
            state.restoreSelection(paletteList);
        paletteList.setRedraw(true);
    }
}
