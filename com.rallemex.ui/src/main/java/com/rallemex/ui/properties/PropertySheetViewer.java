/*
 * Builds and drives an editable property sheet: inputs are turned into property providers, their
 * descriptors are intersected by id, and the result is shown as rows, optionally grouped into
 * categories and sorted, in a property list with a description pane and an optional toolbar. One
 * text field and one small button float over the selected cell to edit it. Mouse, key, scroll and
 * resize events move them through resetBounds, and applyEditorValue writes edits back to every
 * provider, telling registered property listeners before and after. The fState bit word holds both
 * the public S_ flags and the private in-update and need-update flags, so an update asked for
 * while values are being written waits until the write ends. Input may be set before
 * createControl, which then runs the first update.
 */
package com.rallemex.ui.properties;

import com.rallemex.util.StringUtils;
import com.rallemex.widget.BorderLayout;
import com.rallemex.widget.IOwnerDraw;
import com.rallemex.widget.ListItem;
import com.rallemex.widget.PropertyList;
import com.rallemex.widget.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CPopupShell;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Listener bookkeeping comes from EventManager; applyEditorValue casts every registered listener
 * object to IPropertyListener, so objects should be registered only through addPropertyListener.
 */
public class PropertySheetViewer extends EventManager {

	/**
	 * Public state bits kept in fState; S_CATEGORIZED_ALPHABETICAL is the union of the two sort
	 * bits (1 | 2 = 3) and serves as the sort mask in setSort and update.
	 */
	public static final int S_CATEGORIZED = 1;
	public static final int S_ALPHABETICAL = 1 << 1;
	public static final int S_CATEGORIZED_ALPHABETICAL = 3;
	public static final int S_DESCRIPTION = 1 << 2;
	public static final int S_TOOLBAR = 1 << 3;
	public static final int S_FILTER = 1 << 4;

	/**
	 * Category name given to descriptors whose category is empty, used only when categories are
	 * shown.
	 */
	private static final String MISC_CATEGORY = "Misc"; //$NON-NLS-1$

	/**
	 * Private bits in the same fState word, well above the public ones, so setSort and the
	 * visibility setters never touch them; S_IN_UPDATE is set while applyEditorValue writes to
	 * providers, and S_NEED_UPDATE records that update() was asked for meanwhile.
	 */
	private static final int S_IN_UPDATE = 1 << 10;
	private static final int S_NEED_UPDATE = 1 << 11;

	/**
	 * Data key under which each property row stores its IPropertyDescriptor; category rows carry
	 * none, so lookups by this key return nothing for them.
	 */
	private static final int D_DESC = 11;

	/**
	 * Holds the S_ flags; it starts at zero, so categories, sorting, toolbar, description and
	 * filter mode are all off until a setter turns them on.
	 */
	private int fState;
	/**
	 * SWT style bits handed to the PropertyList; SWT.FLAT also picks the border-painting path in
	 * createControl.
	 */
	private int style;

	/**
	 * Row the editor was last bound to; applyEditorValue writes to this row, not to the current
	 * selection, so a pending edit lands on the row where it was typed.
	 */
	private int fIndex;
	/**
	 * Column hit by the last mouse press; getActiveColumn uses it only in filter mode and returns
	 * column 1 otherwise.
	 */
	private int fColumn;
	/**
	 * True while the floating text is bound to a row; activateCellEditor sets it only when a row
	 * is selected, and deactivateCellEditor clears it.
	 */
	private boolean fIsActived;
	/**
	 * Set while a drop-down popup is open, so focus loss and activation changes don't close the
	 * editor; cleared when the popup hides or hands over to the editor's own popup.
	 */
	private boolean fPreventInvisible;

	/**
	 * Floating editor pair parented to the list; resetBounds moves and sizes them over the active
	 * cell.
	 */
	private CText fText;
	private CButton fButton;
	/**
	 * Button glyphs drawn in initImages and disposed in dispose: the arrow for drop-down types,
	 * the ellipsis for popup types.
	 */
	private Image fArrowImage;
	private Image fEllipsisImage;
	/**
	 * Editor opened from the button; it holds fCellListener until it applies or cancels, after
	 * which the reference is dropped.
	 */
	private ICellEditor fCellEditor;

	PropertyList fList;
	private ToolBarManager fToolBarManager;
	private PropertyDescription fPropertyDesc;
	/**
	 * Null when there is no input, otherwise a non-empty array built by setInputs.
	 */
	private IPropertyProvider[] fProviders;

	/**
	 * Set by typing in fText; applyEditorValue() writes only while it is set.
	 */
	private boolean fModified;
	/**
	 * Turned off around programmatic setText calls so they don't count as user edits.
	 */
	private boolean fHandleModifyEvent;

	/**
	 * Borderless on-top shell for drop-down editors, created lazily by createPopupSite and reused
	 * while usable.
	 */
	private Shell fPopupSite;
	/**
	 * saveState is called before update clears the rows and restoreState after they are rebuilt.
	 */
	private PropertyStates fStates;
	/**
	 * Forwards the editor's callbacks to onApplyEditorValue, onCancelEditor and onPopup.
	 */
	private ICellEditorListener fCellListener = new ICellEditorListener() {
		public void applyEditorValue() {
			onApplyEditorValue();
		}

		public void cancelEditor() {
			onCancelEditor();
		}

		public void popup() {
			onPopup();
		}
	};

	public PropertySheetViewer() {
		// The default SWT.FLAT style borders the pane through UIUtils.paintBordersFor instead of
		// the paint listener.
		this(SWT.FLAT);
	}

	public PropertySheetViewer(int style) {
		this.style = style;
		// Modify handling starts on, so typing counts from the first keystroke.
		this.fHandleModifyEvent = true;
		this.fStates = new PropertyStates(this);
	}

	public void addPropertyListener(IPropertyListener listener) {
		addListenerObject(listener);
	}

	public void removePropertyListener(IPropertyListener listener) {
		removeListenerObject(listener);
	}

	public Control createControl(Composite composite) {
		Composite control = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		control.setLayout(layout);

		// toolbar
		fToolBarManager = new ToolBarManager(SWT.FLAT);
		// Actions are added before the toolbar control is created so that
		// ToolBarManager.createControl builds items for them.
		initActions();
		ToolBar tb = fToolBarManager.createControl(control);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		tb.setLayoutData(gd);
		// A hidden toolbar also gets heightHint 0 so the grid gives it no space; setToolbarVisible
		// undoes both.
		if (!isToolbarVisisble()) {
			tb.setVisible(false);
			gd.heightHint = 0;
		}

		gd = new GridData(GridData.FILL_BOTH);
		Composite pane = new Composite(control, SWT.NONE);
		pane.setLayoutData(gd);
		BorderLayout borderLayout = new BorderLayout();
		borderLayout.attach(pane);

		fList = new PropertyList(pane, style);

		// Text and button are children of the list, so their bounds are in list coordinates like
		// the cell bounds resetBounds uses; the text's height is fixed to its preferred height
		// here and its width is set later.
		fText = new CText(fList, SWT.SINGLE);
		fText.setBackground(fList.getBackground());
		fText.setVisible(false);
		fText.setSize(10, fText.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		fButton = new CButton(fList, SWT.PUSH);
		fButton.setSize(16, 16);

		fPropertyDesc = new PropertyDescription();
		fPropertyDesc.createControl(pane, style);

		if (!isDescriptionVisible()) {
			fPropertyDesc.getControl().setVisible(false);
		}

		// Images are built after fButton exists because initImages takes its palette from the
		// button's colors.
		initImages(composite.getDisplay());
		fButton.setImage(fArrowImage);
		fButton.setVisible(false);

		// list in the center, description at the bottom
		borderLayout.addLayoutControl(fList, 0);
		borderLayout.addLayoutControl(fPropertyDesc.getControl(), 2, 40);

		// Listeners go on only after the list, text and button exist, since installListeners
		// registers on all three.
		installListeners();
		
		// Without SWT.FLAT, onPaintBorder draws a divider line on both the list and the
		// description.
		if ((style & SWT.FLAT) != 0) {
			UIUtils.paintBordersFor(pane);
		} else {
			Listener listener = new Listener() {
				public void handleEvent(Event event) {
					onPaintBorder(event);
				}
			};
			fList.addListener(SWT.Paint, listener);
			fPropertyDesc.getControl().addListener(SWT.Paint, listener);
		}

		// Input set before the control existed was kept in fProviders and is shown now.
		if (fProviders != null) {
			update();
		}
		return control;
	}

	/**
	 * Releases the images and the editor listener and drops widget references; the widgets
	 * themselves are not disposed here.
	 */
	public void dispose() {
		clearListeners();

		fProviders = null;

		if (fCellEditor != null) {
			fCellEditor.removeListener(fCellListener);
			fCellEditor = null;
		}
		fCellListener = null;

		if (fToolBarManager != null) {
			fToolBarManager.dispose();
			fToolBarManager.removeAll();
			fToolBarManager = null;
		}

		if (fArrowImage != null) {
			fArrowImage.dispose();
			fArrowImage = null;
		}
		if (fEllipsisImage != null) {
			fEllipsisImage.dispose();
			fEllipsisImage = null;
		}

		fText = null;
		fButton = null;
		fList = null;
		fPropertyDesc = null;
	}

	/**
	 * Returns the provider array, not the objects passed in, and null when no input became a
	 * provider.
	 */
	public Object getInput() {
		return fProviders;
	}

	/**
	 * A null input while nothing is shown is ignored; otherwise it goes through setInputs, where a
	 * null element is dropped and so clears the sheet.
	 */
	public void setInput(Object input) {
		// nothing to clear
		if (input == null && fProviders == null) {
			return;
		}

		setInputs(new Object[] { input });
	}

	/**
	 * Each input is used as is if it is a provider, or adapted to one; others are dropped.
	 * Example: [provider A, a String, adaptable B] gives fProviders [A, B's adapter] when B
	 * adapts. If nothing results and nothing was shown, nothing happens; otherwise fProviders is
	 * replaced, null when empty, and the list is rebuilt.
	 */
	public void setInputs(Object[] inputs) {
		List list = Collections.EMPTY_LIST;
		if (inputs != null && inputs.length > 0) {
			list = new ArrayList(inputs.length);
			for (int i = 0; i < inputs.length; i++) {
				Object input = inputs[i];
				IPropertyProvider provider = null;

				if (input instanceof IPropertyProvider) {
					provider = (IPropertyProvider) input;
				} else if (input instanceof IAdaptable) {
					provider = (IPropertyProvider) ((IAdaptable) input).getAdapter(
							IPropertyProvider.class);
				}

				if (provider != null) {
					list.add(provider);
				}
			}
		}

		if (list.size() == 0 && fProviders == null) {
			return;
		}

		fProviders = null;
		if (list.size() > 0) {
			fProviders = new IPropertyProvider[list.size()];
			list.toArray(fProviders);
		}
		update();
	}

	public boolean isFilterMode() {
		return (fState & S_FILTER) != 0;
	}

	public boolean isShowCategories() {
		return (fState & S_CATEGORIZED) != 0;
	}

	public boolean isToolbarVisisble() {
		return (fState & S_TOOLBAR) != 0;
	}

	public boolean isDescriptionVisible() {
		return (fState & S_DESCRIPTION) != 0;
	}

	public void setSort(int sort) {
		// Only the two sort bits count: setSort(S_CATEGORIZED | S_DESCRIPTION) sets categorized,
		// clears alphabetical and leaves description alone; a mask equal to the current one
		// returns early.
		int mask = sort & S_CATEGORIZED_ALPHABETICAL;
		if ((fState & S_CATEGORIZED_ALPHABETICAL) == mask) {
			return;
		}

		setState(S_CATEGORIZED, (mask & S_CATEGORIZED) != 0);
		setState(S_ALPHABETICAL, (mask & S_ALPHABETICAL) != 0);

		if (UIUtils.okToUse(fList)) {
			// Pending typing is written before the rebuild, because update clears fModified and
			// the row order changes.
			applyEditorValue();
			fList.forceFocus();
			update();
		}
	}

	public void setToolbarVisible(boolean visible) {
		if (((fState & S_TOOLBAR) != 0) == visible) {
			return;
		}

		setState(S_TOOLBAR, visible);

		if (fToolBarManager != null) {
			ToolBar control = fToolBarManager.getControl();

			if (UIUtils.okToUse(control)) {
				((GridData) control.getLayoutData()).heightHint = visible ? SWT.DEFAULT : 0;
				control.setVisible(visible);
				control.getParent().layout(true);
			}
		}
	}

	public void setDescriptionVisible(boolean visible) {
		if (((fState & S_DESCRIPTION) != 0) == visible) {
			return;
		}

		setState(S_DESCRIPTION, visible);

		if (fPropertyDesc != null) {
			Control control = fPropertyDesc.getControl();

			if (UIUtils.okToUse(control)) {
				control.setVisible(visible);
				control.getParent().layout(true);
			}
		}
	}

	public void setFocus() {
		if (fList != null) {
			fList.forceFocus();
		}
	}

	protected final void setState(int mask, boolean on) {
		if (on) {
			fState |= mask;
		} else {
			fState &= ~mask;
		}
	}

	/**
	 * While applyEditorValue is writing, this only records S_NEED_UPDATE, and applyEditorValue
	 * runs update afterwards. Otherwise rows are rebuilt with redraw off, the saved list state is
	 * restored, and the editor is rebound to the selected row if it was active and rows exist, or
	 * hidden if not.
	 */
	public void update() {
		synchronized (this) {
			if ((fState & S_IN_UPDATE) != 0) {
				setState(S_NEED_UPDATE, true);
				return;
			}
		}

		// Typing not yet applied is dropped: fModified is cleared before the rows are rebuilt.
		fModified = false;
		fHandleModifyEvent = true;

		if (!UIUtils.okToUse(fList)) {
			return;
		}

		fStates.saveState();

		fList.setRedraw(false);
		fList.removeAll();

		List descriptors = computeMergedPropertyDescriptors();
		Map categoryMap = new HashMap();
		List items = new ArrayList();

		boolean sort = false;

		if (descriptors.size() > 0) {
			ItemComparator comparator = new ItemComparator();

			for (int i = 0; i < descriptors.size(); i++) {
				IPropertyDescriptor descriptor = (IPropertyDescriptor) descriptors.get(i);

				// With categories, items is repointed to that category's group, so the flat list
				// gets rows only when categories are off.
				if (isShowCategories()) {
					String category = descriptor.getCategory();
					// Example: categories "Layout", "" and "Layout" give two groups, Layout with
					// two rows and Misc with one.
					if (StringUtils.isEmpty(category)) {
						category = MISC_CATEGORY;
					}

					items = (List) categoryMap.get(category);
					if (items == null) {
						items = new ArrayList();
						categoryMap.put(category, items);
					}
				}

				items.add(createItem(descriptor));
			}

			if (isShowCategories()) {
				// Each non-empty group becomes a category row holding its children, which are
				// sorted by text only when the alphabetical bit is also set; items now holds
				// category rows.
				sort = (fState & S_ALPHABETICAL) != 0;

				// create category items
				Map.Entry entry;
				List categoryItems;
				items = new ArrayList(categoryMap.size());

				for (Iterator itr = categoryMap.entrySet().iterator(); itr.hasNext();) {
					entry = (Map.Entry) itr.next();
					categoryItems = (List) entry.getValue();
					if (categoryItems.size() > 0) {
						String key = (String) entry.getKey();

						ListItem item = new ListItem(key);
						item.setCategory(true);

						ListItem[] children = (ListItem[]) categoryItems.toArray(new ListItem[categoryItems.size()]);
						if (sort) {
							Arrays.sort(children, comparator);
						}

						item.addItems(children);

						items.add(item);
					}
				}
			}

			if (items.size() > 0) {
				// Top-level rows sort when either sort bit is set: category rows when categorized,
				// property rows when only alphabetical; otherwise they keep the order they were
				// built in.
				sort = (fState & S_CATEGORIZED_ALPHABETICAL) != 0;

				if (sort) {
					Collections.sort(items, comparator);
				}

				for (int i = 0; i < items.size(); i++) {
					fList.addItem((ListItem) items.get(i));
				}
			}
		} else {
			fList.layout(false);
		}

		fStates.restoreState();

		// fIndex follows the restored selection so a later apply writes to the right row.
		fIndex = fList.getSelectionIndex();

		boolean needActivate = true;
		// Rebinding happens only when the editor was active and rows exist; fIsActived is cleared
		// first because activateCellEditor only repositions while it is set. Otherwise
		// deactivateCellEditor hides the editor, and since fModified is already false it writes
		// nothing.
		if (fIsActived && descriptors.size() > 0) {
			needActivate = false;
		}

		if (!needActivate) {
			fIsActived = false;
			activateCellEditor(false);
		} else {
			deactivateCellEditor();
		}

		fList.setRedraw(true);

		synchronized (this) {
			setState(S_NEED_UPDATE, false);
		}
	}

	/**
	 * True only when no descriptor has child properties; an empty list gives true.
	 */
	protected boolean supportFilterMode(List descriptors) {
		for (int i = 0, size = descriptors.size(); i < size; i++) {
			if (((IPropertyDescriptor) descriptors.get(i)).hasChildProperties()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Intersects the providers' descriptors by id: an entry survives only if every provider has a
	 * descriptor with that id that is compatible with the first provider's. Any provider with no
	 * descriptors empties the result. Example: A has {x, y} and B has {y, z}, which leaves only
	 * A's y, provided B's y is compatible. The survivors are the first provider's descriptor
	 * objects.
	 */
	protected List computeMergedPropertyDescriptors() {
		if (fProviders == null) {
			return Collections.EMPTY_LIST;
		}

		Map[] descriptorMaps = new Map[fProviders.length];

		for (int i = 0; i < fProviders.length; i++) {
			descriptorMaps[i] = computePropertyDescriptorsFor(fProviders[i]);
			if (descriptorMaps[i].isEmpty()) {
				return Collections.EMPTY_LIST;
			}
		}

		Map merged = descriptorMaps[0];
		for (int i = 1; i < descriptorMaps.length; i++) {
			// Keys are copied to an array so entries can be removed from merged inside the loop
			// without a ConcurrentModificationException.
			Object[] keys = merged.keySet().toArray();
			for (int j = 0; j < keys.length; j++) {
				IPropertyDescriptor otherDesc = (IPropertyDescriptor) descriptorMaps[i].get(keys[j]);
				if (otherDesc == null || !otherDesc.isCompatibleWith((IPropertyDescriptor) merged.get(keys[j]))) {
					merged.remove(keys[j]);
				}
			}
		}

		if (merged.size() == 0) {
			return Collections.EMPTY_LIST;
		}

		return new ArrayList(merged.values());
	}

	/**
	 * Maps each descriptor by id, where a later duplicate id replaces an earlier one; an empty
	 * array gives the immutable empty map, which the caller treats as having no properties.
	 */
	private Map computePropertyDescriptorsFor(IPropertyProvider provider) {
		IPropertyDescriptor[] descs = provider.getPropertyDescriptors();

		if (descs.length > 0) {
			Map propertyMap = new HashMap(descs.length);
			for (int i = 0; i < descs.length; i++) {
				propertyMap.put(descs[i].getId(), descs[i]);
			}
			return propertyMap;
		}

		return Collections.EMPTY_MAP;
	}

	/**
	 * Builds a row named by the display name, stores the descriptor under D_DESC, fills in its
	 * value and read-only flag, then adds rows for child properties recursively.
	 */
	protected ListItem createItem(IPropertyDescriptor descriptor) {
		ListItem item = new ListItem(descriptor.getDisplayName());
		item.setData(D_DESC, descriptor);

		updateItem(item, descriptor);

		if (descriptor.hasChildProperties()) {
			IPropertyDescriptor[] children = descriptor.getChildProperties();
			for (int i = 0; i < children.length; i++) {
				item.addItem(createItem(children[i]));
			}
		}

		return item;
	}

	/**
	 * Editable only if every provider allows it; needs fProviders to be non-null.
	 */
	protected boolean isEditable(IPropertyDescriptor descriptor) {
		for (int i = 0; i < fProviders.length; i++) {
			if (!fProviders[i].isPropertyEditable(descriptor)) {
				return false;
			}
		}
		return true;
	}

	protected Object getPropertyValue(IPropertyDescriptor descriptor) {
		// The value shown is the first provider's, even when several providers are set.
		return fProviders[0].getPropertyValue(descriptor);
	}

	/**
	 * Refreshes a row and all its descendants depth-first; category rows have no descriptor and
	 * only pass the refresh on to their children.
	 */
	protected void updateItem(ListItem parent) {
		IPropertyDescriptor descriptor = (IPropertyDescriptor) parent.getData(D_DESC);
		if (descriptor != null) {
			updateItem(parent, descriptor);
		}

		ListItem items[] = parent.getItems();
		for (int i = 0; i < items.length; i++) {
			updateItem(items[i]);
		}
	}

	protected void updateItem(ListItem item, IPropertyDescriptor descriptor) {
		// slot 1 holds the owner-draw adapter
		item.setData(1, descriptor.getAdapter(IOwnerDraw.class));

		Object value = getPropertyValue(descriptor);
		// The raw value is kept as the row's data for the equality check in applyEditorValue, and
		// its string form goes to column 1, with null shown as empty.
		item.setData(value);

		String text = "";
		if (value != null) {
			text = value.toString();
		}
		item.setText(1, text);

		// A row is only ever marked read-only here, never made writable again.
		if (!isEditable(descriptor)) {
			item.setReadOnly(true);
		}
	}

	/**
	 * Hook for subclasses to fill fToolBarManager; createControl calls it before the toolbar
	 * control exists.
	 */
	protected void initActions() {
	}

	/**
	 * One listener dispatches by event type and source widget. A selection from the button opens
	 * its editor, one from the list updates the description, and one from the vertical scroll bar
	 * repositions the editor; key presses are split between text and list in the same way.
	 */
	protected void installListeners() {
		Listener noFocusListener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
					case SWT.MouseDown :
						onListMouseDown(event);
						break;
					case SWT.MouseUp :
						onListMouseUp(event);
						break;
					case SWT.Selection :
						if (event.widget == fButton) {
							onButtonSelection(event);
						} else if (event.widget == fList) {
							onListSelectionChanged(event);
						} else {
							onScroll(event);
						}
						break;
					case SWT.KeyDown :
						if (event.widget == fText) {
							onTextKeyDown(event);
						} else {
							onListKeyDown(event);
						}
						break;
					case SWT.MouseDoubleClick :
						onMouseDoubleClick(event);
						break;
					case SWT.Modify :
						onTextModify(event);
						break;
					case SWT.Resize :
						onListResize(event);
						break;
					case SWT.Activate :
					case SWT.Deactivate :
						onActivationChanged(event);
						break;
					case PropertyList.OFFSET_CHANGED :
						onOffsetChanged(event);
						break;
					case SWT.FocusOut :
						// The check is posted to run later, so it sees where focus went rather
						// than the state partway through the transfer.
						event.display.asyncExec(new FocusChecker());
						break;
				}
			}
		};

		fList.addListener(SWT.MouseDown, noFocusListener);
		fList.addListener(SWT.MouseUp, noFocusListener);
		fList.addListener(SWT.Selection, noFocusListener);
		fList.addListener(SWT.KeyDown, noFocusListener);
		fList.addListener(SWT.MouseDoubleClick, noFocusListener);
		fList.addListener(SWT.Resize, noFocusListener);
		fList.addListener(PropertyList.OFFSET_CHANGED, noFocusListener);

		fText.addListener(SWT.KeyDown, noFocusListener);
		fText.addListener(SWT.Modify, noFocusListener);
		fText.addListener(SWT.MouseDoubleClick, noFocusListener);

		fButton.addListener(SWT.Selection, noFocusListener);

		fList.addListener(SWT.Activate, noFocusListener);
		fList.addListener(SWT.Deactivate, noFocusListener);

		// check focus when any part loses it
		fList.addListener(SWT.FocusOut, noFocusListener);
		fText.addListener(SWT.FocusOut, noFocusListener);
		fButton.addListener(SWT.FocusOut, noFocusListener);

		fList.getVerticalBar().addListener(SWT.Selection, noFocusListener);
	}

	/**
	 * Paints border for list.
	 */
	protected void onPaintBorder(Event event) {
		// The list gets a line at its bounds' bottom edge, and only while the description is
		// showing; the description gets a line at y 0.
		GC g = event.gc;
		Control c = (Control) event.widget;
		Rectangle r = c.getBounds();

		if (c == fList) {
			Control descControl = fPropertyDesc.getControl();
			if (UIUtils.okToUse(descControl) && descControl.isVisible()) {
				int y = r.y + r.height - 1;
				g.setForeground(UIUtils.getColor("color.border"));
				g.drawLine(r.x, y, r.x + r.width, y);
			}
		} else {
			g.setForeground(UIUtils.getColor("color.border"));
			g.drawLine(r.x, 0, r.x + r.width, 0);
		}
	}

	/**
	 * Draws two 9 by 6 glyphs on a three-color palette made of the button's foreground, the
	 * button's background and black. Palette index 1, the background, is transparent. The arrow is
	 * a filled triangle through (1,1), (4,5) and (8,1); the ellipsis is dashes on rows 4 and 5.
	 */
	protected void initImages(Display display) {
		Color black = display.getSystemColor(SWT.COLOR_BLACK);
		int width = 9, height = 6;

		PaletteData data = new PaletteData(//
				new RGB[]{fButton.getForeground().getRGB(), fButton.getBackground().getRGB(), black.getRGB()});

		int polygon[] = {1, 1, 4, 5, 8, 1};

		ImageData id = new ImageData(width, height, 4, data);
		id.transparentPixel = 1;

		fArrowImage = new Image(display, id);
		GC g = new GC(fArrowImage);
		g.setBackground(fButton.getBackground());
		g.fillRectangle(0, 0, width, height);
		g.setBackground(black);
		g.fillPolygon(polygon);
		g.dispose();

		data = new PaletteData(//
				new RGB[]{fButton.getForeground().getRGB(), fButton.getBackground().getRGB(), black.getRGB()});
		id = new ImageData(width, height, 4, data);
		id.transparentPixel = 1;

		fEllipsisImage = new Image(display, id);
		g = new GC(fEllipsisImage);
		g.setBackground(fButton.getBackground());
		g.fillRectangle(0, 0, width, height);
		g.setForeground(black);
		// The loop draws dashes over x 1–2, 4–5 and 7–8, then stops when i reaches 4.
		for (int i = 1, x = i; i < 4; i++) {
			g.drawLine(x, 4, x + 1, 4);
			g.drawLine(x, 5, x + 1, 5);
			x += 3;
		}
		g.dispose();
	}

	/**
	 * Runs after any part loses focus. The editor closes if focus left the list, text and button,
	 * or stayed in them while another shell is active. If focus is back on the list, pending
	 * typing is applied. Nothing happens while a drop-down is open.
	 */
	protected void onFocusLost() {
		if (fPreventInvisible) {
			return;
		}

		if (UIUtils.okToUse(fList)) {
			boolean outOfControl = true;

			if (fList.isFocusControl() || fText.isFocusControl() || fButton.isFocusControl()) {
				outOfControl = fList.getDisplay().getActiveShell() != fList.getShell();
			}

			if (outOfControl) {
				deactivateCellEditor();
				fList.setHighLighting(false);
			} else if (fList.isFocusControl()) {
				applyEditorValue();
			}
		}
	}

	/**
	 * Only Activate acts: the editor is rebound to the selected row without taking focus and
	 * highlighting is turned on; Deactivate is left to the focus check.
	 */
	protected void onActivationChanged(Event event) {
		if (fPreventInvisible) {
			return;
		}

		if (event.type == SWT.Activate) {
			if (fIsActived) {
				return;
			}

			if (fList.isFocusControl()) {
				deactivateCellEditor();
			}

			activateCellEditor(false);
			fList.setHighLighting(true);
		}
	}

	protected void onTextKeyDown(Event event) {
		// Enter commits and returns focus to the list; Escape puts back the row's value text
		// without writing anything.
		switch (event.character) {
			case SWT.CR :
				applyEditorValue();
				fList.forceFocus();
				break;
			case SWT.ESC :
				cancelCellEditor();
				break;
		}
	}

	protected void onTextModify(Event event) {
		if (fHandleModifyEvent) {
			fModified = true;
		}
	}

	/**
	 * A nonzero detail only repositions the editor. Otherwise, on an editable property row, the
	 * descriptor's cell editor computes a next value from the current text, which is applied at
	 * once; a null next value changes nothing.
	 */
	protected void onMouseDoubleClick(Event event) {
		if (event.detail != 0) {
			resetBounds();
			return;
		}
		int index = fList.getSelectionIndex();

		ListItem item = fList.getItem(index);

		if (item == null || item.isReadOnly() || item.isCategory()) {
			return;
		}

		IPropertyDescriptor descriptor = (IPropertyDescriptor) item.getData(D_DESC);

		ICellEditor ce = (ICellEditor) descriptor.getAdapter(ICellEditor.class);

		if (ce != null) {
			Object next = ce.getNextValue(fProviders, descriptor, fText.getText());
			if (next != null) {
				applyEditorValue(next);
			}
		}
	}

	protected void onListKeyDown(Event event) {
		switch (event.keyCode) {
			default :
				// other keys reactivate the editor only when detail is 1
				if (event.detail != 1) {
					break;
				}
				// fall through
			case SWT.ARROW_UP :
			case SWT.ARROW_DOWN :
			case SWT.ARROW_LEFT :
			case SWT.ARROW_RIGHT :
			case SWT.HOME :
			case SWT.END :
			case SWT.PAGE_DOWN :
			case SWT.PAGE_UP :
				// a pending edit goes to the row it was made on; later edits go to the new row
				applyEditorValue();
				// fIsActived is cleared so activateCellEditor rebinds the text to the newly
				// selected row instead of only repositioning it.
				fIndex = fList.getSelectionIndex();
				fIsActived = false;
				activateCellEditor(false);
				break;
		}
	}

	/**
	 * The list always takes focus first, and detail 1 only hides the text. A press on another row
	 * closes the old editor, writing pending typing, then reopens it with focus only if the press
	 * fell inside the active cell. In filter mode, a press on another column of the same row moves
	 * the editor to that column.
	 */
	protected void onListMouseDown(Event event) {
		fList.forceFocus();

		if (event.detail == 1) {
			if (fText.isVisible()) {
				fText.setVisible(false);
			}
			return;
		}

		int index = fList.getSelectionIndex();

		if (index != fIndex) {
			deactivateCellEditor();

			// fColumn is recorded before getActiveColumn runs, so in filter mode the clicked
			// column becomes the active one.
			fColumn = fList.getColumnIndex(event.x);

			int column = getActiveColumn();
			boolean cellEditable = false;

			if (index != -1) {
				Rectangle bounds = fList.getBounds(index, column);

				cellEditable = bounds != null && bounds.contains(event.x, event.y);
			}

			activateCellEditor(cellEditable);
			fIndex = index;
		} else if (isFilterMode()) {

			int column = fList.getColumnIndex(event.x);
			if (fColumn != column) {
				deactivateCellEditor();
				fColumn = column;

				activateCellEditor(true);
			}
		}
	}

	protected void onListMouseUp(Event event) {
		if (event.detail == 1) {
			resetBounds();
		}
	}

	protected void onListResize(Event event) {
		resetBounds();
	}

	protected void onOffsetChanged(Event event) {
		resetBounds();
	}

	/**
	 * Shows the selected property's description; a category row, a row without a descriptor or no
	 * selection leaves the pane unchanged.
	 */
	protected void onListSelectionChanged(Event event) {
		int index = fList.getSelectionIndex();

		if (index != -1) {
			ListItem listItem = fList.getItem(index);
			if (listItem.isCategory()) {
				return;
			}

			IPropertyDescriptor descriptor = (IPropertyDescriptor) listItem.getData(D_DESC);
			if (descriptor == null) {
				return;
			}

			fPropertyDesc.setDescription(descriptor.getDescription());
		}
	}

	protected void onScroll(Event event) {
		// Focus is taken back from the floating text or button before they are moved for the new
		// scroll offset.
		if (fText.isFocusControl() || fButton.isFocusControl()) {
			fList.forceFocus();
		}

		resetBounds();
	}

	/**
	 * Any previous editor is detached first; in column 0 no editor is looked up and nothing opens.
	 * Otherwise a drop-down editor is filled into the reused popup shell with the enum choices
	 * (null for other types) and the current text, then shown at the button; any other editor gets
	 * the first provider and the text and opens its own popup on the list's shell.
	 */
	protected void onButtonSelection(Event event) {
		if (this.fCellEditor != null) {
			this.fCellEditor.removeListener(fCellListener);
			this.fCellEditor = null;
		}

		int column = getActiveColumn();
		int index = fList.getSelectionIndex();

		Object[] value = null;
		String text = null;
		ListItem listItem;

		if (column != 0) {
			listItem = fList.getItem(index);
			if (listItem == null) {
				return;
			}

			IPropertyDescriptor descriptor = (IPropertyDescriptor) listItem.getData(D_DESC);

			text = fText.getText();

			// property with a list of choices
			if (descriptor.getType() == IPropertyDescriptor.T_ENUM) {
				value = CellEditor.getChoiceOfValues(fProviders, descriptor);
			}

			this.fCellEditor = (ICellEditor) descriptor.getAdapter(//
					ICellEditor.class);
		}

		if (this.fCellEditor == null) {
			return;
		}

		this.fCellEditor.addListener(fCellListener);

		if (this.fCellEditor instanceof IDropDownEditor) {
			fPopupSite = createPopupSite();

			IDropDownEditor dropDown = (IDropDownEditor) this.fCellEditor;

			dropDown.setInput(value);
			dropDown.setValue(text);
			dropDown.fill(fPopupSite);

			// The button's bounds are relative to the list, so they are converted to display
			// coordinates for the popup shell.
			Rectangle loc = fButton.getBounds();
			Point pt = fList.toDisplay(loc.x, loc.y);
			loc.x = pt.x;
			loc.y = pt.y;

			if (dropDown.isFixedSize()) {
				fPopupSite.pack();
			} else {
				// The width hint is the cell width plus 2, one for each side of the fill layout's
				// 1-pixel margin, and it grows to the content's preferred width when that is
				// larger: a 120 cell with 90-wide content gives a hint of 122, while 200-wide
				// content gives 200.
				Rectangle bounds = fList.getBounds(index, column);
				int cellWidth = bounds != null ? bounds.width : fList.getBounds(index, column).width;

				Point size = fPopupSite.computeSize(cellWidth + 2, SWT.DEFAULT, true);

				int w = fPopupSite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
				if (w > size.x) {
					size.x = w;
				}

				fPopupSite.setSize(size);
			}
			fPopupSite.layout();

			// Set before focus moves so the coming focus and activation events leave the editor
			// open; onPopupSiteDown clears it.
			fPreventInvisible = true;
			fList.forceFocus();
			UIUtils.show(fPopupSite, loc, SWT.RIGHT);
			dropDown.setFocus();
		} else {
			this.fCellEditor.setInput(fProviders[0]);
			this.fCellEditor.setValue(fText.getText());
			this.fCellEditor.popup(fList.getShell());
		}
	}

	/**
	 * Outside filter mode editing always targets column 1, the value column.
	 */
	protected int getActiveColumn() {
		return isFilterMode() ? fColumn : 1;
	}

	/**
	 * Places the floating text over the active cell of the selected row and returns true when it
	 * did. Editable value cells whose type has a drop-down or popup bit share their width with the
	 * button at the right end. Category rows, no selection or a cell without bounds hide both
	 * widgets.
	 */
	protected boolean resetBounds() {
		if (!fIsActived) {
			return false;
		}

		boolean reset = false;
		int index = fList.getSelectionIndex();
		ListItem listItem = fList.getItem(index);

		if (listItem != null && !listItem.isCategory()) {
			IPropertyDescriptor descriptor = null;

			int column = getActiveColumn();
			Rectangle loc = fList.getCellBounds(index, column);

			if (loc == null) {
				fText.setVisible(false);
				fButton.setVisible(false);
			} else {
				int type = 0;
				boolean show = false;
				boolean editable = true;
				if (column == 0) {// key
					editable = true;
					show = true;

				} else {// value
					descriptor = (IPropertyDescriptor) listItem.getData(D_DESC);
					type = descriptor.getType();

					editable = !listItem.isReadOnly();
					// choice (0x400) and dialog (0x800) types get a button
					show = (type & (IPropertyDescriptor.T_DROPDOWN | IPropertyDescriptor.T_POPUP)) != 0 && editable;
				}

				if (show) {
					Rectangle bounds = fButton.getBounds();
					// Example: a cell at x 10 and 200 wide with the 16-wide button gives text
					// width 184 and the button at x 194; the button keeps the width set in
					// createControl.
					int width = loc.width - bounds.width;
					fText.setBounds(loc.x, loc.y, width, loc.height);
					fButton.setBounds(loc.x + loc.width - bounds.width, loc.y - 1, bounds.width, loc.height + 1);

					Image image = fArrowImage;
					if ((type & IPropertyDescriptor.T_POPUP) != 0) {
						image = fEllipsisImage;
					}
					if (fButton.getImage() != image) {
						fButton.setImage(image);
					}
				} else {
					fText.setBounds(loc.x, loc.y, loc.width, loc.height);
				}

				if (fButton.isVisible() != show) {
					fButton.setVisible(show);
				}
				if (!fText.isVisible()) {
					fText.setVisible(true);
				}
				// Editability changes only when it differs from the text's READ_ONLY style bit,
				// and the foreground follows it, turning dark gray when not editable.
				if (((fText.getStyle() & SWT.READ_ONLY) == 0) != editable) {
					fText.setEditable(editable);

					if (editable) {
						fText.setForeground(fList.getForeground());
					} else {
						fText.setForeground(fText.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
					}
				}
				reset = true;
			}
		} else {
			fText.setVisible(false);
			fButton.setVisible(false);
		}

		return reset;
	}

	/**
	 * When already active this only repositions. Otherwise it binds the text to the selected row,
	 * showing the row name for column 0 and the value text otherwise, set with modify handling off
	 * so it isn't counted as an edit. With no selection it stays inactive. forceFocus puts focus
	 * in the text if it ended up visible, else on the list.
	 */
	protected void activateCellEditor(boolean forceFocus) {
		if (fIsActived) {
			resetBounds();
			return;
		}
		// The argument is 1 minus the active column: 0 when editing column 1, 1 when editing
		// column 0.
		fList.setHighLighting(1 - getActiveColumn());

		int index = fList.getSelectionIndex();
		if (index != -1) {
			fIsActived = true;
			int column = getActiveColumn();
			ListItem item = fList.getItem(index);
			String text;
			if (column == 0) {
				text = item.getText();
			} else {
				text = item.getText(1);
			}

			fHandleModifyEvent = false;
			fText.setText(text != null ? text : StringUtils.EMPTY_STRING);
			fHandleModifyEvent = true;

			resetBounds();
			if (forceFocus) {
				if (fText.isVisible()) {
					fText.setFocus();
				} else if (!fList.isFocusControl()) {
					fList.forceFocus();
				}
			}
		}
	}

	/**
	 * Discards typing by restoring the selected row's column 1 text; the editor stays bound and
	 * focus returns to the list.
	 */
	protected void cancelCellEditor() {
		fModified = false;

		int index = fList.getSelectionIndex();
		if (index != -1) {
			ListItem item = fList.getItem(index);
			fHandleModifyEvent = false;
			String text = item.getText(1);
			fText.setText(text != null ? text : StringUtils.EMPTY_STRING);
			fHandleModifyEvent = true;
		}
		fList.forceFocus();
	}

	protected void deactivateCellEditor() {
		// fIsActived is cleared before applying, so an update triggered by the write does not
		// rebind the editor.
		if (fIsActived) {
			fIsActived = false;
			fText.setVisible(false);
			fButton.setVisible(false);

			applyEditorValue();
			fList.setHighLighting(0);
		}
	}

	/**
	 * Applies the given value to the edited property of all providers.
	 */
	protected void applyEditorValue(Object value) {
		// Writes go to row fIndex, and column 0 writes nothing. With one provider the write
		// happens only if the value differs from the row's stored value, with null and empty
		// string counted equal; with several providers it always writes. Listeners hear
		// propertyAboutToBeChanged before and propertyChanged after all providers are set.
		fModified = false;

		if (this.fProviders == null) {
			return;
		}

		IPropertyProvider[] providers = this.fProviders;
		int index = fIndex;
		int column = getActiveColumn();

		ListItem item = fList.getItem(index);
		if (item == null) {
			return;
		}
		IPropertyDescriptor descriptor = (IPropertyDescriptor) item.getData(D_DESC);

		Object[] listeners;
		Object oldValue;

		if (column == 0) {// key
			// do nothing
		} else {
			boolean apply = false;
			if (providers.length > 1) {
				apply = true;
			} else if (providers.length == 1) {
				oldValue = item.getData();
				apply = !equals(oldValue, value);
			}

			if (apply) {
				// S_IN_UPDATE defers any update() the provider writes cause; clearing it in
				// finally keeps a throwing provider from leaving updates blocked.
				synchronized (this) {
					setState(S_IN_UPDATE, true);
				}

				listeners = getListeners();

				for (int i = 0; i < listeners.length; i++) {
					((IPropertyListener) listeners[i]).propertyAboutToBeChanged(providers, descriptor);
				}

				try {
					for (int i = 0; i < providers.length; i++) {
						providers[i].setPropertyValue(descriptor, value);
					}
				} finally {
					synchronized (this) {
						setState(S_IN_UPDATE, false);
					}
				}

				for (int i = 0; i < listeners.length; i++) {
					((IPropertyListener) listeners[i]).propertyChanged(providers, descriptor);
				}

				// Any update deferred during the writes runs once, after listeners are notified.
				if ((fState & S_NEED_UPDATE) != 0) {
					update();
				}
			}
		}
	}

	protected void applyEditorValue() {
		// Writes only if the user typed since the last bind or apply; the text goes in as a String
		// and is compared to the row's stored value.
		if (fModified) {
			applyEditorValue(fText.getText());
		}
	}

	/**
	 * Runs when the popup shell hides: it turns focus handling back on and closes the editor
	 * unless focus is on the list, text or button.
	 */
	protected void onPopupSiteDown() {
		fPreventInvisible = false;

		Control focusControl = fList.getDisplay().getFocusControl();
		if (focusControl != fList && focusControl != fText && focusControl != fButton) {
			deactivateCellEditor();
			fList.setHighLighting(false);
		}
	}

	protected Shell createPopupSite() {
		if (!UIUtils.okToUse(fPopupSite)) {
			fPopupSite = new CPopupShell(fList.getShell(), SWT.NO_TRIM | SWT.ON_TOP, true);
			fPopupSite.setVisible(false);

			// The black background showing through the 1-pixel fill layout margins gives the popup
			// a border.
			fPopupSite.setBackground(fList.getDisplay().getSystemColor(SWT.COLOR_BLACK));

			FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
			fillLayout.marginHeight = 1;
			fillLayout.marginWidth = 1;
			fPopupSite.setLayout(fillLayout);

			Listener popupListener = new Listener() {
				public void handleEvent(Event event) {
					switch (event.type) {
						case SWT.Hide :
							onPopupSiteDown();
							break;
					}
				}
			};

			fPopupSite.addListener(SWT.Hide, popupListener);
		}

		return fPopupSite;
	}

	/**
	 * fCellEditor is cleared first so a repeated callback from the same editor finds nothing to
	 * apply; the value is written to row fIndex like typed text, without checking fModified.
	 */
	protected void onApplyEditorValue() {
		if (this.fCellEditor != null) {
			ICellEditor ce = this.fCellEditor;
			this.fCellEditor = null;

			ce.removeListener(fCellListener);

			Object value = ce.getValue();

			if (UIUtils.okToUse(fPopupSite) && fPopupSite.isVisible()) {
				fPopupSite.setVisible(false);
			}

			applyEditorValue(value);
		}
	}

	/**
	 * Drops the editor and hides the popup; nothing is written and the floating text keeps its
	 * content.
	 */
	protected void onCancelEditor() {
		if (this.fCellEditor != null) {
			this.fCellEditor.removeListener(fCellListener);
			this.fCellEditor = null;

			if (UIUtils.okToUse(fPopupSite) && fPopupSite.isVisible()) {
				fPopupSite.setVisible(false);
			}
		}
	}

	/**
	 * Hides the drop-down shell and lets the editor open its own popup on the list's shell; the
	 * editor stays attached so its later apply or cancel still arrives.
	 */
	protected void onPopup() {
		if (this.fCellEditor != null) {
			if(fPopupSite.isVisible()){
				fPopupSite.setVisible(false);
			}
			
			fPreventInvisible = false;
			this.fCellEditor.popup(fList.getShell());

		}
	}

	/**
	 * Equality that tolerates null, with null equal to the empty string: (null, "") and ("", null)
	 * are true, (null, "a") is false, and ("1", Integer 1) is false through String.equals.
	 */
	protected boolean equals(Object v1, Object v2) {
		if (v1 == v2) {
			return true;
		} else if (v1 == null) {
			if (v2 instanceof String) {
				return ((String) v2).length() == 0;
			}
		} else if (v2 == null) {
			if (v1 instanceof String) {
				return ((String) v1).length() == 0;
			}
		} else {
			return v1.equals(v2);
		}
		return false;
	}

	/**
	 * Overriding checkSubclass lets SWT accept this Button subclass; forceFocus passes focus to
	 * the list when the button is hidden or disabled.
	 */
	private static final class CButton extends Button {
		public CButton(Composite parent, int style) {
			super(parent, style);
		}

		protected void checkSubclass() {
		}

		public boolean forceFocus() {
			if (isEnabled() && isVisible()) {
				return super.forceFocus();
			} else {
				return getParent().forceFocus();
			}
		}
	}

	/**
	 * Same pattern as CButton for the text field: a hidden or disabled text sends forceFocus on to
	 * the list.
	 */
	private static final class CText extends Text {
		public CText(Composite parent, int style) {
			super(parent, style);
		}

		protected void checkSubclass() {
		}

		public boolean forceFocus() {
			if (isEnabled() && isVisible()) {
				return super.forceFocus();
			} else {
				return getParent().forceFocus();
			}
		}
	}

	/**
	 * Orders rows by text with String.compareTo, which is case-sensitive, so "Zoom" sorts before
	 * "alpha"; values that are not rows go to StringUtils.compareTo.
	 */
	private static final class ItemComparator implements Comparator {
		public int compare(Object v1, Object v2) {
			if (v1 == v2) {
				return 0;
			} else if (v1 instanceof ListItem && v2 instanceof ListItem) {
				return ((ListItem) v1).getText().compareTo(((ListItem) v2).getText());
			} else {
				return StringUtils.compareTo(v1, v2);
			}
		}
	}

	/**
	 * Posted with asyncExec on FocusOut so that onFocusLost runs after focus has moved.
	 */
	private final class FocusChecker implements Runnable {
		public void run() {
			onFocusLost();
		}
	}
}
