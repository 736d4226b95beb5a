/*
 * Shared text colors extended with colors looked up by string key; each key can be bound to an RGB
 * value and unbound.
 */
package com.rallemex.ui.text;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public interface IColorManager extends ISharedTextColors {
	
	Color getColor(String key);
	void bindColor(String key, RGB value);
	void unbindColor(String key);
}
