/*
 * Annotation model for the resource named by a path, fed from two sources: problems reported
 * during reconciling and workspace markers whose path attribute matches. During reporting,
 * beginReporting clears the collected list and acceptProblem appends to it. endReporting then
 * replaces the previously generated annotations with new ones under the model lock and fires one
 * change event. For markers, listenToMarkerChanges registers with the workspace. resourceChanged
 * keeps only deltas whose path attribute equals the path, applies them as marker annotations, and
 * fires a change only if one was applied.
 */
package com.rallemex.ui.text;

import com.rallemex.ui.internal.UIPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;

public class ExternalAnnotationModel extends AbstractMarkerAnnotationModel implements IProblemRequestor, IResourceChangeListener {

	/**
	 * Attribute key a marker must carry, holding its path as a portable string, to belong to a
	 * model.
	 */
	public static final String PATH_ID = "com.rallemex.ui.pathId";
		
	// The list of collected problems
	private List fCollectedProblems= new ArrayList();
	// The list of base Annotations
	private List fGeneratedAnnotations= new ArrayList();
	// The resource path, this AnnotationModel listens to.
	private IPath path;
	// Set while checking marker deltas when an annotation was added, removed or modified
	protected boolean fChangesApplied;
	
	public ExternalAnnotationModel(IPath path) {
		this.path = path;
	}
	
	@Override
	public boolean isActive() {
		// Always active, so reporters always deliver their problems.
		return true;
	}

	@Override
	public void beginReporting() {
		// Drops problems left over from a reporting cycle that never reached endReporting.
		if (fCollectedProblems.size() > 0) {
			fCollectedProblems.clear();
		}		
	}

	@Override
	public void endReporting(boolean reconcileStarted) {
		// don't update the annotations if the reconciler starts concurrently
		if (reconcileStarted) {
			// Problems from this cycle are discarded and the earlier annotations stay in place.
			if (fCollectedProblems.size() > 0) {
				fCollectedProblems.clear();
			}
			return;
		}
		
		boolean hasChanged= false;		
		// Both annotation lists are changed under the model's lock.
		synchronized (getLockObject()) {
			if (fGeneratedAnnotations.size() > 0) {
				hasChanged= true;
				// Passing false for firing defers the event to the single fireModelChanged after
				// the lock is released.
				removeAnnotations(fGeneratedAnnotations, false, true);
				fGeneratedAnnotations.clear();
			}			

			if (fCollectedProblems != null && fCollectedProblems.size() > 0) {
				for (Iterator iter= fCollectedProblems.iterator(); iter.hasNext();) {
					IProblem problem= (IProblem) iter.next();
					// The position spans the problem's region, e.g. offset 10 and length 4 cover
					// characters 10 to 13.
					Position pos= new Position(problem.getOffset(), problem.getLength());
					if (pos != null) {
						ProblemAnnotation annotation= new ProblemAnnotation(problem);
						fGeneratedAnnotations.add(annotation);
						try {
							// false suppresses a per-annotation event; one event is fired after
							// the loop.
							addAnnotation(annotation, pos, false);
						} catch (BadLocationException e) {
							UIPlugin.log(e);
						}						
						hasChanged= true;						
				
					}
				}
				fCollectedProblems.clear();
			}
		}
		// An event fires if old annotations were removed or new ones were produced, even when the
		// result is empty.
		if (hasChanged) {
			fireModelChanged();
		}
	}

	@Override
	public void acceptProblem(IProblem problem) {
		fCollectedProblems.add(problem);
	}
		
	/*****************************************************************************/
	
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// process annotation marker deltas
		IMarkerDelta[] markerDeltas= event.findMarkerDeltas(null, true);
		if (markerDeltas != null) {
			// Reset before each event, so only this event's deltas decide whether to fire.
			fChangesApplied= false;

			checkDeltas(markerDeltas);
			if (fChangesApplied) {
				fireModelChanged();
			}
		}
	}
	
	/*****************************************************************************/
	
	@Override
	protected void deleteMarkers(IMarker[] markers) throws CoreException {
		// Markers are never deleted by this model.
	}	
    
    @Override
    protected boolean isAcceptable(IMarker marker) {
    	// With a null path no marker is accepted; otherwise the marker's path attribute must be a
    	// String equal to the path.
    	if(path != null) {
    		try {
    			Object value = marker.getAttribute(PATH_ID);
    			if(!(value instanceof String)) {
    				return false;
    			}
    			// Comparison is by IPath, so any portable string that parses to the same segments
    			// matches.
    			IPath markerPath = Path.fromPortableString((String)value);
    	    	return path.equals(markerPath);
    		} catch (CoreException x) {
    			// A failure to read the attribute is handed to the superclass handler, and the
    			// marker is rejected.
    			handleCoreException(x, null);
    			return false;
    		}
    	}
    	return false;
    }
    
    /**
     * Applies the same path test to the attribute values carried in the delta.
     */
    protected boolean isAffected(IMarkerDelta delta) {
    	if(path != null) {
			Object value = delta.getAttribute(PATH_ID);
			if(value instanceof String) {
				IPath markerPath = Path.fromPortableString((String)value);
		    	return path.equals(markerPath);
			}
    	}
    	return false;
    	
    }
    
    /*****************************************************************************/
    
    @Override
    protected void listenToMarkerChanges(boolean listen) {
       IWorkspace workspace= ResourcesPlugin.getWorkspace();
	   // Registers with the whole workspace, so every resource change reaches resourceChanged,
	   // which filters it.
	   if (listen)
			workspace.addResourceChangeListener(this);
	   else
			workspace.removeResourceChangeListener(this);       
    }
    
    @Override
    protected IMarker[] retrieveMarkers() throws CoreException {
    	if(path != null) {
			IWorkspaceRoot wsroot = ResourcesPlugin.getWorkspace().getRoot();
			// Only markers on the workspace root itself are fetched (depth zero); the path
			// attribute, not the resource, links a marker to this model.
			return wsroot.findMarkers(IMarker.MARKER, true, IResource.DEPTH_ZERO);
    	}
    	return null;
    }
     
	/*****************************************************************************/   
	   
    private void checkDeltas(IMarkerDelta[] deltas) {
    	for (int i= 0; i < deltas.length; i++) {
			if (isAffected(deltas[i])) {
				IMarker marker= deltas[i].getMarker();
				
				// Delta kinds other than added, removed or changed are ignored and do not set
				// fChangesApplied.
				switch (deltas[i].getKind()) {
				case IResourceDelta.ADDED:
					addMarkerAnnotation(marker);
					fChangesApplied= true;
					break;
				case IResourceDelta.REMOVED:
					removeMarkerAnnotation(marker);
					fChangesApplied= true;
					break;
				case IResourceDelta.CHANGED:
					modifyMarkerAnnotation(marker);
					fChangesApplied= true;
					break;
				}	
				
			}
		}    	
    }	
	 
}
