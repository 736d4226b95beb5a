/*
 * Maps an arbitrary element object to a URI for callers needing one.
 */
package com.rallemex.ui.util;

import java.net.URI;

public interface IURIProvider {
	URI getURI(Object element);
}
