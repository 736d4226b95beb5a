/*
 * A component that can be asked, with no arguments, to reconcile.
 */
package com.rallemex.ui.text;

public interface IReconcilingParticipant {
	void reconcile();
}
