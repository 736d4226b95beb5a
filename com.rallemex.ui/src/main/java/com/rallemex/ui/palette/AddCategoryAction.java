/*
 * Creates a new palette category or renames an existing one through a one-line input dialog. The
 * page's edit path calls setCategory before run, and run clears it at the end, so a plain run adds
 * a category while a prepared run edits that category's label. The validator rejects empty names
 * and labels already used by a category in the page's palette. The page is marked dirty only when
 * a category is added or its label really changes.
 */
package com.rallemex.ui.palette;

import com.rallemex.palette.Palette;
import com.rallemex.palette.PaletteCategory;
import com.rallemex.ui.internal.UIMessages;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.util.StringUtils;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * An action to manipulate palette category
 */
public class AddCategoryAction extends Action {
	private PaletteViewPage fPage;
	/**
	 * Category being edited; null means run creates a new one. Reset to null at the end of every
	 * run.
	 */
	private PaletteCategory fCategory;

	public AddCategoryAction(PaletteViewPage page) {
		super(UIMessages.AddCategory_text);
		fPage = page;
	}

	@Override
	public void run() {
		String title = null;
		String default_label = null;
		// The title and the starting text depend on the mode: editing starts from the current
		// label, creating starts with no label.
		if (fCategory == null) {
			title = "New Category";
		} else {
			title = "Edit Category";
			default_label = fCategory.getLabel();
		}
		String message = null;
		CategoryDialog dialog = new CategoryDialog(getShell(), title, message, default_label,
				new CategoryValidator());
		if (dialog.open() == Window.OK) {
			boolean dirty = false;
			String value = dialog.getValue();
			// The new category gets its label before it is added to the palette, so the palette
			// never holds an unlabelled category.
			if (fCategory == null) {
				dirty = true;
				fCategory = new PaletteCategory();
				fCategory.setLabel(value);
				fPage.getPalette().addCategory(fCategory);
			} else if (!value.equals(fCategory.getLabel())) {
				dirty = true;
				fCategory.setLabel(value);
			}

			if (dirty) {
				fPage.setDirty();
			}
		}
		// Cleared even after Cancel, so the next run from the menu creates a category unless
		// setCategory is called again.
		fCategory = null;
	}

	public void setCategory(PaletteCategory category) {
		fCategory = category;
	}

	protected Shell getShell() {
		return fPage.getControl().getShell();
	}

	private static class CategoryDialog extends InputDialog {

		public CategoryDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
				IInputValidator validator) {
			super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Control control = super.createDialogArea(parent);
			// Moves focus into the text field so the user can type at once.
			getText().setFocus();
			return control;
		}

		@Override
		protected IDialogSettings getDialogBoundsSettings() {
			// The section is keyed by the dialog class name, so every instance shares one saved
			// placement. It is created the first time it is needed.
			String sectionName = getClass().getName() + "_dialogBounds"; //$NON-NLS-1$
			IDialogSettings settings = UIPlugin.getDefault().getDialogSettings();
			IDialogSettings section = settings.getSection(sectionName);
			if (section == null) {
				section = settings.addNewSection(sectionName);
			}
			return section;
		}

		@Override
		protected int getDialogBoundsStrategy() {
			// Only the dialog's location is restored, not its size.
			return DIALOG_PERSISTLOCATION;
		}
	}

	private class CategoryValidator implements IInputValidator {
		@Override
		public String isValid(String newText) {
			if (StringUtils.isEmpty(newText))
				return UIMessages.Name_empty;

			// edit needs to match current: no changes.
			if (fCategory != null) {
				// Keeping the edited category's own label must be accepted here, because the
				// duplicate loop below would otherwise find that category and reject it.
				if (newText.equals(fCategory.getLabel()))
					return null;
			}

			// check if duplicates
			Palette palette = fPage.getPalette();
			if (palette != null) {
				List categories = palette.getCategories();
				if (categories != null && categories.size() > 0) {
					for (int i = 0; i < categories.size(); ++i) {
						PaletteCategory category = (PaletteCategory) categories.get(i);
						// The comparison is exact and case-sensitive, so labels that differ only
						// in case are allowed.
						if (newText.equals(category.getLabel()))
							return UIMessages.Name_exists;
					}
				}
			}

			// A null result tells InputDialog the text is valid and enables OK.
			return null; // ok
		}
	}

}
