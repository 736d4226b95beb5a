/*
 * Shows one palette page per kind of editor in a page-book view, and switches pages as editors
 * activate. doCreatePage looks up the palette contributed for the editor's site id, with the
 * lookup cached in editors. It builds or reuses a PaletteViewPage keyed by that id, attaches the
 * page to the editor through the editor's IPaletteSupport adapter, and gives the page a
 * PaletteState from the static states map. Closing an editor or disposing the view saves each
 * page's state into that map before the pages are torn down, so the state outlives the view
 * instance.
 */
package com.rallemex.ui.palette;

import com.rallemex.palette.IPaletteSupport;
import com.rallemex.palette.Palette;
import com.rallemex.palette.PaletteState;
import com.rallemex.ui.util.ExtensionReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

public class PaletteViewer extends PageBookView {
	/**
	 * Editor site id to PaletteState; static, so a view opened later starts from the state saved
	 * by an earlier one.
	 */
	private static Map states = new HashMap();
	/**
	 * Editor site id to its Palette, or Boolean.FALSE when the lookup found none, so misses are
	 * cached as well as hits.
	 */
	private static Map editors = new HashMap();
	/**
	 * Editor site id to its page; editors that share a site id share one page.
	 */
	private Map pages = new HashMap();
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.PageBookView#dispose()
	 */
	public void dispose() {
		// States are saved before super.dispose() tears the pages down, while the pages still
		// exist.
		if ( pages != null ) {
			for ( Iterator it = pages.keySet().iterator() ; it.hasNext() ; ) {
				Object key = it.next();
				PaletteViewPage page = (PaletteViewPage) pages.get( key );
				if ( page != null ) {
					page.saveState( (PaletteState) states.get( key ) );
				}
			}
		}
		super.dispose();
		
		if ( pages != null ) {
			pages.clear();
			// Left null, which is why doDestroyPage checks pages before using it.
			pages = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partClosed( IWorkbenchPart part ) {
		if ( isImportant( part ) ) {
			// Detach the closed editor from its page so it no longer points at it.
			Object provider = part.getAdapter( IPaletteSupport.class );
			
			if ( provider instanceof IPaletteSupport ) {
				( (IPaletteSupport) provider ).setPaletteProvider( null );
			}
			// State is saved before super.partClosed, which may destroy the page.
			String key = part.getSite().getId();
			PaletteViewPage page = (PaletteViewPage) pages.get( key );
			if ( page != null ) {
				page.saveState( (PaletteState) states.get( key ) );
			}
		}
		super.partClosed( part );
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.PageBookView#createDefaultPage(org.eclipse.ui.part.PageBook)
	 */
	protected IPage createDefaultPage( PageBook book ) {
		MessagePage messagePage = new MessagePage();
		initPage(messagePage);
		messagePage.createControl(book);
		return messagePage;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.PageBookView#doCreatePage(org.eclipse.ui.IWorkbenchPart)
	 */
	protected PageRec doCreatePage( IWorkbenchPart part ) {
		PaletteViewPage page = null;
		String key = part.getSite().getId();
		
		// Pages are reused per site id, so a second editor of the same kind gets the existing page
		// and its palette.
		page = (PaletteViewPage) pages.get( key );
		if ( page == null ) {
			Palette palette = getPalette( key );
			// An editor with no contributed palette gets no page; returning null makes the view
			// show its default message page.
			if ( palette != null ) {
				page = new PaletteViewPage( key );
				
				PaletteState state = (PaletteState) states.get( key );
				if ( state == null ) {
					state = new PaletteState();
					states.put( key, state );
				}
				
				page.setPalette( palette, state );
				initPage(page);
				page.createControl(getPageBook());
				pages.put( key, page );
			}
		}
		if ( page != null ) {
			// Runs for reused pages too, so every editor is pointed at the page that shows its
			// palette.
			Object provider = part.getAdapter( IPaletteSupport.class );
			if ( provider instanceof IPaletteSupport ) {
				( (IPaletteSupport) provider ).setPaletteProvider( page );
			}
			return new PageRec( part, page );
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.PageBookView#doDestroyPage(org.eclipse.ui.IWorkbenchPart, org.eclipse.ui.part.PageBookView.PageRec)
	 */
	protected void doDestroyPage( IWorkbenchPart part, PageRec rec ) {
		if (pages != null) {
			IWorkbenchPartSite site = part.getSite();
			if (site != null) {
				pages.remove(site.getId());
			}
		}
		rec.page.dispose();
		rec.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.PageBookView#getBootstrapPart()
	 */
	protected IWorkbenchPart getBootstrapPart() {
		// The active editor seeds the view when it opens, since only editors count as important
		// parts.
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				return page.getActiveEditor();
			}
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.PageBookView#isImportant(org.eclipse.ui.IWorkbenchPart)
	 */
	protected boolean isImportant( IWorkbenchPart part ) {
		return part instanceof IEditorPart;
	}
	
	/**
	 * Returns the palette contributed for the given editor id, caching the lookup result.
	 */
	protected Palette getPalette( String id ) {
		// Example: the first call for an id with no contribution stores FALSE; the next call finds
		// FALSE, skips the reader, and the instanceof test yields null.
		Object p = editors.get( id );
		if ( p == null ) {
			p = ExtensionReader.getPalette( id );
			if ( p == null ) {
				editors.put( id, Boolean.FALSE );
			} else {
				editors.put( id, p );
			}
		} 
		
		return p instanceof Palette ? (Palette) p : null;
	}
}
