package com.rallemex.util;

import java.util.Collection;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfers a collection of objects between a drag source and a drop target in the same VM. The
 * collection stays in this singleton; only a type marker goes through the native data.
 */
public class LocalSelectionTransfer extends ByteArrayTransfer {
    private static final String TYPE_NAME = "com.rallemex.util.LocalSelectionTransfer" //$NON-NLS-1$
            + System.currentTimeMillis();
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final LocalSelectionTransfer INSTANCE = new LocalSelectionTransfer();

    private Collection fSelection;

    private LocalSelectionTransfer() {
    }

    public static LocalSelectionTransfer getInstance() {
        return INSTANCE;
    }

    public Collection getSelection() {
        return fSelection;
    }

    /**
     * Sets the items being dragged; call it when the drag starts and with null when it ends.
     */
    public void setSelection(Collection selection) {
        fSelection = selection;
    }

    protected int[] getTypeIds() {
        return new int[] { TYPE_ID };
    }

    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }

    public void javaToNative(Object object, TransferData transferData) {
        super.javaToNative(TYPE_NAME.getBytes(), transferData);
    }

    public Object nativeToJava(TransferData transferData) {
        Object result = super.nativeToJava(transferData);
        return result instanceof byte[] && TYPE_NAME.equals(new String((byte[]) result)) ? fSelection : null;
    }
}
