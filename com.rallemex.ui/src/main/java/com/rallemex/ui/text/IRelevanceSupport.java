package com.rallemex.ui.text;

/*****************************************************************************
 * Implemented by content assist proposals that provide their own
 * relevance value.
*****************************************************************************/

public interface IRelevanceSupport {
	public int getRelevance();
}
