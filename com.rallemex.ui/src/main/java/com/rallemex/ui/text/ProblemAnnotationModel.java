/*
 * Collects problems reported during a pass and turns them into annotations on the resource's
 * annotation model. Callers call beginReporting, then acceptProblem for each problem, then
 * endReporting, and only that last step touches the model. The two lists are the shared state:
 * fCollectedProblems holds the problems of the current pass, and fGeneratedAnnotations holds the
 * annotations this class added last time. Keeping the second list lets the next pass remove
 * exactly those annotations and leave marker annotations alone.
 */
package com.rallemex.ui.text;

import com.rallemex.ui.internal.UIPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

public class ProblemAnnotationModel extends ResourceMarkerAnnotationModel
    implements IProblemRequestor {

    private List fCollectedProblems = new ArrayList();
    private List fGeneratedAnnotations = new ArrayList();

    public ProblemAnnotationModel(IResource resource) {
        super(resource);
    }

    public boolean isActive() {
        return true;
    }

    public void beginReporting() {
        if (fCollectedProblems.size() > 0)
            fCollectedProblems.clear();
    }

    public void endReporting(boolean clear) {
        // Passing true discards the collected problems and leaves the previously generated
        // annotations in place.
        if (clear) {
            if (fCollectedProblems.size() > 0)
                fCollectedProblems.clear();
            return;
        }

        boolean changed = false;

        // Removal and addition both happen under the model's lock object, so other code
        // synchronizing on that lock sees either the old set or the new one.
        synchronized (getLockObject()) {
            if (fGeneratedAnnotations.size() > 0) {
                changed = true;
                removeAnnotations(fGeneratedAnnotations, false, true);
                fGeneratedAnnotations.clear();
            }

            if (fCollectedProblems != null && fCollectedProblems.size() > 0) {
                Iterator iter = fCollectedProblems.iterator();
                while (iter.hasNext()) {
                    IProblem problem = (IProblem) iter.next();
                    // A problem with a negative offset or length gets no annotation; for example,
                    // offset -1 is skipped without building a Position.
                    if (problem.getOffset() >= 0 && problem.getLength() >= 0) {
                        Position position =
                            new Position(problem.getOffset(), problem.getLength());
                        Annotation annotation = new ProblemAnnotation(problem);
                        fGeneratedAnnotations.add(annotation);
                        try {
                            // The false argument suppresses a per-annotation event, so a single
                            // fireModelChanged after the lock is released covers all removals and
                            // additions.
                            addAnnotation(annotation, position, false);
                        } catch (BadLocationException e) {
                            UIPlugin.log(e);
                        }
                        changed = true;
                    }
                }
                fCollectedProblems.clear();
            }
        }

        if (changed)
            fireModelChanged();
    }

    public void acceptProblem(IProblem problem) {
        fCollectedProblems.add(problem);
    }
}
