/*
 * A hyperlink that, when opened, either stays in the editor it came from (no path) or opens the
 * file at the path, then selects and reveals a stored range. The caller fills in the region, text,
 * content-type flag and selection through setters before open runs. The offset starts at -1, so
 * nothing is selected unless setSelection was given a non-negative offset. getEditorID chooses
 * which editor opens the file. A failure to open is logged and reported in an error dialog.
 */
package com.rallemex.ui.text;

import com.rallemex.ui.internal.UIMessages;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.util.FileInputUtil;
import com.rallemex.ui.util.Message;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/*****************************************************************************
 * This class represents a default implementation of a hyperlink target.
 * The link target is opened, and the given range is selected and revealed
 * in the resulting editor.
****************************************************************************/
public class DefaultHyperlink implements IHyperlink {
	
	/**
	 * The editor the link was found in; it is the target when there is no path and a source of an
	 * editor id otherwise.
	 */
	private ITextEditor fEditor;
	private IPath fPath;
	private String fHyperlinkText;
	private IRegion fRegion;
	
	/**
	 * -1 means no selection; open only selects when this is zero or more.
	 */
	private int fOffset;
	private int fLength;
	/**
	 * When true, getEditorID first tries the source editor's own id.
	 */
	private boolean fSameContentType;
	
	public DefaultHyperlink(ITextEditor editor, IPath path) {
		fEditor= editor;
		fPath= path;
		fOffset= -1;
	}
	
	public void setRegion(IRegion region) {
		fRegion= region;
	}
	
	public void setHyperlinkText(String hyperlinkText) {
		fHyperlinkText= hyperlinkText;
	}
	
	public void setSameContentType(boolean isSameContentType) {
		fSameContentType= isSameContentType;
	}
	
	public void setSelection(int validOffset, int length) {
		fOffset= validOffset;
		fLength= length;
	}
	
	/*
	 * @see org.eclipse.jface.text.hyperlink.IHyperlink#getHyperlinkRegion()
	 */
	public IRegion getHyperlinkRegion() {
		return fRegion;
	}
	
	/*
	 * @see org.eclipse.jface.text.hyperlink.IHyperlink#getHyperlinkText()
	 */
	public String getHyperlinkText() {
		return fHyperlinkText;
	}
	
	/*
	 * @see org.eclipse.jface.text.hyperlink.IHyperlink#getTypeLabel()
	 */
	public String getTypeLabel() {
		// The label is the last path segment, e.g. "/proj/docs/a.txt" gives "a.txt"; it is null
		// when there is no path.
		return fPath == null ? null : fPath.lastSegment();
	}
	
	/*
	 * @see org.eclipse.jface.text.hyperlink.IHyperlink#open()
	 */
	public void open() {
		ITextEditor targetEditor= null;
		if (fPath == null) { // only selection
			targetEditor= fEditor;
		} else {
			IWorkbenchWindow window= UIPlugin.getActiveWorkbenchWindow();
			// A missing window or page leaves targetEditor null, so open then does nothing.
			IWorkbenchPage page= window == null ? null : window.getActivePage();
			if (page != null) {
				IEditorInput input= FileInputUtil.createEditorInput(fPath);
				if (input != null) {
					String editorID= getEditorID(fEditor, input);
					if (editorID != null) {
						try {
							// The last argument activates the opened editor.
							IEditorPart editorPart= IDE.openEditor(page, input, editorID, true);
							// An opened editor that is not a text editor stays open, but nothing
							// is selected in it.
							if (editorPart instanceof ITextEditor) {
								targetEditor= (ITextEditor) editorPart;
							}
						} catch (PartInitException e) {
							UIPlugin.log(e.getStatus());
							String msg= Message.format(UIMessages.Hyperlink_error_message, fPath.toPortableString());
						 	// window is non-null here, because a page was only obtained from a
						 	// non-null window.
						 	MessageDialog.openError(window.getShell(), UIMessages.Hyperlink_error_title, msg);
						}
					}
				}
			}
		}
		if (targetEditor != null && fOffset >= 0) {
			// A negative length is clamped to 0, e.g. setSelection(10, -3) only moves the caret to
			// offset 10 and reveals it.
			targetEditor.selectAndReveal(fOffset, Math.max(fLength, 0));
		}
	}

	protected String getEditorID(ITextEditor target, IEditorInput input) {
		// Order of choice: the source editor's id when same content type is set, then the id
		// derived from the input, then the source editor's id as a last resort; null if none
		// applies.
		if (fSameContentType && target != null) { // try opening with same editor
			IWorkbenchPartSite site= target.getSite();
			if (site != null) {
				return site.getId();
			}
		}
		String id= FileInputUtil.getEditorId(input);
		if (id != null) {
			return id;
		}
		if (target != null) {
			IWorkbenchPartSite site= target.getSite();
			if (site != null) {
				return site.getId();
			}
		}
		return null;
	}
}
