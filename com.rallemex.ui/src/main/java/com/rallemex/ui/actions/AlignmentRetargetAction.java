/*
 * Offers text alignment as a group retarget action with a drop-down menu of six choices, each tied
 * to a parameter string. The toolbar image follows whichever parameter was applied last.
 */
package com.rallemex.ui.actions;

import com.rallemex.ui.internal.UIImages;
import com.rallemex.ui.internal.UIMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Alignment action for text alignment
 * 
 */
public class AlignmentRetargetAction extends GroupRetargetAction {
	
	public AlignmentRetargetAction(String id) {
		super(id, UIMessages.Layout_align_text);
		setToolTipText(UIMessages.Layout_align_toolTip);
		// Starts on left alignment. This setParameter call also sets the first enabled and
		// disabled images.
		setParameter("layout.align.left");
	}
	
	protected void fillMenu(Menu menu) {
		// The enabled state is read once, and all six items share it.
		boolean enabled = isEnabled();
		addItem(menu, UIMessages.Layout_align_left_text, "alignleft.gif", enabled, "layout.align.left");
		addItem(menu, UIMessages.Layout_align_center_text, "aligncenter.gif", enabled, "layout.align.center");
		addItem(menu, UIMessages.Layout_align_right_text, "alignright.gif", enabled, "layout.align.right");
		// The separator splits the horizontal choices from the vertical ones.
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, UIMessages.Layout_align_top_text, "aligntop.gif", enabled, "layout.align.top");
		addItem(menu, UIMessages.Layout_align_mid_text, "alignmid.gif", enabled, "layout.align.mid");
		addItem(menu, UIMessages.Layout_align_bottom_text, "alignbottom.gif", enabled, "layout.align.bottom");
	}
	
	/* (non-Javadoc)
	 * @see com.rallemex.ui.actions.GroupRetargetAction#setParameter(java.lang.Object)
	 */
	protected void setParameter(Object parameter) {
		Object old = getParameter();
		super.setParameter(parameter);
		// Images are swapped only when the parameter changes. The comparison uses identity, which
		// matches the literals passed in this class because string literals are interned.
		if (old != parameter) {
			String imgn = null;
			String dimn = null;
			if ("layout.align.right" == parameter) {
				imgn = "alignright.gif";
				dimn = "alignright.gif.d";
			}
			else if ("layout.align.center" == parameter) {
				imgn = "aligncenter.gif";
				dimn = "aligncenter.gif.d";
			}
			else if ("layout.align.top" == parameter) {
				imgn = "aligntop.gif";
				dimn = "aligntop.gif.d";
			}
			else if ("layout.align.bottom" == parameter) {
				imgn = "alignbottom.gif";
				dimn = "alignbottom.gif.d";
			}
			else if ("layout.align.mid" == parameter) {
				imgn = "alignmid.gif";
				dimn = "alignmid.gif.d";
			}
			else {
				imgn = "alignleft.gif";
				dimn = "alignleft.gif.d";
			}
			setImageDescriptor(UIImages.getImageDescriptor(imgn));
			setDisabledImageDescriptor(UIImages.getImageDescriptor(dimn));
		}
	}
	
}
