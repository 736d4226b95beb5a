/*
 * Wraps a reported problem as an annotation whose type is error, warning or info, chosen from the
 * problem's flags, and whose text is the problem's message. It paints itself in the ruler with the
 * workbench's shared task image for that type.
 */
package com.rallemex.ui.text;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ProblemAnnotation extends Annotation implements IAnnotationPresentation {

	/** The error annotation type. */
	public static final String ERROR_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error";
	/** The warning annotation type. */
	public static final String WARNING_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.warning";
	/** The info annotation type. */
	public static final String INFO_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.info";
	
	private IProblem fProblem;
	
	public ProblemAnnotation(IProblem problem) {
		fProblem= problem;
		// Error is checked first, so a problem flagged as both error and warning becomes an error;
		// a problem that is neither becomes info.
		if (fProblem.isError()) {
			setType(ERROR_ANNOTATION_TYPE);
		} else if (fProblem.isWarning()) {
			setType(WARNING_ANNOTATION_TYPE);
		} else {
			setType(INFO_ANNOTATION_TYPE);
		}	
		
		setText(fProblem.getMessage());	
	}
	
	
	@Override
	public int getLayer() {
		// Every annotation of this class uses layer 0, whatever its severity.
		return 0;
	}

	@Override
	public void paint(GC gc, Canvas canvas, Rectangle bounds) {
		// The ruler shows the workbench's shared image for the severity of the annotation type.
		String key= ERROR_ANNOTATION_TYPE.equals(getType()) ? ISharedImages.IMG_OBJS_ERROR_TSK
			: WARNING_ANNOTATION_TYPE.equals(getType()) ? ISharedImages.IMG_OBJS_WARN_TSK : ISharedImages.IMG_OBJS_INFO_TSK;
		// The image is drawn centred within the given bounds.
		ImageUtilities.drawImage(PlatformUI.getWorkbench().getSharedImages().getImage(key), gc, canvas, bounds, SWT.CENTER);
	}

}
