/*
 * Builds the editor preference page. It has a tab group with a convert-tabs check box, radio
 * buttons for the default or a custom tab size, and a custom size field. A smart home/end check
 * box is added when Compatibility.supportsSmartHome() returns false. Edits go into the overlay
 * store: the radios write "tab.default", and the size field writes "tab.size" only when its text
 * is valid. createContents must run before initialize, because initialize fills in the widgets it
 * creates. The "tab.char" value decides whether the radios and the size field are enabled.
 */
package com.rallemex.ui.preferences;

import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.preferences.OverlayPreferenceStore.OverlayKey;
import com.rallemex.ui.util.Compatibility;
import com.rallemex.ui.util.Message;
import com.rallemex.ui.util.PixelConverter;
import com.rallemex.ui.util.StatusInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/**
 * The editor preference page.
 */
public class EditorPreferencePage extends AbstractPreferencePage {
  /** Radio buttons choosing between the default and a custom tab size. */
  private Button fDefaultField;
  /**
   * Selected when a custom size applies; its selection also decides whether fSizeField is enabled.
   */
  private Button fCustomField;

  /** The text field for the custom tab size. */
  private Text fSizeField;

  @Override
  protected Plugin getPlugin() {
    return UIPlugin.getDefault();
  }

  @Override
  protected String getPluginId() {
    // Also passed to the StatusInfo built in onTabSizeChanged.
    return "com.rallemex.ui";
  }

  @Override
  protected IPreferenceStore doGetPreferenceStore() {
    return UIPlugin.getDefault().getPreferenceStore();
  }

  /*
   * @see com.rallemex.ui.preferences.AbstractPreferencePage#createOverlayStoreKeys()
   */
  @Override
  protected OverlayKey[] createOverlayStoreKeys() {
    List keys = new ArrayList();
    keys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "tab.char"));
    keys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "tab.default"));
    keys.add(new OverlayKey(OverlayPreferenceStore.STRING, "tab.size"));
    // The key is overlaid under the same condition that createContents uses to add the smart
    // home/end check box, so that check box always has a backing key.
    if (!Compatibility.supportsSmartHome())
      keys
          .add(new OverlayKey(
              OverlayPreferenceStore.BOOLEAN,
              AbstractTextEditor.PREFERENCE_NAVIGATION_SMART_HOME_END));
    // Copies the raw list into a typed array sized to the number of keys added, which is three or
    // four.
    OverlayKey[] result = new OverlayKey[keys.size()];
    keys.toArray(result);
    return result;
  }

  /*
   * @see com.rallemex.ui.preferences.AbstractPreferencePage#initialize()
   */
  @Override
  protected void initialize() {
    IPreferenceStore store = getOverlayPreferenceStore();
    boolean def = store.getBoolean("tab.default");
    // Both radios are set: selecting one from code does not clear the other.
    fDefaultField.setSelection(def);
    fCustomField.setSelection(!def);
    // Initalizes the tab Size field with the tab size value of local Preference
    // store.
    // Switches to the general tab width value when the tab size value of local
    // Preference store is not defined.
    String tabWidth = store.getString("tab.size");
    if (tabWidth.length() == 0) {
      tabWidth = EditorsUI.getPreferenceStore().getString(
          AbstractDecoratedTextEditorPreferenceConstants.EDITOR_TAB_WIDTH);
    }
    // The Modify listener is already attached by createContents, so this setText triggers
    // onTabSizeChanged. The shown value is validated and, if valid, written back to "tab.size".
    fSizeField.setText(tabWidth);
    super.initialize();
    // Runs last so that enablement reflects both the "tab.char" value and the radio selection set
    // above.
    updateTabSizeControls();
  }

  @Override
  protected Control createContents(Composite parent) {
    Composite global = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    global.setLayout(layout);
    global.setLayoutData(new GridData(GridData.FILL_BOTH));
    if (!Compatibility.supportsSmartHome())
      addCheckBox(
          global,
          PrefMessages.SmartHome_label,
          AbstractTextEditor.PREFERENCE_NAVIGATION_SMART_HOME_END,
          1,
          SWT.NONE);
    Composite group = createSubsection(global, PrefMessages.TabGrp_title, 2);
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Spans both columns of the group; the two radios and the size field are laid out below it.
    addCheckBox(group, PrefMessages.TabConvert_label, "tab.char", 2, 0);
    String tabMessage = EditorsUI.getPreferenceStore().getString(
        AbstractDecoratedTextEditorPreferenceConstants.EDITOR_TAB_WIDTH);
    fDefaultField = new Button(group, SWT.RADIO);
    // The default label shows the current general editor tab width, read from the same key that
    // initialize falls back to.
    fDefaultField.setText(Message.format(PrefMessages.TabDisplay_label, tabMessage));
    GridData gd = new GridData();
    gd.horizontalSpan = 2;
    gd.horizontalIndent = INDENT;
    fDefaultField.setLayoutData(gd);
    fCustomField = new Button(group, SWT.RADIO);
    fCustomField.setText(PrefMessages.TabSize_label);
    gd = new GridData();
    // No span here, so the custom radio takes the first column and the size field sits beside it
    // in the second.
    gd.horizontalIndent = INDENT;
    fCustomField.setLayoutData(gd);
    // Text field for tab size:
    fSizeField = new Text(group, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
    gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
    PixelConverter converter = new PixelConverter(parent);
    // The width fits five characters while the text limit is four, leaving room for the border and
    // right alignment.
    gd.widthHint = converter.convertWidthInCharsToPixels(5);
    fSizeField.setTextLimit(4);
    fSizeField.setLayoutData(gd);
    // One listener serves all three widgets and dispatches on event type: Modify comes only from
    // the size field, Selection only from the radios.
    Listener listener = new Listener() {
      @Override
      public void handleEvent(Event event) {
        switch (event.type) {
          case SWT.Modify:
            onTabSizeChanged(event);
            break;
          case SWT.Selection:
            onTabChanged(event);
            break;
        }
      }
    };
    fDefaultField.addListener(SWT.Selection, listener);
    fCustomField.addListener(SWT.Selection, listener);
    fSizeField.addListener(SWT.Modify, listener);
    return global;
  }

  /*
   * @see com.rallemex.ui.preferences.AbstractPreferencePage#onFieldChanged(String,
   * Control)
   */
  @Override
  protected void onFieldChanged(String name, Control field) {
    // Only the convert-tabs check box affects the tab size widgets; other fields need no extra
    // handling.
    if ("tab.char".equals(name))
      updateTabSizeControls();
  }

  /**
   * Toggles the tab size fields on and off.
   *
   * @param event the selection event
   */
  protected void onTabChanged(Event event) {
    boolean useDefault = fDefaultField.getSelection();
    getOverlayPreferenceStore().setValue("tab.default", useDefault);
    // Choosing default disables the size field, and choosing custom enables it.
    fSizeField.setEnabled(!useDefault);
  }

  /**
   * Validates the tab size fields input.
   *
   * @param event the modify event
   */
  protected void onTabSizeChanged(Event event) {
    StatusInfo status = new StatusInfo(this.getPluginId());
    String number = fSizeField.getText();
    // number must not be empty
    if (number.length() == 0)
      status.setError(PrefMessages.Pre_empty_input);
    else {
      // number must be in the range 0 to 32
      try {
        int value = Integer.parseInt(number);
        // For example, "8" passes, while "33" or "-1" gets the range error; "abc" throws and gets
        // the invalid-input error.
        if (value < 0 || value > 32) {
          status.setError(Message.format(
              PrefMessages.TabSize_invalid,
              new String[] { "0", Integer.toString(32) }));
        }
      } catch (NumberFormatException e) {
        status.setError(Message.format(PrefMessages.Pre_invalid_input, number));
      }
    }
    // On error the previous "tab.size" stays in the overlay store; only the status shows the
    // problem.
    if (!status.matches(IStatus.ERROR))
      getOverlayPreferenceStore().setValue("tab.size", number);
    updateStatus(status);
  }

  /**
   * Toggles the tab size condition control to enabled/disabled.
   */
  private void updateTabSizeControls() {
    boolean spacesForTabs = getOverlayPreferenceStore().getBoolean("tab.char");
    fDefaultField.setEnabled(spacesForTabs);
    fCustomField.setEnabled(spacesForTabs);
    // The size field is enabled only if both "tab.char" is true and the custom radio is selected.
    fSizeField.setEnabled(spacesForTabs && fCustomField.getSelection());
  }
}
