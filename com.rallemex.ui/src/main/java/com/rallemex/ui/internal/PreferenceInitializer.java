package com.rallemex.ui.internal;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Default values of the plug-in's preferences (node com.rallemex.ui), so that task tags are found
 * in a new workspace.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {
        IEclipsePreferences node = DefaultScope.INSTANCE.getNode(UIPlugin.PLUGIN_ID);
        node.put("rallemex.taskTags", "TODO,FIXME,XXX"); //$NON-NLS-1$ //$NON-NLS-2$
        node.put("rallemex.taskPriorities", "NORMAL,HIGH,NORMAL"); //$NON-NLS-1$ //$NON-NLS-2$
        node.put("rallemex.taskCaseSensitive", "enabled"); //$NON-NLS-1$ //$NON-NLS-2$
        node.putBoolean("tab.char", false); //$NON-NLS-1$
        node.putBoolean("tab.default", true); //$NON-NLS-1$
        node.put("tab.size", "4"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
