/*
 * Modal dialog that collects a snippet's name, optional icon and template text, and on OK builds a
 * new PaletteSnippet that callers read through getSnippet. Every document change re-validates the
 * text against the snippet context type into fValidationStatus. Name edits check for an empty
 * label or one already used in the category. updateButtons merges both checks into the status that
 * drives the OK button and the message. The source viewer gets content assist from
 * fTemplateProcessor, keyboard shortcuts, and a context menu of undo, edit and assist actions
 * whose enablement follows the viewer's state.
 */
package com.rallemex.ui.palette;

import com.rallemex.palette.PaletteCategory;
import com.rallemex.palette.PaletteSnippet;
import com.rallemex.ui.internal.UIMessages;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.preferences.TemplateVariableProcessor;
import com.rallemex.ui.preferences.TextEditorTemplateMessages;
import com.rallemex.ui.text.SnippetContextType;
import com.rallemex.ui.util.StatusInfo;
import com.rallemex.util.ImageProvider;
import com.rallemex.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Dialog to create or edit a palette snippet.
 */
public class SnippetDialog extends StatusDialog {
	
	private PaletteCategory fCategory;
	/** The snippet being edited, <code>null</code> if a new snippet is created */
	private PaletteSnippet fSnippet;
	/**
	 * Result built in okPressed; stays null when the dialog is cancelled.
	 */
	private PaletteSnippet fNewSnippet;

	private Text fNameText;
    /**
     * Optional source of icon names and images; it must be set before the dialog area is created
     * for the picker to be filled.
     */
    private ImageProvider fImageProvider;
	private ImagePicker fImagePicker;
	/**
	 * Created in createDialogArea, so the actions and key handlers that use it need the dialog
	 * area built first.
	 */
	private SourceViewer fPatternEditor;
	
	/** 
	 * Suppresses the empty or duplicate name message until the name field has been edited or left.
	 */
	private boolean fSuppressError= true;

	/**
	 * Validates template text in doSourceChanged and is also handed to fTemplateProcessor in the
	 * constructor.
	 */
	private TemplateContextType fContextType= new SnippetContextType();
	private Button fInsertVariableButton;
	
	/**
	 * Map of global actions. Key is the global action's id, value the
	 * action.
	 */
	private Map fGlobalActions= new HashMap(10); 
	/**
	 * List of selection dependent actions
	 */
	private List fSelectionActions= new ArrayList(3);
	
	/**
	 * The current validation status.
	 */
	private StatusInfo fValidationStatus;
	
	/**
	 * Shared with the content assistant built in createViewer.
	 */
	final TemplateVariableProcessor fTemplateProcessor= new TemplateVariableProcessor();

	/**
	 * Creates a dialog to create or edit a snippet.
	 * 
	 * @param parent  the parent shell
	 * @param category  the category the snippet belongs to
	 * @param snippet  the snippet to edit, or <code>null</code> if a new snippet should be created.
	 */
	public SnippetDialog(Shell parent, PaletteCategory category, PaletteSnippet snippet) {
		super(parent);
		this.fSnippet= snippet;
		this.fCategory= category;
		setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
		if ( snippet == null ) setTitle( "New Snippet" );
		else setTitle( "Edit Snippet" );
		
		fValidationStatus= new StatusInfo();
		fTemplateProcessor.setContextType(fContextType);
	}
	
	public void setImageProvider( ImageProvider imageProvider ) {
	    this.fImageProvider = imageProvider;
	}

	/*
	 * @see org.eclipse.jface.window.Window#create()
	 */
	public void create() {
		super.create();
		// A null fNameText counts as enabled. A new snippet starts with an empty name, so OK
		// starts disabled; only the buttons are updated, so no message is shown yet.
		boolean enabled = fNameText == null || fNameText.getText().trim().length() != 0;
		if (!enabled) {
			StatusInfo status= new StatusInfo();
			status.setError( UIMessages.Name_empty );
			updateButtonsEnableState(status);
		}
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// One listener serves the name field (Modify, FocusOut) and the insert-variable button
		// (Selection), told apart by event type.
		Listener listener= new Listener() {
			public void handleEvent(Event event) {
				if (SWT.Modify == event.type)
					doTextWidgetChanged(event.widget);
				else if (SWT.FocusOut == event.type) {
					// Leaving the name field the first time ends suppression, so an empty name is
					// reported even if nothing was typed.
					if (fSuppressError) {
						fSuppressError= false;
						updateButtons();
					}
				} else if (SWT.Selection == event.type) {
					// Focus moves to the viewer first so the proposals open at its caret.
					fPatternEditor.getTextWidget().setFocus();
					fPatternEditor.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
				}
			}
		};
		
		// name
		createLabel(composite, "&Name:");

        Composite nameComposite = new Composite( composite, SWT.NONE );
        nameComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        GridLayout nameLayout = new GridLayout();
        nameLayout.numColumns = 2;
        nameLayout.marginWidth = 0;
        nameLayout.marginHeight = 0;
        nameComposite.setLayout( nameLayout );
		fNameText= createText(nameComposite);
		if ( fSnippet != null ) fNameText.setText( fSnippet.getLabel() );
		fNameText.addListener(SWT.Modify, listener);
		fNameText.addListener(SWT.FocusOut, listener);
		
		fImagePicker = new ImagePicker( nameComposite, SWT.NONE );
		if ( fImageProvider != null ) {
		    String[] names = fImageProvider.getImages();
		    // Names are sorted and images fetched in the same order, so images[i] belongs to
		    // names[i]. With no names the picker stays empty and no current icon is preselected.
		    if ( names != null && names.length > 0 ) {
		        Arrays.sort( names );
		        Image[] images = new Image[ names.length ];
		        for ( int i = 0 ; i < names.length ; i++ ) {
		            images[ i ] = fImageProvider.getImage( names[ i ] );
		        }
		        fImagePicker.setImages( names, images );
		        if ( fSnippet != null ) fImagePicker.setImageName( fSnippet.getIconURL() );
		    }
		}
		
		// pattern
		Label patternLabel= createLabel(composite, "&Snippet");
		patternLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		String pattern= null;
		if (fSnippet != null)
			pattern= fSnippet.toSource();
		// A new snippet starts with an empty document.
		fPatternEditor= createEditor(composite, pattern == null ? "" : pattern); //$NON-NLS-1$

		// filler
		Label filler= new Label(composite, SWT.NONE);
		filler.setLayoutData(new GridData());
		
		// insert variable
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridLayout buttonLayout= new GridLayout();
		buttonLayout.marginWidth= 0;
		buttonLayout.marginHeight= 0;
		buttonComposite.setLayout(buttonLayout);
		buttonComposite.setLayoutData(new GridData());
		
		fInsertVariableButton= new Button(buttonComposite, SWT.NONE);
		fInsertVariableButton.setLayoutData(getButtonGridData(fInsertVariableButton));
		fInsertVariableButton.setText("Insert &Variable...");
		fInsertVariableButton.addListener(SWT.Selection, listener);

		initializeActions();
		applyDialogFont(composite);
		return composite;
	}
	
	private void doTextWidgetChanged(Widget w) {
		if (w == fNameText) {
			fSuppressError= false;
			updateButtons();
		}
	}

	private void doSourceChanged( IDocument document ) {
	    String pattern = document.get();
		// Reset first so an earlier error disappears once the text validates.
		fValidationStatus.setOK();

		if ( fContextType != null ) {
			try {
				// The exception's message becomes the status text; it reaches the dialog only when
				// updateButtons does not replace it with a name status.
				fContextType.validate( pattern );
			} catch (TemplateException e) {
				fValidationStatus.setError(e.getLocalizedMessage());
			}
		}

		updateUndoAction();
		updateButtons();
	}

	// ------ layout helpers ------------
		
	private static GridData getButtonGridData(Button button) {
		GridData data= new GridData(GridData.FILL_HORIZONTAL);
		return data;
	}
	
	private static Label createLabel(Composite parent, String text) {
		Label label= new Label(parent, SWT.NONE);
		label.setText(text);
		GridData data= new GridData();
		label.setLayoutData(data);
		return label;
	}

	private static Text createText(Composite parent) {
		Text text= new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	/**
	 * Hook for subclasses to prepare the snippet document before it is shown.
	 */
	protected void setupDocument(IDocument document) {
	}

	private SourceViewer createEditor(Composite parent, String text) {
		
		SourceViewer viewer= createViewer(parent);
		
		IDocument document= new Document(text);
		// Subclasses see the document before the viewer is attached to it.
		setupDocument(document);
		
		viewer.setEditable( true );
		viewer.setDocument( document );
		
		// Height follows the text, clamped to 5..12 lines: a 3-line snippet gets 5 lines, a
		// 20-line one gets 12.
		int nLines= document.getNumberOfLines();
		if (nLines < 5)
			nLines= 5;
		else if (nLines > 12)
			nLines= 12;
			
		Control control= viewer.getControl();
		GridData data= new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint= convertWidthInCharsToPixels(80);
		data.heightHint= convertHeightInCharsToPixels(nLines);
		control.setLayoutData(data);

		viewer.addTextListener(new ITextListener() {
			public void textChanged(TextEvent event) {
				// Events without a document event come from the viewer alone, not from an edit,
				// and are skipped.
				if (event.getDocumentEvent() != null)
					doSourceChanged(event.getDocumentEvent().getDocument());
			}
		});
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateSelectionDependentActions();
			}
		});		
		
		// Prepended so these shortcuts are seen before the text widget handles the key.
		viewer.prependVerifyKeyListener(new VerifyKeyListener() {
			public void verifyKey(VerifyEvent event) {
				handleVerifyKeyPressed(event);
			}
		});
		
		return viewer;
	}
	
	/**
	 * Creates the viewer to be used in this dialog. Subclasses may override, but must
	 * returns instances of <code>SourceViewer</code>.
	 * 
	 * @param parent the parent control
	 * @return the template source viewer
	 */
	protected SourceViewer createViewer(Composite parent) {
		// No vertical or overview ruler; content assist is the only feature the configuration
		// supplies.
		SourceViewer viewer= new SourceViewer(parent, null, null, false, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		viewer.configure(new SourceViewerConfiguration() {
			public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
				ContentAssistant assistant= new ContentAssistant();
				// Auto activation lets the processor's trigger characters open proposals while
				// typing; auto insert applies a single proposal at once.
				assistant.enableAutoActivation(true);
				assistant.enableAutoInsert(true);
				assistant.setContentAssistProcessor(fTemplateProcessor, IDocument.DEFAULT_CONTENT_TYPE);
				return assistant;
			}
		});
		return viewer;
	}
	
	
	private void handleVerifyKeyPressed(VerifyEvent event) {
		// early pruning to slow down normal typing as little as possible
		if (!event.doit)
			return;
		// Only MOD1 on its own qualifies; MOD1 combined with Shift or another modifier passes
		// through unchanged.
		if (event.stateMask != SWT.MOD1) {
			return;
		}
		
		// MOD1+Space triggers content assist, MOD1+Z undoes
		boolean doit= true;
		switch (event.character) {
			case ' ':
				fPatternEditor.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
				doit= false;
				break;
			case 0x1A:
				fPatternEditor.doOperation(ITextOperationTarget.UNDO);
				doit= false;
				break;
		}
		
		// Clearing doit stops the widget from also acting on a key handled here.
		event.doit= doit;
	}
	
	private void initializeActions() {
		
		TextViewerAction action;		
		// Each action wraps one text operation of the viewer; the map keys are the ids used by the
		// menu and the update helpers.
		action= new TextViewerAction(fPatternEditor, ITextOperationTarget.UNDO);
		action.setText(TextEditorTemplateMessages.EditTemplateDialog_undo);
		fGlobalActions.put(ITextEditorActionConstants.UNDO, action);

		action= new TextViewerAction(fPatternEditor, ITextOperationTarget.CUT);
		action.setText(TextEditorTemplateMessages.EditTemplateDialog_cut);
		fGlobalActions.put(ITextEditorActionConstants.CUT, action);

		action= new TextViewerAction(fPatternEditor, ITextOperationTarget.COPY);
		action.setText(TextEditorTemplateMessages.EditTemplateDialog_copy);
		fGlobalActions.put(ITextEditorActionConstants.COPY, action);

		action= new TextViewerAction(fPatternEditor, ITextOperationTarget.PASTE);
		action.setText(TextEditorTemplateMessages.EditTemplateDialog_paste);
		fGlobalActions.put(ITextEditorActionConstants.PASTE, action);

		action= new TextViewerAction(fPatternEditor, ITextOperationTarget.SELECT_ALL);
		action.setText(TextEditorTemplateMessages.EditTemplateDialog_select_all);
		fGlobalActions.put(ITextEditorActionConstants.SELECT_ALL, action);

		action= new TextViewerAction(fPatternEditor, ISourceViewer.CONTENTASSIST_PROPOSALS);
		action.setText(TextEditorTemplateMessages.EditTemplateDialog_content_assist);
		fGlobalActions.put("ContentAssistProposal", action); //$NON-NLS-1$
		
		// Only these three are refreshed on selection changes; undo is refreshed from
		// doSourceChanged instead.
		fSelectionActions.add(ITextEditorActionConstants.CUT);
		fSelectionActions.add(ITextEditorActionConstants.COPY);
		fSelectionActions.add(ITextEditorActionConstants.PASTE);

		MenuManager manager= new MenuManager(null, null);
		// The menu is emptied and refilled by fillContextMenu each time it opens, so enablement is
		// read fresh.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});

		StyledText text= fPatternEditor.getTextWidget();
		text.setMenu(manager.createContextMenu(text));		
	}
	
	private void fillContextMenu(IMenuManager manager) {
		
		// Groups are added in the order undo, edit, templates, and the last two are preceded by
		// separator lines.
		manager.add(new GroupMarker("group.undo")); //$NON-NLS-1$
		manager.appendToGroup("group.undo", (IAction) fGlobalActions.get(ITextEditorActionConstants.UNDO)); //$NON-NLS-1$
		
		manager.add(new Separator("group.edit")); //$NON-NLS-1$
             		
		manager.appendToGroup("group.edit", (IAction) fGlobalActions.get(ITextEditorActionConstants.CUT)); //$NON-NLS-1$
		manager.appendToGroup("group.edit", (IAction) fGlobalActions.get(ITextEditorActionConstants.COPY)); //$NON-NLS-1$
		manager.appendToGroup("group.edit", (IAction) fGlobalActions.get(ITextEditorActionConstants.PASTE)); //$NON-NLS-1$

		manager.appendToGroup("group.edit", (IAction) fGlobalActions.get(ITextEditorActionConstants.SELECT_ALL)); //$NON-NLS-1$
		
		manager.add(new Separator("templates"));//$NON-NLS-1$
		manager.appendToGroup("templates", (IAction) fGlobalActions.get("ContentAssistProposal")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private void updateSelectionDependentActions() {
		Iterator iterator= fSelectionActions.iterator();
		while (iterator.hasNext())
			updateAction((String)iterator.next());
	}
	
	private void updateUndoAction() {
		IAction action= (IAction)fGlobalActions.get(ITextEditorActionConstants.UNDO);
		if (action instanceof IUpdate)
			((IUpdate) action).update();
	}
	
	private void updateAction(String actionId) {
		IAction action= (IAction)fGlobalActions.get(actionId);
		if (action instanceof IUpdate)
			((IUpdate) action).update();
	}

	private void updateButtons() {
		// The template status is the default; a name problem replaces it entirely.
		StatusInfo status= fValidationStatus;
		String name = fNameText.getText();
		
		if (StringUtils.isEmpty(name)) {
			// While suppressed, an empty name yields a plain OK status, so nothing is shown until
			// the user has typed in or left the field.
			status = new StatusInfo();
			if (!fSuppressError)
				status.setError(UIMessages.Name_empty);
		} else if (fSnippet == null || ! name.equals( fSnippet.getLabel() ) ) {
			List snippets= fCategory.getSnippets();
			for (int i= 0; i < snippets.size(); i++) {
				PaletteSnippet snippet= (PaletteSnippet) snippets.get(i);
				// Compared by identity so the edited snippet is not counted as its own duplicate.
				if (fSnippet == snippet)
					continue;
					
				if (name.equals(snippet.getLabel())) {
					status = new StatusInfo();
					if (!fSuppressError)
						status.setWarning(UIMessages.Name_exists);
					break;
				}
			}
		}
		updateStatus(status);
	}
	
	/**
	 * Returns the edited or created snippet.
	 * 
	 * @return the snippet
	 */
	public PaletteSnippet getSnippet() {
		return fNewSnippet;
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// A fresh snippet is always built, with one Text node holding the whole document;
		// SnippetAction copies its fields into an edited snippet.
		fNewSnippet = new PaletteSnippet();
		fNewSnippet.setLabel( fNameText.getText() );
		PaletteSnippet.Text node = new PaletteSnippet.Text();
		node.appendContent( fPatternEditor.getDocument().get() );
		fNewSnippet.setNode( node );
		
		String imageName = fImagePicker.getImageName();
		// The icon name is set only when one was picked, and the image also needs fImageProvider.
		if ( imageName != null ) {
			fNewSnippet.setIconURL( imageName );
			if ( fImageProvider != null ) fNewSnippet.setIcon( fImageProvider.getImage( imageName ) );
		}

		super.okPressed();
	}

    protected IDialogSettings getDialogBoundsSettings() {
        // Keyed by class name, so subclasses store their size and position separately; the section
        // is created on first use.
        String sectionName= getClass().getName() + "_dialogBounds";
        IDialogSettings settings = UIPlugin.getDefault().getDialogSettings();
        IDialogSettings section= settings.getSection(sectionName);
        if (section == null)
            section= settings.addNewSection(sectionName);
        return section;
    }
	
    /**
	 * Connects an <code>IAction</code> to a text viewer operation code. The action
	 * is updated when the selection changes in the viewer.
	 */
	private static class TextViewerAction extends Action implements IUpdate {
		
		/**
		 * -1 means no operation, and run then does nothing.
		 */
		private int fOperationCode= -1;
		private ITextOperationTarget fOperationTarget;

		public TextViewerAction(ITextViewer viewer, int operationCode) {
			fOperationCode= operationCode;
			// Target taken once at construction; a null target keeps the action disabled.
			fOperationTarget= viewer.getTextOperationTarget();
			update();		
		}
			
		/*
		 * @see org.eclipse.ui.texteditor.IUpdate#update()
		 */
		public void update() {
			
			// The ENABLED property change is fired only when the state actually flips.
			boolean wasEnabled= isEnabled();
			boolean isEnabled= (fOperationTarget != null && fOperationTarget.canDoOperation(fOperationCode));			
			setEnabled(isEnabled);
			if (wasEnabled != isEnabled) 
				firePropertyChange(ENABLED, wasEnabled ? Boolean.TRUE : Boolean.FALSE, isEnabled ? Boolean.TRUE : Boolean.FALSE);
		}
		
		/*
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			if (fOperationCode != -1 && fOperationTarget != null) 
				fOperationTarget.doOperation(fOperationCode);	
		}
	}
	
}
