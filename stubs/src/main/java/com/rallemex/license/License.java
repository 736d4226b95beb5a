// Stand-in for the licence service, which is not available here. It always refuses: isValid()
// answers false and the prompt only tells the user that this copy is not licensed.
package com.rallemex.license;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class License {

    public boolean isValid() {
        return false;
    }

    public void promptForLicense(Shell shell) {
        MessageDialog.openInformation(shell, "License", "This copy of com.rallemex.ui is not licensed."); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
