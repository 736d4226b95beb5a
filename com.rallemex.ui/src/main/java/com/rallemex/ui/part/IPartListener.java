package com.rallemex.ui.part;

/**
 * A listener that is notified when a part becomes active.
 */
public interface IPartListener {
	/**
	 * Notifies this listener that the given part was activated.
	 *
	 * @param part the activated part
	 */
	public void partActivated(IPart part);
}
