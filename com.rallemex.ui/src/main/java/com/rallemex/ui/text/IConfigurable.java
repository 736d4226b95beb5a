/*
 * Lets a component report whether a preference change affects text presentation, and apply that
 * change.
 */
package com.rallemex.ui.text;

import org.eclipse.jface.util.PropertyChangeEvent;

public interface IConfigurable {
	boolean affectsTextPresentation(PropertyChangeEvent event);
	void changeConfiguration(PropertyChangeEvent event);
}
