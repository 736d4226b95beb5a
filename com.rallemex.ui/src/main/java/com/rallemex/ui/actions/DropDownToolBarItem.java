/*
 * Shows an IDropDownAction on a toolbar as a drop-down ToolItem. fill creates the item once and
 * subscribes to the action's property changes. update then copies images, tool tip and enabled
 * state from the action onto the item. Pressing the arrow opens the action's popup control next to
 * the item, while pressing the button itself runs the action. This item owns the images it creates
 * from the action's descriptors, and it frees them when they are replaced, when the ToolItem is
 * disposed, or when dispose is called.
 */
package com.rallemex.ui.actions;

import com.rallemex.widget.IPopup;
import com.rallemex.widget.UIUtils;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * ToolBar drop down button contribution item for drop down action.
 * 
 */
public class DropDownToolBarItem extends ContributionItem {
	
	/**
	 * The wrapped action, set in the constructor and cleared by dispose.
	 */
	private IDropDownAction fAction;
	/**
	 * Created from the action's descriptor for state 0, the enabled state; fDisabledImage uses
	 * state 1. Both are owned here.
	 */
	private Image fImage;
	private Image fDisabledImage;
	/**
	 * The ToolItem created by fill. It is null before fill and after either the ToolItem or this
	 * item is disposed. When it is non-null, the property listener is registered on the action.
	 */
	private Widget fWidget;
	
	private IPropertyChangeListener fPropertyListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			actionPropertyChange(event);
		}
	};
	
	/**
	 * Selection events go to handleWidgetSelection and Dispose events to handleWidgetDispose.
	 * Other events are ignored.
	 */
	private Listener fToolItemListener = new Listener() {
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.Selection:
				Widget widget = event.widget;
				if (widget != null) {
					handleWidgetSelection(event, ((ToolItem) widget).getSelection());
				}
				break;
			case SWT.Dispose:
				handleWidgetDispose(event);
				break;
			default :
			}
		}
	};
	
	public DropDownToolBarItem(IDropDownAction action) {
		super(action.getId());
		fAction = action;
	}
	
	public void fill(ToolBar parent, int index) {
		// Creates the ToolItem only once; later calls while it exists do nothing. A negative index
		// appends the item at the end.
		if (fWidget == null && parent != null) {
			ToolItem item = null;
			if (index >= 0) {
				item = new ToolItem(parent, SWT.DROP_DOWN, index);
			}
			else {
				item = new ToolItem(parent, SWT.DROP_DOWN);
			}
			// Stores this contribution item as the widget's data, so code holding the ToolItem can
			// reach it.
			item.setData(this);
			item.addListener(SWT.Selection, fToolItemListener);
			item.addListener(SWT.Dispose, fToolItemListener);
			fWidget = item;
			update(null);
			fAction.addPropertyChangeListener(fPropertyListener);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.ContributionItem#dispose()
	 */
	public void dispose() {
		// Unhooks from the action while the ToolItem, not disposed here, still has the listener, then
		// releases references and owned images.
		if (fWidget != null)
			fAction.removePropertyChangeListener(fPropertyListener);
		fAction = null;
		// After this, a Dispose event from the ToolItem no longer matches fWidget, so
		// handleWidgetDispose does nothing.
		fWidget = null;
		fPropertyListener = null;
		fToolItemListener = null;
		if (fImage != null) {
			fImage.dispose();
			fImage = null;
		}
		if (fDisabledImage != null) {
			fDisabledImage.dispose();
			fDisabledImage = null;
		}
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return fAction.hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Equality and hashCode follow the wrapped action: two items around equal actions are
		// equal.
		if (!(obj instanceof DropDownToolBarItem)) {
			return false;
		} else {
			return fAction.equals(((DropDownToolBarItem)obj).fAction);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IContributionItem#isEnabled()
	 */
	public boolean isEnabled() {
		// Returns false once dispose has cleared the action.
		return fAction != null && fAction.isEnabled();
	}
	
	public final void update() {
		update(null);
	}
	
	public void update(String propertyName) {
		if (!(fWidget instanceof ToolItem)) {
			return;
		}
		// A null property name refreshes everything. Otherwise, only the named property ("image",
		// "toolTipText" or "enabled") is refreshed.
		boolean checkImages = propertyName == null || propertyName.equals("image");
		// Whenever images are refreshed, a missing enabled image is replaced by the missing-image
		// placeholder.
		boolean forceImage = checkImages;
		boolean updateAll = propertyName == null;
		boolean textChanged = updateAll || propertyName.equals("toolTipText");
		boolean enableStateChanged = updateAll || propertyName.equals("enabled") || propertyName.equals("enabled");
		
		ToolItem item = (ToolItem) fWidget;
		if (checkImages) {
			updateImages(forceImage);
		}
		if (textChanged) {
			item.setToolTipText(fAction.getToolTipText());
		}
		if (enableStateChanged) {
			// The item is enabled only when the action is enabled and no parent override disables
			// it.
			boolean enabled = fAction.isEnabled() && isEnabledAllowed();
			// Touches the widget only when the state actually differs.
			if (item.getEnabled() != enabled) {
				item.setEnabled(enabled);
			}
		}
	}
	
	/**
	 * Returns whether the enabled state of this contribution item is overridden by a parent.
	 * This is used to toggle the action's enable state.
	 * 
	 * @return <code>false</code> if a parent overrides the enabled state. <code>true</code> is returned
	 *         if there is no <code>IContributionManagerOverrides</code> object or if no override value
	 *         for enable is set.
	 */
	protected boolean isEnabledAllowed() {
		// With no parent manager, there is nothing that can override the state.
		if (getParent() == null) {
			return true;
		}
		// A null result means no override is set, which counts as allowed.
		Boolean result = getParent().getOverrides().getEnabled(this);
		return result == null ? true : result.booleanValue();
	}
	
	private void actionPropertyChange(final PropertyChangeEvent event) {
		// Changes arriving while the item is hidden, not yet filled, or already disposed are
		// dropped. They are not replayed later.
		if (!isVisible() || fWidget == null) {
			return;
		}
		Display display = fWidget.getDisplay();
		// Property events may come from any thread, but SWT widgets must be touched only on the
		// display thread. From another thread, the update is queued with asyncExec and runs later.
		if (display.getThread() == Thread.currentThread()) {
			update(event.getProperty());
		} else {
			display.asyncExec(new Runnable() {
				public void run() {
					update(event.getProperty());
				}
			});
		}
	}
	
	private void handleWidgetDispose(Event event) {
		// Reacts only to this item's own ToolItem. It undoes what fill set up and frees the owned
		// images, so a later fill can create a fresh item.
		if (event.widget == fWidget) {
			fAction.removePropertyChangeListener(fPropertyListener);
			if (fImage != null) {
				fImage.dispose();
				fImage = null;
			}
			if (fDisabledImage != null) {
				fDisabledImage.dispose();
				fDisabledImage = null;
			}
			fWidget = null;
		}
	}
	
	private void handleWidgetSelection(Event event, boolean selected) {
		Widget widget = event.widget;
		if (widget != null) {
			// SWT.ARROW means the arrow part was pressed: a ToolBarPopup for this item is passed
			// to UIUtils.popup with SWT.RIGHT. A press on the button part runs the action, if it
			// is enabled.
			if (event.detail == SWT.ARROW) {
				IPopup popup = new ToolBarPopup((ToolItem) widget);
				UIUtils.popup(popup, SWT.RIGHT);
			}
			else {
				if (fAction.isEnabled()) {
					fAction.runWithEvent(event);
				}
			}
		}
	}
	
	/**
	 * Builds the new images before disposing the old ones, so the ToolItem is switched to fresh
	 * images first. Returns whether an enabled image is now set.
	 */
	private boolean updateImages(boolean forceImage) {
		if (!(fWidget instanceof ToolItem)) {
			return false;
		}
		ToolItem toolItem = (ToolItem) fWidget;
		Image oldImage = fImage;
		Image oldDisabledImage = fDisabledImage;
		fImage = getImage(fAction.getImageDescriptor(0));
		fDisabledImage = getImage(fAction.getImageDescriptor(1));
		if (fImage == null && forceImage) {
			fImage = getImage(ImageDescriptor.getMissingImageDescriptor());
		}
		if (fDisabledImage != null) {
			toolItem.setDisabledImage(fDisabledImage);
		}
		toolItem.setImage(fImage);
		Rectangle r = toolItem.getBounds();
		ToolBar parent = toolItem.getParent();
		// Redraws only the item's area so the new image shows. The final false leaves child
		// controls out of the redraw.
		parent.redraw(r.x, r.y, r.width, r.height, false);
		if (oldImage != null) {
			oldImage.dispose();
		}
		if (oldDisabledImage != null) {
			oldDisabledImage.dispose();
		}
		return fImage != null;
	}
	
	private Image getImage(ImageDescriptor descriptor) {
		// Each call creates a new Image, which the caller must dispose.
		return descriptor == null ? null : descriptor.createImage();
	}
		
	/**
	 * Adapts the ToolItem to IPopup: the control comes from the action, and the bounds and shell
	 * come from the item.
	 */
	private class ToolBarPopup implements IPopup {
		
		private ToolItem host;
		
		public ToolBarPopup(ToolItem item) {
			host = item;
		}
		
		/* (non-Javadoc)
		 * @see com.rallemex.widget.IPopup#createControl(org.eclipse.swt.widgets.Composite, int)
		 */
		public Control createControl(Composite parent, int style) {
			if (parent == null) {
				// Without a parent, the popup is created under the toolbar's shell.
				parent = getShell();
			}
			return fAction.createControl(parent, style);
		}

		/* (non-Javadoc)
		 * @see com.rallemex.widget.IPopup#getBounds(boolean)
		 */
		public Rectangle getBounds(boolean absolute) {
			Rectangle bounds = host.getBounds();
			// ToolItem bounds are relative to the toolbar. For absolute bounds, only the top-left
			// corner is mapped to display coordinates: an item at (20, 0) on a toolbar at display
			// (100, 50) gives (120, 50), with width and height unchanged.
			if (absolute) {
				Composite parent = host.getParent();
				if (parent != null) {
					Point point = parent.toDisplay(bounds.x, bounds.y);
					bounds.x = point.x;
					bounds.y = point.y;
				}
			}
			return bounds;
		}

		/* (non-Javadoc)
		 * @see com.rallemex.widget.IPopup#getShell()
		 */
		public Shell getShell() {
			return host.getParent().getShell();
		}
		
	}
	
}
