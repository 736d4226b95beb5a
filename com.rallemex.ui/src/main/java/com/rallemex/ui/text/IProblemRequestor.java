package com.rallemex.ui.text;

/**
 * This problem requestor can be used to report problems detected
 * during reconciling. Calls to these methods
 * must be enclosed in calls to <code>IProblemRequestor.beginReporting()</code> and
 * <code>IProblemRequestor.endReporting(boolean)</code>: 
 * <pre>
 * public void reconcile(IRegion region) {
 * 	try {
 * 		problemRequestor.beginReporting();
 *		reportProblems(region);
 * 	} finally {
 * 		problemRequestor.endReporting(false);
 * 	}
 * }
 * 
 * public void reportProblems(IRegion region) {
 * 	if (problemRequestor.isActive()) {	
 * 		while (!documentIsParsed) {		
 * 			IProblem problem= ...
 * 			problemRequestor.acceptProblem(problem);	
 * 		}
 * 	}
 * }		
 * </pre>
 */

public interface IProblemRequestor {
	
	/**
	 * When this returns false, reporters may skip creating problems altogether.
	 */
	public boolean isActive();	
	
	/**
	 * Call before any calls are made to <code>#reportProblems(IRegion)</code>
	 */
	public void beginReporting();
	
	/**
	 * Call after all calls to <code>#reportProblems(IRegion)</code>. 
	 */
	public void endReporting(boolean reconcileStarted);
	
	/**
	 * Accept the given problem.
	 * 
	 * @param problem the problem
	 */
	public void acceptProblem(IProblem problem);
	
}
