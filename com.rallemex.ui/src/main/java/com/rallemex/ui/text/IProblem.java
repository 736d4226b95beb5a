/*
 * A problem tied to a document region, with a line number, a message and warning and error flags;
 * constants give a no-problem value and three severity levels.
 */
package com.rallemex.ui.text;

import org.eclipse.jface.text.IRegion;

public interface IProblem extends IRegion {

	public static final int NO_PROBLEM = -1;
	
	public static final int SEVERITY_WARNING= 0;	
	public static final int SEVERITY_ERROR= 1;
	public static final int SEVERITY_FATAL_ERROR= 2;	

	/*****************************************************************************/
	
	public int getLineNumber();
	
	public boolean isWarning();
	public boolean isError();
	
	public String getMessage();
	
}
