package com.rallemex.ui.editors;

import org.eclipse.jface.text.TabsToSpacesConverter;

/**
 * Converts typed or pasted tabs to spaces up to the next tab stop; the platform converter does
 * the work (setLineTracker, setNumberOfSpacesPerTab, customizeDocumentCommand).
 */
public class TabConverter extends TabsToSpacesConverter {
}
