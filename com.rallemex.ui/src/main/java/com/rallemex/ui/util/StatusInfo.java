package com.rallemex.ui.util;

import com.rallemex.ui.internal.UIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A status whose severity and message can change, for validating dialog and page input.
 */
public class StatusInfo extends Status {

    public StatusInfo() {
        this(UIPlugin.PLUGIN_ID);
    }

    public StatusInfo(String pluginId) {
        this(IStatus.OK, pluginId, ""); //$NON-NLS-1$
    }

    public StatusInfo(int severity, String pluginId, String message) {
        super(severity, pluginId, message);
    }

    /** An OK status carries no message, so a page that shows it keeps its title. */
    public String getMessage() {
        return isOK() ? null : super.getMessage();
    }

    public void setError(String message) {
        setSeverity(IStatus.ERROR);
        setMessage(message);
    }

    public void setWarning(String message) {
        setSeverity(IStatus.WARNING);
        setMessage(message);
    }

    public void setOK() {
        setSeverity(IStatus.OK);
        setMessage(""); //$NON-NLS-1$
    }
}
