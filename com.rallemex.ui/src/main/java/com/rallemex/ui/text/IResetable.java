package com.rallemex.ui.text;

/*****************************************************************************
 * Implemented by objects that can be reset.
*****************************************************************************/

public interface IResetable {
	public void reset();
}
