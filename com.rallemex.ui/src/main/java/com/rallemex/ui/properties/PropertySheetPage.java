package com.rallemex.ui.properties;

import com.rallemex.ui.internal.UIImages;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.internal.views.properties.PropertiesMessages;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * A PropertySheetPage is the client area of a property sheet. This page displays
 * the properties for the objects provided from the selection in the active part 
 * of the workbench.
 * <p>
 * The default implementation of this <code>IPropertySheetPage</code> 
 * will display the categories action in the page's toolbar and menu.
 * To add actions for this page, override the
 * <code>makeActions</code> method. Note, <code>makeActions</code> is invoked
 * directly from the <code>createControl</code> method.
 * </p>
 *
 */
public class PropertySheetPage extends Page implements IPropertySheetPage {

	private Control fControl;
	private CategoriesAction categoriesAction;
	protected PropertySheetViewer fViewer;

	/**
	 * Creates a PropertySheetPage.
	 */
	public PropertySheetPage() {
		// The viewer exists from construction, so property listeners can be added before
		// createControl.
		fViewer= new PropertySheetViewer(SWT.NONE);
	}

	/**
	 * Adds a property listener to the viewer of this page.
	 */
	public void addPropertyListener(IPropertyListener listener) {
		// After dispose fViewer is null, and these calls do nothing.
		if (fViewer != null) {
			fViewer.addPropertyListener(listener);
		}
	}
    
	/**
	 * Removes a property listener from the viewer of this page.
	 */
	public void removePropertyListener(IPropertyListener listener) {
		if (fViewer != null) { 
			fViewer.removePropertyListener(listener);
		}
	}

	/* (non-Javadoc)
	* @see org.eclipse.ui.views.properties.IPropertySheetPage
	*/
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (fViewer == null){
			return;
		}		
		// Non-structured selections are ignored, and the viewer keeps its previous inputs.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection)selection;
			fViewer.setInputs(ssel.toArray());
		}
	}
    
	/* (non-Javadoc)
	* @see org.eclipse.ui.views.properties.IPropertySheetPage
	*/
	public void createControl(Composite parent) {
		fViewer.setSort(PropertySheetViewer.S_CATEGORIZED_ALPHABETICAL);
		fControl = fViewer.createControl(parent);		
		// categoriesAction is null until this runs, so createControl must come before
		// makeContributions.
		makeActions();
	}
    
	/* (non-Javadoc)
	* @see org.eclipse.ui.views.properties.IPropertySheetPage
	*/
	public void dispose() {
		super.dispose();
		if (fViewer != null) {
			fViewer.dispose();
			// Nulling the viewer turns the other page methods into no-ops after disposal.
			fViewer= null;
		}
		fControl = null;
	}

	/* (non-Javadoc)
	* @see org.eclipse.ui.views.properties.IPropertySheetPage
	*/
	public Control getControl() {
		return fControl;
	}
    
	/* (non-Javadoc)
	* @see org.eclipse.ui.views.properties.IPropertySheetPage
	*/
	public void setFocus() {
		if (fViewer != null) {
			fViewer.setFocus();
		}
	}
    
	/* (non-Javadoc)
	* @see org.eclipse.ui.views.properties.IPropertySheetPage
	*/
	public void makeContributions(IMenuManager menuManager,
		IToolBarManager toolBarManager, 
		IStatusLineManager statusLineManager) {
		toolBarManager.add(categoriesAction);
		menuManager.add(categoriesAction);
	}

	/**
	 * Allows setup for actions defined in this category. Override
	 * this method to add actions to the toolbar of this property sheet page.
	 * <p>
	 * Note: <code>makeActions</code> is invoked by the <code>createControl</code> method.
	 * </p>
	 */
	protected void makeActions() {
		categoriesAction = new CategoriesAction(fViewer, "categories"); //$NON-NLS-1$
		categoriesAction.setText(PropertiesMessages.Categories_text);
		categoriesAction.setToolTipText(PropertiesMessages.Categories_toolTip);
		categoriesAction.setImageDescriptor(UIImages.getImageDescriptor("com.rallemex.ui", UIImages.ELOCALTOOL, "tree_mode.gif"));
		// The initial checked state mirrors the viewer's current category mode.
		categoriesAction.setChecked(fViewer.isShowCategories());
	}
}
