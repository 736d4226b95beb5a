/*
 * Shows a palette's categories and snippets in a page book view and edits them through a context
 * menu. createControl builds the actions and the menu. Before each menu opens, onMenuAboutToShow
 * stores the entry under the mouse in entry and enables the actions to match. PaletteAction then
 * passes its code to doEdit, doDelete, doImport or doExport, which act on that entry or on the
 * whole palette. Each change sets changed and resets the list input from the palette's categories,
 * and dispose writes the palette through ExtensionReader when changed is set.
 */
package com.rallemex.ui.palette;

import com.rallemex.palette.Palette;
import com.rallemex.palette.PaletteCategory;
import com.rallemex.palette.PaletteEntry;
import com.rallemex.palette.PalettePage;
import com.rallemex.palette.PaletteReader;
import com.rallemex.palette.PaletteSnippet;
import com.rallemex.palette.PaletteState;
import com.rallemex.ui.internal.UIMessages;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.util.ExtensionReader;
import com.rallemex.widget.ListItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.IPageSite;

/**
 * A palette page shown in a page book view.
 */
public class PaletteViewPage extends PalettePage implements IPageBookViewPage {
	// action list
	private static final int EDIT       = 1;
	/**
	 * These codes are passed to PaletteAction, whose switch picks the do method to call.
	 */
	private static final int DELETE     = 2;
	private static final int IMPORT     = 3;
	private static final int EXPORT     = 4;

	private IPageSite site;
	/**
	 * Entry under the mouse when the context menu last opened; null if there was none.
	 */
	private PaletteEntry entry;
	private AddCategoryAction addCatetory;
	private SnippetAction snippetAction;
	private PaletteAction editAction;
	private PaletteAction deleteAction;
	private PaletteAction importAction;
	private PaletteAction exportAction;
	/**
	 * Set by every edit, delete or import that changes the palette; checked in dispose to decide
	 * whether to save.
	 */
	private boolean changed; // need save
	/**
	 * Passed to ExtensionReader.getPalette when a palette is imported from a file.
	 */
	private String id;
	private Palette palette;

	public PaletteViewPage(String id) {
		this.id = id;
	}

	@Override
	public IPageSite getSite() {
		return site;
	}

	@Override
	public void init(IPageSite pageSite) throws PartInitException {
		this.site = pageSite;
	}

	/**
	 * Create the main viewer section
	 */
	@Override
	public void createControl(Composite parent) {
		// The base class builds the control first, so getControl has a widget to attach the menu
		// to.
		super.createControl(parent);
		makeActions();
		Control control = this.getControl();
		// context menu
		MenuManager manager = new MenuManager("#PopupMenu");
		// The listener refreshes entry and the enabled states each time, just before the menu
		// appears.
		manager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				onMenuAboutToShow(manager);
			}
		});
		manager.add(addCatetory);
		manager.add(snippetAction);
		manager.add(new Separator());
		manager.add(editAction);
		manager.add(deleteAction);
		manager.add(new Separator());
		manager.add(importAction);
		manager.add(exportAction);
		control.setMenu(manager.createContextMenu(control));
	}

	/**
	 * Flush the page if changes happen
	 */
	@Override
	public void dispose() {
		// changed is cleared before writing, so a later dispose does not save again. Write
		// failures are only logged, and palette is released only when a save was attempted.
		if (changed) {
			changed = false;
			if (palette != null) {
				// save entry
				try {
					ExtensionReader.writePalette(palette);
				} catch (CoreException e) {
					UIPlugin.log(e.getStatus());
				} catch (IOException e) {
					UIPlugin.log(e);
				}
				palette = null;
			}
		}
		super.dispose();
	}

	public void setPalette(Palette palette, PaletteState state) {
		this.palette = palette;
		// A null palette clears the list. Otherwise the categories are shown together with the
		// supplied state.
		if (palette == null)
			setInput(null);
		else
			setInput(palette.getCategories(), state);
	}

	void setDirty() {
		changed = true;
		// Requires a palette to be set, since its categories are read to refresh the list.
		setInput(palette.getCategories());
	}

	public Palette getPalette() {
		return palette;
	}

	/**
	 * Return PaletteCategory of given item
	 * @param item may be null to get selected item
	 * @return
	 */
	public PaletteCategory getCategory(PaletteSnippet item) {
		Object element = item;
		if (item == null) {
			// With no item given, the list selection is used. A selected list item with no data
			// falls back to its parent's data, which is then checked for a category.
			int index = paletteList.getSelectionIndex();
			ListItem listItem = paletteList.getItem(index);
			if (listItem != null) {
				element = listItem.getData();
				if (element == null) {
					ListItem parent = listItem.getParent();
					if (parent != null)
						element = parent.getData();
				}
			}
		}

		if (element instanceof PaletteCategory) {
			return (PaletteCategory) element;
		} else if (element instanceof PaletteSnippet) {
			// A snippet is mapped to the category that contains it through the palette.
			return palette.getCategory((PaletteSnippet) element);
		}
		return null;
	}

	protected void makeActions() {
		addCatetory = new AddCategoryAction(this);
		snippetAction = new SnippetAction(this);
		editAction = new PaletteAction(this, EDIT);
		editAction.setText(UIMessages.EditItem_text);
		deleteAction = new PaletteAction(this, DELETE);
		deleteAction.setText(UIMessages.RemoveItem_text);
		importAction = new PaletteAction(this, IMPORT);
		importAction.setText(UIMessages.Palette_import);
		exportAction = new PaletteAction(this, EXPORT);
		exportAction.setText(UIMessages.Palette_export);
	}

	/**
	 * Launch the edit dialog for edit entry
	 */
	protected void doEdit() {
		if (entry == null)
			return;

		if (entry instanceof PaletteCategory) {
			// The same add-category action also handles editing. The finally block clears the
			// category even if run throws, so a later plain run still creates a new category.
			addCatetory.setCategory((PaletteCategory) entry);
			try {
				addCatetory.run();
			} finally {
				addCatetory.setCategory(null);
			}
		} else if (entry instanceof PaletteSnippet) {
			snippetAction.setSnippet((PaletteSnippet) entry);
			try {
				snippetAction.run();
			} finally {
				snippetAction.setSnippet(null);
			}
		}
	}

	/**
	 * Delete an entry
	 */
	protected void doDelete() {
		if (entry == null)
			return; // not effect

		// Confirm dialog
		String text = null;
		String title = "Confirm Delete";
		// For any other entry type the confirmation text stays null.
		if (entry instanceof PaletteCategory) {
			text = "Are you sure you want to delete category '" + entry.getLabel() + "'";
		} else if (entry instanceof PaletteSnippet) {
			text = "Are you sure you want to delete snippet '" + entry.getLabel() + "'";
		}

		if (!MessageDialog.openConfirm(getControl().getShell(), title, text))
			return;

		// update palette and ui
		if (palette.removeEntry(entry)) {
			changed = true;
			setInput(palette.getCategories());
		}
	}

	/**
	 * Import entries from external file
	 */
	protected void doImport() {
		int style = SWT.OPEN;
		Shell shell = getControl().getShell();
		FileDialog dialog = new FileDialog(shell, style);
		String fileName = dialog.open();
		if (fileName != null) {
			Palette palette = null;
			InputStream is = null;
			IStatus status = null;
			try {
				// read from file
				is = new FileInputStream(fileName);
				// A read or parse error leaves palette null and sets status; the stream is closed
				// in finally and close errors are ignored.
				palette = ExtensionReader.getPalette(id, is);
			} catch (IOException e) {
				status = new Status(Status.ERROR, "com.rallemex.ui", 0, "Internal", e);
			} catch (CoreException e) {
				status = e.getStatus();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}

			// A successful read that returns no palette changes nothing.
			if (status == null) {
				// update if success
				if (palette != null) {
					changed = true;
					// The loaded data is passed to replace on the current palette instead of
					// swapping objects, so this page keeps the same palette instance.
					this.palette.replace(palette);
					setInput(this.palette.getCategories());
				}
			} else {
				UIPlugin.log(status);
				ErrorDialog.openError(shell, "Import", null, status);
			}
		}
	}

	protected void doExport() {
		int style = SWT.SAVE;
		Shell shell = getControl().getShell();
		FileDialog dialog = new FileDialog(shell, style);
		String fileName = dialog.open();
		if (fileName != null) {
			PaletteReader reader = new PaletteReader();
			OutputStream os = null;
			try {
				os = new FileOutputStream(fileName);
				// Export writes the current palette and does not touch changed. Write errors are
				// logged and shown in a dialog.
				reader.write(os, palette);
			} catch (IOException e) {
				IStatus status = new Status(Status.ERROR, "com.rallemex.ui", 0, "Internal", e);
				UIPlugin.log(status);
				ErrorDialog.openError(shell, "Export", null, status);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	protected void onMenuAboutToShow(IMenuManager manager) {
		// entry is reset every time, so actions never act on an item from an earlier menu.
		entry = null;
		boolean has = false; // whether an entry is under mouse
		ListItem item = getItemUnderMouse();
		if (item != null) {
			Object data = item.getData();
			if (data instanceof PaletteEntry) {
				has = true;
				entry = (PaletteEntry) data;
			}
		}
		editAction.setEnabled(has);
		deleteAction.setEnabled(has);
		// Adding a snippet needs only some item under the mouse, while edit and delete also need
		// PaletteEntry data on that item.
		snippetAction.setEnabled(item != null);
	}

	protected ListItem getItemUnderMouse() {
		// The item comes from the list's mouse-over index, not from its selection.
		return paletteList.getItem(paletteList.getMouseOverIndex());
	}

	@Override
	public void setActionBars(IActionBars actionBars) {
	}

	private static class PaletteAction extends Action {
		private int action;
		private final PaletteViewPage page;

		public PaletteAction(PaletteViewPage page, int action) {
			this.page = page;
			this.action = action;
		}

		@Override
		public void run() {
			// An unknown code does nothing.
			switch (action) {
			case EDIT:
				page.doEdit();
				break;
			case DELETE:
				page.doDelete();
				break;
			case IMPORT:
				page.doImport();
				break;
			case EXPORT:
				page.doExport();
				break;
			}
		}
	}

}
