/*
 * Rewrites the case of the selected text in a PlainTextEditor's source viewer, using one of four
 * modes picked by the constant passed to the constructor. run reads the selected text from the
 * document, converts it, replaces it in place, then reselects the converted text. update runs the
 * same viewer, document, widget and selection checks, and enables the action only for a selection
 * longer than zero characters. The constructor calls update once, so the initial enabled state is
 * set at creation.
 */
package com.rallemex.ui.actions;

import com.rallemex.ui.editors.PlainTextEditor;
import com.rallemex.util.Debug;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Change case action for plain text editor or styled text widget.
 * 
 */
public class ChangeCaseAction extends Action implements IUpdate {
	
	/**
	 * Invert the current case.
	 */
	public static final int INVERT = 0;
	/**
	 * Change to lower case.
	 */
	public static final int LOWER_CASE = 1;
	/**
	 * Change to upper case.
	 */
	public static final int UPPER_CASE = 2;
	/**
	 * Change to capitalize case. 
	 */
	public static final int CAPITALIZE = 3;
	
	/**
	 * One of INVERT, LOWER_CASE, UPPER_CASE or CAPITALIZE. In run, any other value behaves like
	 * INVERT.
	 */
	private int action;
	private PlainTextEditor editor;
	
	public ChangeCaseAction(PlainTextEditor editor, int action) {
		this.editor = editor;
		this.action = action;
		// With a null editor, getViewer returns null, so the action starts disabled.
		update();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		ISourceViewer viewer = getViewer();
		if (viewer == null) {
			return;
		}
		IDocument document = viewer.getDocument();
		if (document == null) {
			return;
		}
		StyledText text = viewer.getTextWidget();
		if (text == null || !text.isEnabled()) {
			return;
		}
		// range.x is the selection offset and range.y its length. A zero-length selection does
		// nothing.
		Point range = viewer.getSelectedRange();
		if (range == null) {
			return;
		}
		if (range.y > 0) {
			String result = null;
			String value = null;
			try {
				value = document.get(range.x, range.y);
			} catch (BadLocationException e) {
				Debug.debug(e);
				return;
			}
			switch (action) {
			case INVERT:
				result = invertCase(value);
				break;
			case LOWER_CASE:
				result = value.toLowerCase();
				break;
			case UPPER_CASE:
				// toUpperCase and toLowerCase use the default locale, and the length can change:
				// upper-casing "ß" gives "SS".
				result = value.toUpperCase();
				break;
			case CAPITALIZE:
				result = capitalize(value);
				break;
			default:
				result = invertCase(value);
				break;
			}
			// When the text already has the target case, the document is left untouched.
			if (!value.equals(result)) {
				try {
					// Replaces the original range of value.length() characters, which equals
					// range.y. The new selection uses result.length() because the result may be
					// longer.
					document.replace(range.x, value.length(), result);
				} catch (BadLocationException e) {
					Debug.debug(e);
				}
				viewer.setSelectedRange(range.x, result.length());
				text.showSelection();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.IUpdate#update()
	 */
	public void update() {
		boolean enabled = false;
		ISourceViewer viewer = getViewer();
		if (viewer != null && viewer.getDocument() != null) {
			StyledText text = viewer.getTextWidget();
			if (text != null && text.isEnabled()) {
				Point range = viewer.getSelectedRange();
				if (range != null) {
					enabled = range.y > 0;
				}
			}
		}
		setEnabled(enabled);
	}
	
	/**
	 * Retrieve the source viewer from target plain text editor.
	 * 
	 * @return the source viewer.
	 */
	protected ISourceViewer getViewer() {
		if (editor == null) {
			return null;
		}
		return editor.getViewer();
	}
	
	/**
	 * Title-cases the first identifier character after any non-identifier character and
	 * lower-cases the rest. For example, "hello WORLD_x1" becomes "Hello World_x1".
	 */
	protected String capitalize(String s) {
		if (s.length() == 0) {
			return s;
		}
		boolean prevNonLetter = true;
		boolean changed = false;
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char aChar = chars[i];
			// Digits and underscores count as identifier parts, so they keep a word going: "2ND"
			// becomes "2nd", since the title case of '2' is '2'.
			if (Character.isJavaIdentifierPart(aChar)) {
				char c = aChar;
				if (prevNonLetter) {
					c = Character.toTitleCase(c);
				} else {
					c = Character.toLowerCase(c);
				}
				prevNonLetter = false;
				if (c != chars[i]) {
					changed = true;
					chars[i] = c;
				}
			} else {
				prevNonLetter = true;
			}
		}
		// Returns the same instance when no character changed.
		if (changed) {
			return new String(chars);
		} else {
			return s;
		}
	}
	
	/**
	 * Swaps case one character at a time, so "aBc1" becomes "AbC1". Characters that are neither
	 * upper nor lower case, such as digits, are kept.
	 */
	protected String invertCase(String s) {
		if (s.length() == 0) {
			return s;
		}
		boolean changed = false;
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (Character.isLowerCase(c)) {
				c = Character.toUpperCase(c);
			} else if (Character.isUpperCase(c)) {
				c = Character.toLowerCase(c);
			}
			if (c != chars[i]) {
				changed = true;
				chars[i] = c;
			}
		}
		if (changed) {
			return new String(chars);
		} else {
			return s;
		}
	}
	
}
