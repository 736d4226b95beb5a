package com.rallemex.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Manages the common aspects of a drop down menu combined with a toolbar action.
 * 
 */
public abstract class DropDownAction extends RetargetEditorAction implements IDropDownAction {
	
	/**
	 * Default image size in pixels.
	 */
	protected static final int DEFAULT_SIZE = 16;
	
	private Control popup;
	/**
	 * Enabled image.
	 */
	protected OwnerDrawImageDescriptor fImage;
	/**
	 * Disabled image.
	 */
	protected OwnerDrawImageDescriptor fGrayImage;
	
	/**
	 * Any event from the popup closes it. A selection also schedules onSelectionChanged
	 * asynchronously, so it runs after the current event finishes and after the popup is gone.
	 */
	private Listener listener = new Listener() {
		
		public void handleEvent(Event event) {
			if (SWT.Selection == event.type) {
				disposePopup();
				event.display.asyncExec(new Runnable() {
					public void run() {
						onSelectionChanged();
					}
				});
			}
			else {
				disposePopup();
			}
		}
		
	};
	
	public DropDownAction(String id, String text) {
		super(id, text, IAction.AS_UNSPECIFIED);
		
		// Style 0 draws the enabled image and style 1 the disabled one. Both go through
		// getImageData.
		fImage = new OwnerDrawImageDescriptor(this, 0);
		fGrayImage = new OwnerDrawImageDescriptor(this, 1);
	}

	/**
	 * Closes any open popup before the superclass cleans up.
	 */
	public void dispose() {
		disposePopup();
		super.dispose();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// Supplies a blank event so runWithEvent always has one to carry the parameter in
		// event.data.
		runWithEvent(new Event());
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#runWithEvent(org.eclipse.swt.widgets.Event)
	 */
	public void runWithEvent(Event event) {
		IAction action = getAction();
		if (action != null) {
			// The parameter travels to the target action in event.data. Whatever the action leaves
			// there afterwards is applied as the new current parameter.
			event.data = getParameter(event);
			action.runWithEvent(event);
			setParameter(event.data);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.rallemex.ui.actions.IDropDownAction#getImageDescriptor(int)
	 */
	public ImageDescriptor getImageDescriptor(int state) {
		// Any state other than 0 gets the disabled image.
		return 0 == state ? fImage : fGrayImage;
	}
	
	/* (non-Javadoc)
	 * @see com.rallemex.ui.actions.IDropDownAction#createControl(org.eclipse.swt.widgets.Composite, int)
	 */
	public Control createControl(Composite parent, int style) {
		// At most one popup exists at a time. Opening a new one first disposes the previous one.
		disposePopup();
		popup = createPopup(parent, style);
		popup.addListener(SWT.Hide, listener);
		popup.addListener(SWT.Selection, listener);
		return popup;
	}
	
	/**
	 * Tolerates a popup that SWT has already disposed, and always clears the reference.
	 */
	private void disposePopup() {
		if (popup != null) {
			if (!popup.isDisposed()) {
				popup.dispose();
			}
			popup = null;
		}
	}
	
	/**
	 * Create drop down menu here.
	 * 
	 * @param parent
	 * @param style
	 * @return the popup control
	 */
	protected abstract Control createPopup(Composite parent, int style);
	
	/**
	 * Called when selection changed in drop down menu.
	 */
	protected abstract void onSelectionChanged();
	
	/**
	 * Retrieve image data for enabled and disabled state.
	 * 
	 * @param state <code>0</code> for enabled state, <code>1</code> for disabled state
	 * @return the image data
	 */
	protected abstract ImageData getImageData(int state);
	
	/**
	 * Build parameter from drop down menu and set into the action.
	 * 
	 * @param event
	 * @return the parameter
	 */
	protected abstract Object getParameter(Event event);
	
	/**
	 * Apply the parameter used by the last run of the action.
	 * 
	 * @param parameter the parameter to apply
	 */
	protected abstract void setParameter(Object parameter);
	
	/**
	 * Returns the size for image in pixels.
	 * 
	 * @return the size for image
	 */
	protected Point getImageSize() {
		// Default is 16 by 16 pixels. Subclasses may return another size, and the descriptors use
		// it as the composite's size.
		return new Point(DEFAULT_SIZE, DEFAULT_SIZE);
	}
	
	protected static class OwnerDrawImageDescriptor extends CompositeImageDescriptor {
		
		private int style;
		private final DropDownAction owner;
		
		public OwnerDrawImageDescriptor(DropDownAction action, int style) {
			owner = action;
			this.style = style;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.resource.CompositeImageDescriptor#drawCompositeImage(int, int)
		 */
		protected void drawCompositeImage(int width, int height) {
			// The image is fetched from the owner each time an image is created, so it reflects
			// the owner's current state. A null result leaves the image blank.
			ImageData data = owner.getImageData(style);
			if (data != null) {
				drawImage(data, 0, 0);
			}
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
		 */
		protected Point getSize() {
			return owner.getImageSize();
		}
		
	}
	
}
