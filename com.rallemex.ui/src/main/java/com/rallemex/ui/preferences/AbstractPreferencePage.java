/*
 * Builds workbench preference pages whose widgets edit values through an overlay store layered on
 * the page's preference store. Subclasses create controls with the add and create helpers, which
 * record each widget with its key and attach a shared listener, so user edits are written to the
 * overlay store as they happen. Building the page control calls load and start on the overlay
 * store, then initialize fills every registered checkbox and text field from it. performOk calls
 * propagate on the overlay store and saves the plugin's preferences, and performDefaults reloads
 * defaults into the overlay store and the widgets. Number fields are checked as non-negative
 * integers, and the outcome sets page validity and the message area.
 */
package com.rallemex.ui.preferences;

import com.rallemex.ui.util.Message;
import com.rallemex.ui.util.PixelConverter;
import com.rallemex.ui.util.StatusInfo;
import com.rallemex.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class AbstractPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Pixel value a subclass can pass as the indent argument of addCheckBox or
	 * addLabelledTextField.
	 */
	protected static final int INDENT = 20;
	/**
	 * Empty key array a subclass can return from createOverlayStoreKeys when it has no overlay
	 * keys.
	 */
	protected static final OverlayPreferenceStore.OverlayKey[] NO_KEYS = new OverlayPreferenceStore.OverlayKey[0];
	/**
	 * Created by the first createLink call and then shared by every link on the page.
	 */
	private Listener linkListener;
	/**
	 * Maps each checkbox Button to its preference key; filled by addCheckBox and read by the
	 * checkbox listener and initializeFields.
	 */
	private Map fCheckBoxes = new HashMap();
	private Listener fCheckBoxListener = new Listener() {
		public void handleEvent(Event e) {
			Button button = (Button) e.widget;
			String key = (String) fCheckBoxes.get(button);
			// The store write is skipped when there is no overlay store, but onFieldChanged still
			// runs, so subclasses see every toggle.
			if (fOverlayStore != null)
				fOverlayStore.setValue(key, button.getSelection());
			onFieldChanged(key, button);
		}
	};

	private OverlayPreferenceStore fOverlayStore;

	/**
	 * Holds every Text made by addLabelledTextField, numeric or not, so initializeFields fills
	 * both kinds from the store.
	 */
	private Map fTextFields = new HashMap();
	private ModifyListener fTextFieldListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			Text text = (Text) e.widget;
			String key = (String) fTextFields.get(text);
			textFieldChanged(key, text);
		}
	};
	/**
	 * Only the numeric fields; their keys are still looked up in fTextFields.
	 */
	private ArrayList fNumberFields = new ArrayList();
	private ModifyListener fNumberFieldListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			numberFieldChanged((Text) e.widget);
		}
	};


	/**
	 * The overlay store is built here, so createOverlayStoreKeys runs during construction, before
	 * a subclass's own field initializers have run; implementations must not depend on those
	 * fields. If getPreferenceStore returns null, no overlay store exists and createControl,
	 * performOk, performDefaults and the field listeners skip all store work.
	 */
	public AbstractPreferencePage() {
	    IPreferenceStore store = getPreferenceStore();
		if (store != null) {
			fOverlayStore = new OverlayPreferenceStore(store, createOverlayStoreKeys());
		}
	}

	/**
	 * Nothing is taken from the workbench; the store was already resolved in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}

	protected OverlayPreferenceStore getOverlayPreferenceStore() {
		return fOverlayStore;
	}

	/**
	 * The group fills the parent's width, and its grid has numColumns columns, so children must
	 * use spans that fit that count.
	 */
	protected Composite createSubsection(Composite parent, String title, int numColumns) {
	    
	    Group group = new Group(parent, SWT.SHADOW_NONE);
		group.setText(title);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		group.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gd);
		return group;
	}

	protected Label createLable(Composite parent, String text) {
	    return createLable(parent, text, 1);
	}
	
	/**
	 * A null text yields a horizontal separator instead of a text label; for example, span 2 in a
	 * two-column subsection gives a divider across the full row.
	 */
	protected Label createLable(Composite parent, String text, int horizontalSpan) {
	    
	    Label label = null;
	    if(text == null) {
	        label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
	    } else {
	        label = new Label(parent, SWT.NONE);
	        label.setText(text);
	    }
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = horizontalSpan;
		label.setLayoutData(gd);
		
		return label;
	}
	
	/**
	 * The box starts unchecked here; initializeFields later sets it from the stored boolean for
	 * key.
	 */
	protected Button addCheckBox(Composite parent, String label, String key, int numColumns, int indent) {
	    
		Button checkBox = new Button(parent, SWT.CHECK);
		checkBox.setText(label);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = numColumns;
		gd.horizontalIndent = indent;
		checkBox.setLayoutData(gd);
		checkBox.addListener(SWT.Selection, fCheckBoxListener);

		fCheckBoxes.put(checkBox, key);
		
		return checkBox;
	}

	protected Control[] addLabelledTextField(Composite parent, String labelText, String key, int textLimit, int indentation, boolean isNumber) {
		return addLabelledTextField(parent, labelText, key, textLimit, indentation, isNumber, SWT.NONE);
	}

	/**
	 * Returns the label and the text box in that order. A textLimit of -1 lets the box fill the
	 * row; otherwise, for example, a limit of 5 gives a box six characters wide and caps typing at
	 * 5.
	 */
	protected Control[] addLabelledTextField(Composite parent, String labelText, String key, int textLimit, int indentation, boolean isNumber, int style) {
	    
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);

		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalIndent = indentation;
		label.setLayoutData(gd);

		// style is combined into the Text style bits.
		Text textBox = new Text(parent, SWT.BORDER | SWT.SINGLE | style);
		if (textLimit == -1) {
			gd = new GridData(GridData.FILL_HORIZONTAL);
		} else {			
			gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			gd.widthHint = new PixelConverter(parent).convertWidthInCharsToPixels(textLimit + 1);
			textBox.setTextLimit(textLimit);
		}		
		textBox.setLayoutData(gd);
		
		fTextFields.put(textBox, key);

		// Numeric fields go through numberFieldChanged, which stores the text only once it
		// validates; other fields store every edit.
		if (isNumber) {
			fNumberFields.add(textBox);
			textBox.addModifyListener(fNumberFieldListener);
		} else {
			textBox.addModifyListener(fTextFieldListener);
		}

		return new Control[] { label, textBox };
	}
	
	protected Link createLink(Composite parent, String text) {
	    return createLink(parent, text, 1);
	}

	protected Link createLink(Composite parent, String text, int horizontalSpan) {
	    
		Link link = new Link(parent, SWT.NONE);
		link.setText(text);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = horizontalSpan;
		link.setLayoutData(gd);
		
		if (linkListener == null) {		    
			linkListener = new Listener() {
			    
				public void handleEvent(Event event) {				   
				    // event.text holds the target of the clicked link; empty text becomes null,
				    // and nothing is launched.
				    String url  = StringUtils.makeNullIfEmpty(event.text);
					if (url != null) {                        
                        Program.launch(url);					    
					}
				}
			};
		}
		link.addListener(SWT.Selection, linkListener);
		link.addListener(SWT.DefaultSelection, linkListener);		
		
		return link;
	}
	
	public void dispose() {
		super.dispose();	
		
		// Drops the button-to-key entries once the page's controls are disposed.
		if (fCheckBoxes != null)
		    fCheckBoxes.clear();
	}

	public void createControl(Composite parent) {
	    
		// The overlay store must be loaded before the controls exist. initialize runs after
		// super.createControl because the helpers register their widgets only while the contents
		// are being built.
		if (fOverlayStore != null) {
			fOverlayStore.load();
			fOverlayStore.start();
		}
		super.createControl(parent);
		
		if (fOverlayStore != null)
			initialize();
	}

	public boolean performOk() {		
	    
	    // Without a plugin nothing is propagated or saved, yet true is still returned and the page
	    // closes.
	    Plugin plugin = getPlugin();
		if (plugin != null) {
		    
			if (fOverlayStore != null)
				fOverlayStore.propagate();
			plugin.savePluginPreferences();
		}
		return true;
	}

	public void performDefaults() {
	    
		if (fOverlayStore != null) {
			// Defaults are loaded into the overlay store first, so the following initialize shows
			// them in the widgets.
			fOverlayStore.loadDefaults();
			initialize();
		}
		super.performDefaults();
	}
	
	protected abstract Plugin getPlugin();
	
	protected abstract String getPluginId();
	
	protected abstract OverlayPreferenceStore.OverlayKey[] createOverlayStoreKeys();
	
	/**
	 * Runs after each checkbox toggle, once the new value is in the overlay store.
	 */
	protected void onFieldChanged(String key, Control button) {}
	
	protected void initialize() {
		initializeFields();
	}
	
	private void initializeFields() {
	    
		// Both callers in this class reach here only when the overlay store is non-null.
		IPreferenceStore store = getOverlayPreferenceStore();

		Iterator iter = fCheckBoxes.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getValue();
			// each box follows its stored value, so Restore Defaults can also clear it
			Button b = (Button) entry.getKey();
			b.setSelection(store.getBoolean(key));
		}

		iter = fTextFields.keySet().iterator();
		while (iter.hasNext()) {
			Text text = (Text) iter.next();
			String key = (String) fTextFields.get(text);
			text.setText(store.getString(key));
		}
		
		// Setting each text above fires its modify listener, which may post an error, so the
		// status is replaced once all fields are filled.
		updateStatus(new StatusInfo(getPluginId()));
	}	
	
	protected void numberFieldChanged(Text textControl) {
		
		String number = textControl.getText();
		IStatus status = validatePositiveNumber(number);
		
		// Get the key of the field which changed.
		String key = (String) fTextFields.get(textControl);
		// A null status means the text is a valid number. Only then is it stored and the
		// subclass's validate consulted; for example, "-3" leaves the store unchanged and shows an
		// error.
		if (status == null || !status.matches(IStatus.ERROR)) {
		    
		    // Store value
		    if (fOverlayStore != null)
		        fOverlayStore.setValue(key, number);

		    // The result of validate replaces the status, so the default null clears any earlier
		    // error.
		    status = validate(key);
		}
		updateStatus(status);
	}
	
	protected IStatus validate(String key) {
		return null;
	}
	
	protected void textFieldChanged(String key, Text textControl) {
		if (fOverlayStore != null)
			fOverlayStore.setValue(key, textControl.getText());
	}
	
	/**
	 * Returns null for valid input. An empty string gives the empty-input error. "0" and "12"
	 * pass, while "-1", "abc" and values beyond int range such as "99999999999" give the
	 * invalid-input error with the text inserted.
	 */
	protected IStatus validatePositiveNumber(String number) {
	    
		StatusInfo status = null;
		String errorMessage = null;
		if (number.length() == 0) {
			errorMessage = PrefMessages.Pre_empty_input;
		} else {
			try {
				int value = Integer.parseInt(number);
				if (value < 0)
					errorMessage = Message.format(PrefMessages.Pre_invalid_input, number);
			} catch (NumberFormatException e) {
				errorMessage = Message.format(PrefMessages.Pre_invalid_input, number);
			}
		}
		if (errorMessage != null) {
			status = new StatusInfo(getPluginId());
			status.setError(errorMessage);
		}
		return status;
	}
	
	protected void updateStatus(IStatus status) {
		// A null or OK status makes the page valid; any other severity blocks OK.
		setValid(status == null || status.isOK());
		applyToStatusLine(status);
	}
	
	protected void applyToStatusLine(IStatus status) {

	    if (status == null) {
		    
	        setMessage(null);
			setErrorMessage(null);
	    }else {
	        
	        String message = status.getMessage();
	        switch (status.getSeverity()) {
			case IStatus.OK:
				setMessage(message, NONE);
				setErrorMessage(null);
				break;
			case IStatus.INFO:
				setMessage(message, INFORMATION);
				setErrorMessage(null);
				break;
			case IStatus.WARNING:
				setMessage(message, WARNING);
				setErrorMessage(null);
				break;
			// Covers ERROR and any other severity. An empty message is turned into null, so the
			// error area is cleared instead of showing blank.
			default:
				if (message.length() == 0) {
					message = null;
				}
				setMessage(null);
				setErrorMessage(message);
				break;
			}
	    }
	}
}
