/*
 * Keeps a source viewer's text font and colors in step with the JFace text font and a preference
 * store for the lifetime of its text widget. The constructor installs two listeners: one reacts to
 * font registry changes, and the other handles preference changes. A preference change either goes
 * to the configuration, followed by a repaint, or leads to the widget colors being rebuilt. Each
 * color created from a preference is owned by this object and held in a field until it is replaced
 * or the widget is disposed. At disposal the dispose listener unregisters both listeners and frees
 * the colors.
 */
package com.rallemex.ui.text;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public class SourcePreviewerUpdater {

    private SourceViewer fViewer;
    private IConfigurable fConfiguration;
    private IPreferenceStore fPreferenceStore;
    private IPropertyChangeListener fontChangeListener;
    private IPropertyChangeListener propertyChangeListener;

    /**
     * These are the colors this object created and installed on the widget, or null where the
     * system default is used or the preference is missing; SWT colors hold OS resources, so each
     * must be disposed once.
     */
    private Color fBackgroundColor;
    private Color fForegroundColor;
    private Color fSelectionForegroundColor;
    private Color fSelectionBackgroundColor;

    public SourcePreviewerUpdater(
        SourceViewer viewer,
        IConfigurable configuration,
        IPreferenceStore preferenceStore) {
        fViewer = viewer;
        fConfiguration = configuration;
        fPreferenceStore = preferenceStore;

        fontChangeListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // The font registry notifies about every font key, so only a change to the text
                // font touches the widget.
                if (event.getProperty().equals(JFaceResources.TEXT_FONT)) {
                    Font font = JFaceResources.getFont(JFaceResources.TEXT_FONT);
                    fViewer.getTextWidget().setFont(font);
                }
            }
        };

        propertyChangeListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Keys that the configuration claims go to it first and the presentation is
                // redrawn, and only unclaimed keys are checked against the eight editor color
                // keys.
                if (fConfiguration.affectsTextPresentation(event)) {
                    fConfiguration.changeConfiguration(event);
                    fViewer.invalidateTextPresentation();
                }
                else {
                    String property = event.getProperty();
                    // A change to any one color or to its system-default flag rebuilds all four
                    // colors, because initializeViewerColors has no path for a single color.
                    if (AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND.equals(property)
                        || AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT
                            .equals(property)
                        || AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND.equals(property)
                        || AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT
                            .equals(property)
                        || AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND
                            .equals(property)
                        || AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND_SYSTEM_DEFAULT
                            .equals(property)
                        || AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND
                            .equals(property)
                        || AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND_SYSTEM_DEFAULT
                            .equals(property))
                        initializeViewerColors();
                }
            }
        };

        // Once the widget is gone, the listeners are unregistered so later font or preference
        // changes no longer reach the disposed widget, and the four owned colors are released.
        fViewer.getTextWidget().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                fPreferenceStore.removePropertyChangeListener(propertyChangeListener);
                JFaceResources.getFontRegistry().removeListener(fontChangeListener);

                if (fForegroundColor != null) {
                    fForegroundColor.dispose();
                    fForegroundColor = null;
                }

                if (fBackgroundColor != null) {
                    fBackgroundColor.dispose();
                    fBackgroundColor = null;
                }

                if (fSelectionForegroundColor != null) {
                    fSelectionForegroundColor.dispose();
                    fSelectionForegroundColor = null;
                }

                if (fSelectionBackgroundColor != null) {
                    fSelectionBackgroundColor.dispose();
                    fSelectionBackgroundColor = null;
                }
            }
        });

        JFaceResources.getFontRegistry().addListener(fontChangeListener);
        fPreferenceStore.addPropertyChangeListener(propertyChangeListener);

        // The font and colors are applied once up front, and the listeners handle only later
        // changes.
        Font font = JFaceResources.getFont(JFaceResources.TEXT_FONT);
        fViewer.getTextWidget().setFont(font);

        initializeViewerColors();
    }

    /**
     * Returns a new Color from the stored value, or from the default value when the key is at its
     * default, and returns null when the store lacks the key or yields no RGB; the caller owns any
     * non-null result and must dispose it.
     */
    private Color createColor(IPreferenceStore store, String key, Display display) {
        RGB rgb = null;
        if (store.contains(key)) {
            if (store.isDefault(key))
                rgb = PreferenceConverter.getDefaultColor(store, key);
            else
                rgb = PreferenceConverter.getColor(store, key);

            if (rgb != null)
                return new Color(display, rgb);
        }
        return null;
    }

    protected void initializeViewerColors() {
        // A null store leaves the widget's colors as they are.
        if (fPreferenceStore != null) {
            StyledText text = fViewer.getTextWidget();
            Display display = text.getDisplay();

            // foreground color
            Color color = fPreferenceStore
                .getBoolean(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT)
                ? null
                : createColor(
                    fPreferenceStore,
                    AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND,
                    display);
            // A null color makes the widget fall back to its system default, which is what a true
            // system-default flag asks for.
            text.setForeground(color);

            // The old color is disposed only after the widget has switched to the new one, so the
            // widget is never left holding a disposed color.
            if (fForegroundColor != null)
                fForegroundColor.dispose();

            // The same order of set, dispose old, then store repeats below for the background and
            // both selection colors.
            fForegroundColor = color;

            // background color
            color = fPreferenceStore
                .getBoolean(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT)
                ? null
                : createColor(
                    fPreferenceStore,
                    AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND,
                    display);
            text.setBackground(color);

            if (fBackgroundColor != null)
                fBackgroundColor.dispose();

            fBackgroundColor = color;

            // selection foreground color
            color = fPreferenceStore
                .getBoolean(
                    AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND_SYSTEM_DEFAULT)
                ? null
                : createColor(
                    fPreferenceStore,
                    AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND,
                    display);
            text.setSelectionForeground(color);

            if (fSelectionForegroundColor != null)
                fSelectionForegroundColor.dispose();

            fSelectionForegroundColor = color;

            // selection background color
            color = fPreferenceStore
                .getBoolean(
                    AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND_SYSTEM_DEFAULT)
                ? null
                : createColor(
                    fPreferenceStore,
                    AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND,
                    display);
            text.setSelectionBackground(color);

            if (fSelectionBackgroundColor != null)
                fSelectionBackgroundColor.dispose();

            fSelectionBackgroundColor = color;
        }
    }
}
