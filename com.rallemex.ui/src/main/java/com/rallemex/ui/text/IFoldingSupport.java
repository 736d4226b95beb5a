/*
 * Folding support that also takes part in reconciling. It is initialized, installed on a
 * projection viewer, and uninstalled; it is configured from a preference store, and it reports as
 * an int how a property change affects it.
 */
package com.rallemex.ui.text;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.projection.ProjectionViewer;

public interface IFoldingSupport extends IReconcilingParticipant {
	
	static final int CONTROL= 1;
	
	static final int OPTION= 2;
	
	void initialize();
	void install(ProjectionViewer viewer);
	void uninstall();
	
	int affects(String property);
	void configure(IPreferenceStore store, boolean enabled);
}
