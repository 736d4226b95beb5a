package com.rallemex.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * An in-memory copy of some keys of a parent store. A preference page edits the copy; only
 * propagate writes the edits back to the parent.
 */
public class OverlayPreferenceStore extends PreferenceStore {

    /** The value type of an overlaid key. */
    public enum TypeDescriptor { BOOLEAN, STRING }

    public static final TypeDescriptor BOOLEAN = TypeDescriptor.BOOLEAN;
    public static final TypeDescriptor STRING = TypeDescriptor.STRING;

    /** A key of the parent store and the type of its value. */
    public static class OverlayKey {
        TypeDescriptor fDescriptor;
        String fKey;

        public OverlayKey(TypeDescriptor descriptor, String key) {
            fDescriptor = descriptor;
            fKey = key;
        }
    }

    private IPreferenceStore fParent;
    private OverlayKey[] fOverlayKeys;

    /** While started, a change made in the parent to an overlaid key replaces the copy. */
    private IPropertyChangeListener fParentListener = new IPropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            OverlayKey key = findKey(event.getProperty());
            if (key != null)
                copyValue(key, fParent, OverlayPreferenceStore.this);
        }
    };

    public OverlayPreferenceStore(IPreferenceStore parent, OverlayKey[] overlayKeys) {
        fParent = parent;
        fOverlayKeys = overlayKeys;
    }

    private OverlayKey findKey(String key) {
        for (int i = 0; i < fOverlayKeys.length; i++) {
            if (fOverlayKeys[i].fKey.equals(key))
                return fOverlayKeys[i];
        }
        return null;
    }

    /** A value still at its default in the source stays at the default in the target. */
    private static void copyValue(OverlayKey key, IPreferenceStore from, IPreferenceStore to) {
        String name = key.fKey;
        if (from.isDefault(name))
            to.setToDefault(name);
        else if (key.fDescriptor == BOOLEAN)
            to.setValue(name, from.getBoolean(name));
        else
            to.setValue(name, from.getString(name));
    }

    /** Copies the parent's defaults and values of the overlaid keys into this store. */
    public void load() {
        for (int i = 0; i < fOverlayKeys.length; i++) {
            OverlayKey key = fOverlayKeys[i];
            if (key.fDescriptor == BOOLEAN)
                setDefault(key.fKey, fParent.getDefaultBoolean(key.fKey));
            else
                setDefault(key.fKey, fParent.getDefaultString(key.fKey));
            copyValue(key, fParent, this);
        }
    }

    /** Resets every overlaid key of this store, not of the parent, to its default. */
    public void loadDefaults() {
        for (int i = 0; i < fOverlayKeys.length; i++)
            setToDefault(fOverlayKeys[i].fKey);
    }

    /** Writes this store's values of the overlaid keys to the parent. */
    public void propagate() {
        for (int i = 0; i < fOverlayKeys.length; i++)
            copyValue(fOverlayKeys[i], this, fParent);
    }

    public void start() {
        fParent.addPropertyChangeListener(fParentListener);
    }
}
