/*
 * Opens a SnippetDialog to add a snippet to, or edit one in, the palette page's category, then
 * applies the result to the page. The snippet to edit must be set with setSnippet right before
 * run. Run clears it, so a run without that call creates a new snippet.
 */
package com.rallemex.ui.palette;

import com.rallemex.palette.Palette;
import com.rallemex.palette.PaletteCategory;
import com.rallemex.palette.PaletteSnippet;
import com.rallemex.ui.internal.UIMessages;
import com.rallemex.util.StringUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SnippetAction extends Action {
	private PaletteViewPage fPage;
	/**
	 * Snippet to edit; null means a new one is created. Reset at the end of every run.
	 */
	private PaletteSnippet fSnippet;

	/**
	 * Creates a new snippet action.
	 * 
	 * @param page	the palette view page
	 */
	public SnippetAction(PaletteViewPage page) {
		super(UIMessages.AddSnippet_text);
		fPage= page;
	}
	
	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		PaletteCategory category = fPage.getCategory( fSnippet );
		// Nothing happens when the page yields no category.
		if ( category != null ) {
			SnippetDialog dialog= new SnippetDialog(getShell(), category, fSnippet);
			Palette palette = fPage.getPalette();
			if ( palette != null ) dialog.setImageProvider( palette.getImageProvider() );
			if (Window.OK == dialog.open()) {
				PaletteSnippet newSnippet= dialog.getSnippet();
				if (newSnippet != null) {
					boolean modified = false;
					
					if ( fSnippet == null ) {
						modified = true;
						category.addSnippet( newSnippet );
					} else {
						modified = ! newSnippet.getLabel().equals( fSnippet.getLabel() );
						if ( modified ) fSnippet.setLabel( newSnippet.getLabel() );
						if ( ! StringUtils.equals( newSnippet.getIconURL(), fSnippet.getIconURL() ) ) {
							modified = true;
							fSnippet.setIcon( newSnippet.getIcon() );
							fSnippet.setIconURL( newSnippet.getIconURL() );
						}
						if ( ! StringUtils.equals( newSnippet.toSource(), fSnippet.toSource() ) ) {
							modified = true;
							fSnippet.setNode( newSnippet.getNode() );
						}
					}
					if ( modified ) {
						fPage.setDirty();
						// fSnippet is still null here only for a new snippet, which is then
						// selected in the page.
						if ( fSnippet == null ) fPage.setSnippet( newSnippet );
					}
				}
			}
		}
		fSnippet = null;
	}
	
	public void setSnippet( PaletteSnippet snippet ) {
		this.fSnippet = snippet;
	}

	protected Shell getShell() {
		return fPage.getControl().getShell();
	}

}
