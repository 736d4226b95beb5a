/*
 * Abstract base for a text editor that sets up a folding source viewer, tab-to-space conversion,
 * snippet insertion from a palette, drag-and-drop of structured items, outline linkage and a set
 * of text actions, leaving partitioning, folding, outline, configuration and declaration lookup to
 * subclasses. The constructor sets the document provider. createSourceViewer builds a
 * PlainSourceViewer with projection and folding support, and createPartControl then installs the
 * selection listener, turns on folding, starts tab conversion and may prompt for a license.
 * doSetInput registers a setup participant and partitions the new document. Preference changes go
 * through handlePreferenceStoreChanged, which can put folding work off via ToggleFoldingRunner
 * until the editor is visible; PlainSourceViewer reads fTabConverter on every document command.
 */
package com.rallemex.ui.editors;

import com.rallemex.palette.IPaletteSupport;
import com.rallemex.palette.PaletteSnippet;
import com.rallemex.palette.PaletteSupport;
import com.rallemex.ui.actions.ChangeCaseAction;
import com.rallemex.ui.actions.FoldingActionGroup;
import com.rallemex.ui.actions.GotoMatchingBracketAction;
import com.rallemex.ui.actions.TabsAction;
import com.rallemex.ui.internal.UIMessages;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.text.CorrectionCommandInstaller;
import com.rallemex.ui.text.IConfigurable;
import com.rallemex.ui.text.IFoldingSupport;
import com.rallemex.ui.text.IReconcilingParticipant;
import com.rallemex.ui.text.TextDocumentProvider;
import com.rallemex.ui.text.TextTools;
import com.rallemex.ui.util.Compatibility;
import com.rallemex.util.IDragSource;
import com.rallemex.util.StringUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.formatter.IFormattingContext;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ISourceViewerExtension2;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.CaseAction;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public abstract class PlainTextEditor extends TextEditor implements
        IReconcilingParticipant, IDropHandler {

    /**
     * Operation codes used by OperationAction and the context menu; the base canDoOperation
     * refuses every code, so a subclass must override both canDoOperation and doOperation to
     * enable them.
     */
    protected static final int SHOW_OUTLINE = 1;
    protected static final int SHOW_HIERARCHY = 2;
    /**
     * Static, so once any editor instance schedules the license prompt, no later instance of this
     * class or its subclasses checks again while the class stays loaded.
     */
    private static boolean gCheckLicense = true;
    /**
     * Filled from the editor input at the end of doSetInput; null before the first input is set.
     */
    private IPath fPath;
    private DNDSupport fDNDSupport;

    private IPaletteSupport fPaletteSupport;
    /**
     * Non-null exactly while tab conversion is on: startTabConversion creates it,
     * stopTabConversion clears it, and PlainSourceViewer checks it for each document command.
     */
    private TabConverter fTabConverter;

    /**
     * Made by the subclass factory in createSourceViewer; when null, the folding ruler menu,
     * reconcile forwarding and folding preference handling are all skipped.
     */
    private IFoldingSupport foldingSupport;

    /**
     * The one runner, if any, waiting for this editor to become visible; the runner sets and
     * clears this field itself.
     */
    private ToggleFoldingRunner fFoldingRunner;
    private ProjectionSupport fProjectionSupport;
    private FoldingActionGroup fFoldingGroup;
    private AbstractSelectionChangedListener fOutlineListener;
    private EditorSelectionChangedListener fEditorSelectionChangedListener;

    protected IContentOutlinePage fContentOutlinePage;
    private CorrectionCommandInstaller fCorrectionCommands;

    /**
     * Lookup order is the outline page, then the palette support, then projection support, then
     * the superclass; the palette support is made on the first request and cached, so every caller
     * gets the same instance until dispose.
     */
    public Object getAdapter(Class required) {
        if (IContentOutlinePage.class.equals(required)) {
            return getContentOutlinePage();
        } else if (IPaletteSupport.class.equals(required)) {
            if (fPaletteSupport == null)
                fPaletteSupport = new TextPaletteSupport(this);
            return fPaletteSupport;
        }
        // Projection support exists only after createSourceViewer, so requests made earlier fall
        // straight through to the superclass.
        if (fProjectionSupport != null) {
            Object adapter = fProjectionSupport.getAdapter(
                    getSourceViewer(), required);

            if (adapter != null)
                return adapter;
        }
        return super.getAdapter(required);
    }

    public PlainTextEditor() {
        super();
        // The provider is set in the constructor so it is in place before any input is set.
        setDocumentProvider(UIPlugin.getDefault().getDocumentProvider());
    }

    public IPath getPath() {
        return fPath;
    }

    /**
     * Each helper is released and its field cleared; the outline listener is removed from the page
     * before the page is disposed, and the editor selection listener is removed before
     * super.dispose runs.
     */
    public void dispose() {
        if (fProjectionSupport != null) {
            fProjectionSupport.dispose();
            fProjectionSupport = null;
        }
        if (fCorrectionCommands != null) {
            fCorrectionCommands.deregisterCommands();
            fCorrectionCommands = null;
        }
        if (fContentOutlinePage != null) {
            if (fOutlineListener != null) {
                fOutlineListener.uninstall(fContentOutlinePage);
                fOutlineListener = null;
            }
            fContentOutlinePage.dispose();
            fContentOutlinePage = null;
        }
        if (fEditorSelectionChangedListener != null) {
            fEditorSelectionChangedListener
                    .uninstall(getSelectionProvider());
            fEditorSelectionChangedListener = null;
        }

        if (fPaletteSupport != null) {
            fPaletteSupport.setPaletteProvider(null);
            fPaletteSupport = null;
        }

        fDNDSupport = null;

        super.dispose();
    }

    public ISourceViewer getViewer() {
        return getSourceViewer();
    }

    /**
     * Returns the selection as a region anchored at the end away from the caret, with a negative
     * length when the caret sits at the start. Example: widget selection x=10, y=5 with caret at
     * 10 gives (15, -5); with caret at 15 it gives (10, 5); an empty selection gives (x, 0).
     */
    protected IRegion getSignedSelection(ISourceViewer viewer) {

        StyledText text = viewer.getTextWidget();
        Point selection = text.getSelectionRange();

        if (text.getCaretOffset() == selection.x) {
            selection.x = selection.x + selection.y;
            selection.y = -selection.y;
        }

        // Only the offset is mapped from widget to model coordinates, which differ when text above
        // is folded; the length is kept as is.
        selection.x = widgetOffset2ModelOffset(viewer, selection.x);

        return new Region(selection.x, selection.y);
    }

    /**
     * Default does nothing; subclasses that support bracket matching override it.
     */
    public void gotoMatchingBracket(boolean select) {
    }

    public void createPartControl(Composite parent) {
        super.createPartControl(parent);

        // The cast holds because createSourceViewer returns a ProjectionViewer; a subclass
        // overriding the five-argument factory must keep returning one.
        ProjectionViewer projectionViewer = (ProjectionViewer) getSourceViewer();

        fEditorSelectionChangedListener = new EditorSelectionChangedListener();
        fEditorSelectionChangedListener.install(getSelectionProvider());

        // A new projection viewer starts with folding off, so one toggle turns it on when the
        // subclass enables folding.
        if (isFoldingEnabled() && projectionViewer.canDoOperation(ProjectionViewer.TOGGLE)) {
            projectionViewer.doOperation(ProjectionViewer.TOGGLE);
        }

        if (isTabConversionEnabled()) {
            startTabConversion();
        }

        // Checked after the viewer and listeners are set up, so a prompt is only scheduled for a
        // fully created part.
        if (gCheckLicense)
            checkLicense();
    }

    /**
     * Returns false when the stored preference already records this version, so the prompt is
     * asked for at most once per version and store; otherwise it writes a fresh value and returns
     * true. With no preference store it returns true every time.
     */
    private final boolean showLicenseDialog() {
        IPreferenceStore preferenceStore = UIPlugin.getDefault()
                .getPreferenceStore();
        if (preferenceStore != null) {
            // Packs the parts into one number: (1 << 16) | (6 << 8) | 23 = 65536 + 1536 + 23 =
            // 67095.
            int major = 1, minor = 6, micro = 23;
            long versionStored = preferenceStore.getLong("rallemex.ver");
            long version = (major << 16) | (minor << 8) | micro;
            // The stored layout holds a shift count from bit 48 up and the version shifted left by
            // that count below it. Reading takes the shift from the top, shifts the value back
            // down and keeps 24 bits. Example with shift 3: stored = (3 << 48) | (67095 << 3);
            // stored >> 3 masked gives 67095, since the shift field lands at bit 45, outside the
            // mask. Zero means nothing was stored yet.
            if (versionStored != 0
                    && ((versionStored >> (int) (versionStored >> 48 & 0xffffff)) & 0xffffffL) == version) {
                return false;
            }
            // Math.random() is in [0, 1), so the shift is 1 to 15; the 17-bit version shifted by
            // at most 15 stays below bit 32 and never overlaps the shift field.
            int shift = (int) (Math.random() * 15 + 1);
            preferenceStore.setValue("rallemex.ver", ((long) shift << 48)
                    | (version << shift));
        }
        return true;
    }

    /**
     * A valid license returns at once without touching the static flag. Otherwise, when
     * showLicenseDialog asks for it, the flag is cleared for all editors and the prompt is posted
     * with asyncExec so it runs after part creation returns; the shell is checked again because
     * the editor may be closed by then.
     */
    protected void checkLicense() {
        if (UIPlugin.getDefault().getLicense().isValid())
            return;

        if (showLicenseDialog()) {
            gCheckLicense = false;
            getSite().getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    Shell shell = getSite().getShell();
                    if (shell != null && !shell.isDisposed()) {
                        UIPlugin.getDefault().getLicense().promptForLicense(shell);
                    }
                }
            });
        }
    }

    /**
     * Called as a reconciling participant; folding is updated before the outline page, which is
     * only reached when it also takes part in reconciling.
     */
    public void reconcile() {
        if (foldingSupport != null) {
            foldingSupport.reconcile();
        }
        if (fContentOutlinePage instanceof IReconcilingParticipant) {
            ((IReconcilingParticipant) fContentOutlinePage).reconcile();
        }
    }

    /**
     * Registers every action under the IDs that the context menus and key bindings look up later;
     * the correction commands registered at the end are deregistered in dispose.
     */
    protected void createActions() {
        super.createActions();

        ResourceBundle resourceBundle = UIMessages.getResourceBundle();

        // Subclasses supply the folding group; the base returns null, and getFoldingActionGroup
        // hands back whatever was made here.
        fFoldingGroup = createFoldingActions();

        IAction action;

        action = new ContentAssistAction(resourceBundle,
                "ContentAssistProposal_", this);
        action
                .setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
        setAction("ContentAssistProposal", action);
        markAsStateDependentAction("ContentAssistProposal", true);

        action = new TextOperationAction(resourceBundle,
                "ContentAssistContextInformation_", this,
                ISourceViewer.CONTENTASSIST_CONTEXT_INFORMATION);
        action
                .setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_CONTEXT_INFORMATION);
        setAction("ContentAssistContextInformation", action);
        markAsStateDependentAction("ContentAssistContextInformation", true);

        TextOperationAction sourceAction = new TextOperationAction(
                resourceBundle, "ShowInfo_", this,
                ISourceViewer.INFORMATION, true);
        // The info action wraps the plain information operation as its source action.
        action = new InformationDispatchAction(resourceBundle,
                "ShowInfo_", this, sourceAction);
        action.setActionDefinitionId("com.rallemex.ui.edit.show_info");
        setAction("com.rallemex.ui.edit.show_info", action);

        action = new TextOperationAction(resourceBundle, "Format_", this,
                ISourceViewer.FORMAT);
        action.setActionDefinitionId("com.rallemex.ui.edit.text.format");
        setAction("com.rallemex.ui.edit.text.format", action);
        markAsStateDependentAction("com.rallemex.ui.edit.text.format", true);

        // Registered under IDs the superclass also fills; setAction refuses the superclass's
        // CaseAction for those IDs, so these ChangeCaseAction instances are the ones that stay.
        action = new ChangeCaseAction(this, ChangeCaseAction.UPPER_CASE);
        action.setText(UIMessages.UpperCase_text);
        action.setToolTipText(UIMessages.UpperCase_text);
        action
                .setActionDefinitionId(ITextEditorActionDefinitionIds.UPPER_CASE);
        setAction("UpperCase", action);

        action = new ChangeCaseAction(this, ChangeCaseAction.LOWER_CASE);
        action.setText(UIMessages.LowerCase_text);
        action
                .setActionDefinitionId(ITextEditorActionDefinitionIds.LOWER_CASE);
        setAction("LowerCase", action);

        action = new ChangeCaseAction(this, ChangeCaseAction.INVERT);
        action.setText(UIMessages.InvertCase_text);
        action.setActionDefinitionId("com.rallemex.ui.edit.text.invertCase");
        setAction("com.rallemex.ui.edit.text.invertCase", action);

        action = new ChangeCaseAction(this, ChangeCaseAction.CAPITALIZE);
        action.setText(UIMessages.Capitalize_text);
        action.setActionDefinitionId("com.rallemex.ui.edit.text.capitalize");
        setAction("com.rallemex.ui.edit.text.capitalize", action);

        action = new TabsAction(this);
        action.setText(UIMessages.Tabs2Spaces_text);
        action.setActionDefinitionId("com.rallemex.ui.edit.text.tab2space");
        setAction("com.rallemex.ui.edit.text.tab2space", action);

        action = new OperationAction(this, SHOW_OUTLINE);
        action.setText(UIMessages.ShowOutline_text);
        action.setToolTipText(UIMessages.ShowOutline_tooltip);
        action.setDescription(UIMessages.ShowOutline_description);
        action.setActionDefinitionId("com.rallemex.ui.edit.show_outline");
        setAction("com.rallemex.ui.edit.show_outline", action);

        action = new OperationAction(this, SHOW_HIERARCHY);
        action.setText(UIMessages.OpenHierarchy_text);
        action.setToolTipText(UIMessages.OpenHierarchy_tooltip);
        action.setDescription(UIMessages.OpenHierarchy_description);
        action.setActionDefinitionId("com.rallemex.ui.edit.open_hierarchy");
        setAction("com.rallemex.ui.edit.open_hierarchy", action);

        action = new OpenAction(this);
        setAction("com.rallemex.ui.edit.open_editor", action);

        action = new GotoMatchingBracketAction(this, false);
        action
                .setActionDefinitionId("com.rallemex.ui.edit.text.goto.matching.bracket");
        setAction("GotoMatchingBracket", action);

        action = new GotoMatchingBracketAction(this, true);
        action
                .setActionDefinitionId("com.rallemex.ui.edit.text.select.matching.bracket");
        setAction("SelectMatchingBracket", action);

        // State-dependent actions update when the editor's editable state changes,
        // selection-dependent ones when the selection changes; the tab conversion action only
        // follows the state.
        markAsStateDependentAction("UpperCase", true);
        markAsSelectionDependentAction("UpperCase", true);
        markAsStateDependentAction("LowerCase", true);
        markAsSelectionDependentAction("LowerCase", true);
        markAsStateDependentAction("com.rallemex.ui.edit.text.capitalize", true);
        markAsSelectionDependentAction("com.rallemex.ui.edit.text.capitalize", true);
        markAsStateDependentAction("com.rallemex.ui.edit.text.invertCase", true);
        markAsSelectionDependentAction("com.rallemex.ui.edit.text.invertCase", true);
        markAsStateDependentAction("com.rallemex.ui.edit.text.tab2space", true);

        fCorrectionCommands = new CorrectionCommandInstaller();
        fCorrectionCommands.registerCommands(this);
    }

    /**
     * A CaseAction under UpperCase or LowerCase is dropped whichever order registration happens
     * in; any other action or ID passes through to the superclass.
     */
    public void setAction(String actionID, IAction action) {
        if (("UpperCase".equals(actionID) || "LowerCase".equals(actionID))
                && action instanceof CaseAction) {
            // force simple UPPER and lower case
            return;

        }
        super.setAction(actionID, action);
    }

    /**
     * Line start and select-to-line-start are replaced with SmartLineStartAction, which first asks
     * determineLineStartPosition and falls back to the default position.
     */
    protected void createNavigationActions() {
        super.createNavigationActions();

        StyledText textWidget = getSourceViewer().getTextWidget();

        IAction action;

        action = new SmartLineStartAction(this, textWidget, false);
        action
                .setActionDefinitionId(ITextEditorActionDefinitionIds.LINE_START);
        setAction(ITextEditorActionDefinitionIds.LINE_START, action);

        action = new SmartLineStartAction(this, textWidget, true);
        action
                .setActionDefinitionId(ITextEditorActionDefinitionIds.SELECT_LINE_START);
        setAction(ITextEditorActionDefinitionIds.SELECT_LINE_START, action);
    }

    /**
     * Adds a show group marker, the open items and a Format submenu. The hierarchy and outline
     * items appear only when canDoOperation allows them, so the base class shows just the
     * open-editor item.
     */
    public void editorContextMenuAboutToShow(IMenuManager menu) {
        super.editorContextMenuAboutToShow(menu);

        menu.insertAfter("group.open", new GroupMarker("group.show"));
        addAction(menu, "group.open", "com.rallemex.ui.edit.open_editor");
        if (canDoOperation(SHOW_HIERARCHY))
            addAction(menu, "group.open", "com.rallemex.ui.edit.open_hierarchy");
        if (canDoOperation(SHOW_OUTLINE))
            addAction(menu, "group.open", "com.rallemex.ui.edit.show_outline");

        MenuManager formatMenu = new MenuManager(
                UIMessages.FormatMenu_Text, "format");
        formatMenu.add(getAction("com.rallemex.ui.edit.text.format"));
        formatMenu.add(getAction("com.rallemex.ui.edit.text.tab2space"));
        formatMenu.add(new Separator());
        formatMenu.add(getAction("UpperCase"));
        formatMenu.add(getAction("LowerCase"));
        formatMenu.add(getAction("com.rallemex.ui.edit.text.capitalize"));
        formatMenu.add(getAction("com.rallemex.ui.edit.text.invertCase"));
        menu.insertAfter("group.edit", formatMenu);
    }

    /**
     * A single key binding scope replaces the default text editing scope.
     */
    protected void initializeKeyBindingScopes() {
        setKeyBindingScopes(new String[]{"com.rallemex.ui.textEditScope"});
    }

    /**
     * Sets the context menu IDs the workbench uses for the text and ruler menus of this editor.
     */
    protected void initializeEditor() {
        setEditorContextMenuId("#TextEditorContext");
        setRulerContextMenuId("#TextRulerContext");
    }

    /**
     * The folding submenu appears only when folding support exists and expects actions registered
     * under these four IDs.
     */
    protected void rulerContextMenuAboutToShow(IMenuManager menu) {
        super.rulerContextMenuAboutToShow(menu);
        if (foldingSupport != null) {
            IMenuManager foldingMenu = new MenuManager("F&olding", "projection");
            menu.appendToGroup("rulers", foldingMenu);

            foldingMenu.add(getAction("FoldingToggle"));
            foldingMenu.add(getAction("FoldingExpandAll"));
            foldingMenu.add(getAction("FoldingCollapseAll"));
            foldingMenu.add(getAction("FoldingRestore"));
        }
    }

    /**
     * On the first call, when no configuration exists yet, nothing is built; later store changes
     * rebuild the configuration from the new store.
     */
    protected void setPreferenceStore(IPreferenceStore store) {
        super.setPreferenceStore(store);

        if (getSourceViewerConfiguration() != null) {
            SourceViewerConfiguration svc = createSourceViewerConfiguration(store);
            setSourceViewerConfiguration(svc);
        }
    }

    /**
     * A configuration that reports the change wins; otherwise the superclass decides.
     */
    protected boolean affectsTextPresentation(PropertyChangeEvent event) {

        SourceViewerConfiguration config = getSourceViewerConfiguration();
        if (config instanceof IConfigurable) {
            if (((IConfigurable) config).affectsTextPresentation(event))
                return true;
        }
        return super.affectsTextPresentation(event);
    }

    /**
     * tab.char, folding and drag-and-drop properties are handled here and return early. For those
     * properties neither the configuration nor the superclass sees the event.
     */
    protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {

        // Before the part control exists there is no viewer, and the change is ignored.
        ISourceViewer sourceViewer = getSourceViewer();

        if (sourceViewer == null)
            return;

        final String property = event.getProperty();

        // A new tab size applies to a running conversion at once.
        if (fTabConverter != null && ("tab.size".equals(property) || "tab.default".equals(property)
                || "tabWidth".equals(property)))
            fTabConverter.setNumberOfSpacesPerTab(getTabSize());

        // tabs / spaces
        if ("tab.char".equals(property)) {
            // The early return means tab.char never reaches the configuration or the superclass.
            if (isTabConversionEnabled()) {
                startTabConversion();
            } else {
                stopTabConversion();
            }
            return;
        }

        // folding
        if (foldingSupport != null) {
            // The folding support classifies the property as a control change, an option change,
            // or neither.
            int type = foldingSupport.affects(property);

            // Folding on/off change: with no pending runner a new one is made with switchMode set
            // and runs now or when visible. With a runner pending, switchMode is flipped, so two
            // changes while hidden cancel out; example: off to on sets true, back to off sets
            // false, and nothing toggles on display.
            if (IFoldingSupport.CONTROL == type) {
                if (sourceViewer instanceof ProjectionViewer) {
                    // switch folding mode
                    if (fFoldingRunner == null) {
                        // The new runner is stored in fFoldingRunner only if runWhenNextVisible
                        // finds the editor hidden.
                        ToggleFoldingRunner folding = new ToggleFoldingRunner();
                        folding.switchMode = true;
                        folding.runWhenNextVisible();
                    } else {
                        fFoldingRunner.switchMode = !fFoldingRunner.switchMode;
                    }
                }
                return;
            }
            // Option change: the folding support is reconfigured now or when next visible; a
            // pending runner just gets changeOption set.
            if (IFoldingSupport.OPTION == type) {

                if (fFoldingRunner == null) {
                    ToggleFoldingRunner folding = new ToggleFoldingRunner();
                    folding.changeOption = true;
                    folding.runWhenNextVisible();
                } else {
                    fFoldingRunner.changeOption = true;
                }
                return;
            }
        }

        // drag and drop
        if (fDNDSupport != null) {
            // The drag-and-drop preference ID may be null, in which case the property goes on to
            // the configuration and superclass.
            String dragAndDropId = Compatibility.getTextDragAndDropId();
            if (dragAndDropId != null && dragAndDropId.equals(property)) {
                IPreferenceStore store = getPreferenceStore();
                if (store != null && store.getBoolean(dragAndDropId)) {
                    fDNDSupport.setTextDragSupport(true);
                } else {
                    fDNDSupport.setTextDragSupport(false);
                }
                return;
            }
        }

        // Every property not consumed above reaches the configuration first and then the
        // superclass.
        SourceViewerConfiguration config = getSourceViewerConfiguration();
        if (config instanceof IConfigurable) {
            ((IConfigurable) config).changeConfiguration(event);
        }
        super.handlePreferenceStoreChanged(event);

    }

    /**
     * Partitions the document with the subclass's partitioning name and text tools.
     */
    protected void setupPartitioner(IDocument document) {
        getTextTools().setupDocumentPartitioner(document,
                getDocumentPartitioning());
    }

    /**
     * When the input changes after the viewer exists, the viewer is unconfigured and configured
     * again, with decoration support uninstalled around it and reinstalled on the current store.
     * The setup participant is registered for the input before super.doSetInput loads it; the path
     * and partitioner are set up afterwards, also when the provider is not a TextDocumentProvider.
     */
    protected void doSetInput(IEditorInput input) throws CoreException {
        ISourceViewer sourceViewer = getSourceViewer();
        if (sourceViewer != null) {
            getSourceViewerDecorationSupport(sourceViewer).uninstall();
            if (sourceViewer instanceof ISourceViewerExtension2) {
                ((ISourceViewerExtension2) sourceViewer).unconfigure();
            }
            sourceViewer.configure(getSourceViewerConfiguration());
            getSourceViewerDecorationSupport(sourceViewer).install(
                    getPreferenceStore());
        }
        IDocumentProvider provider = getDocumentProvider();
        if (provider instanceof TextDocumentProvider) {
            DocumentSetupParticipant participant = new DocumentSetupParticipant(
                    this, getDocumentPartitioning());
            TextDocumentProvider tdp = (TextDocumentProvider) provider;
            tdp.setParticipant(input, participant);
        }
        super.doSetInput(input);
        fPath = Compatibility.getPath(input);
        setupPartitioner(provider.getDocument(input));
    }

    /**
     * The page is made on first request and the outline listener is created once and installed on
     * it; if the subclass returns null, creation is tried again on the next call.
     */
    protected IContentOutlinePage getContentOutlinePage() {
        if (fContentOutlinePage == null) {
            fContentOutlinePage = createContentOutlinePage();
            if (fContentOutlinePage != null) {
                if (fOutlineListener == null)
                    fOutlineListener = new OutlineSelectionChangedListener();
                fOutlineListener.install(fContentOutlinePage);
            }
        }
        return fContentOutlinePage;
    }

    /**
     * The superclass annotation access and overview ruler fields are filled before the viewer is
     * made because the five-argument factory is given the overview ruler. Projection support is
     * installed, then the subclass folding support is configured and installed on the viewer.
     */
    protected ISourceViewer createSourceViewer(Composite parent,
            IVerticalRuler verticalRuler, int styles) {

        fAnnotationAccess = getAnnotationAccess();
        fOverviewRuler = createOverviewRuler(getSharedColors());

        ProjectionViewer viewer = (ProjectionViewer) createSourceViewer(parent,
                verticalRuler, getOverviewRuler(), isOverviewRulerVisible(),
                styles);

        fProjectionSupport = new ProjectionSupport(viewer,
                getAnnotationAccess(), getSharedColors());
        fProjectionSupport.setHoverControlCreator(new HoverControlCreator(
                this));
        fProjectionSupport.install();

        foldingSupport = createFoldingSupport();
        if (foldingSupport != null) {
            foldingSupport.configure(getPreferenceStore(), false);
            foldingSupport.install(viewer);
        }

        // Called for its side effect of creating the decoration support for this viewer; the
        // result is not needed here.
        getSourceViewerDecorationSupport(viewer);

        return viewer;
    }

    /**
     * Subclasses may override this factory, but createPartControl and createSourceViewer cast its
     * result to ProjectionViewer.
     */
    protected ISourceViewer createSourceViewer(Composite parent,
            IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
            boolean isOverviewRulerVisible, int styles) {
        return new PlainSourceViewer(this, parent, verticalRuler,
                overviewRuler, isOverviewRulerVisible, styles);
    }

    /**
     * With no store the width is 4. If tab.default is false, tab.size is parsed with -1 as the
     * fallback; a negative result falls back to tabWidth. Example: tab.default false and tab.size
     * "2" gives 2; tab.default true gives tabWidth.
     */
    protected int getTabSize() {
        IPreferenceStore store = getPreferenceStore();
        if (store == null)
            return 4;
        int result = -1;
        if (!store.getBoolean("tab.default")) {
            result = StringUtils.toInt(store.getString("tab.size"), -1);
        }
        if (result < 0) {
            result = store.getInt("tabWidth");
        }
        return result;
    }

    /**
     * Called right after a converter is made and before its width is set; subclasses can override
     * it to install another line tracker.
     */
    protected void configureTabConverter() {
        if (fTabConverter != null) {
            fTabConverter.setLineTracker(new DefaultLineTracker());
        }
    }

    /**
     * Unlike getTabSize, this needs a non-null preference store.
     */
    protected boolean isTabConversionEnabled() {
        return getPreferenceStore().getBoolean("tab.char");
    }

    /**
     * Does nothing while conversion is already running; otherwise makes and configures the
     * converter and refreshes the viewer's indent prefixes from the configuration.
     */
    protected void startTabConversion() {
        if (fTabConverter == null) {
            fTabConverter = new TabConverter();
            configureTabConverter();
            fTabConverter.setNumberOfSpacesPerTab(getTabSize());

            ISourceViewer viewer = getSourceViewer();
            if (viewer instanceof PlainSourceViewer) {
                PlainSourceViewer plainViewer = (PlainSourceViewer) viewer;
                plainViewer.updateIndentationPrefixes();
            }
        }
    }

    /**
     * Clearing the field stops conversion at once, since PlainSourceViewer checks it per command;
     * indent prefixes are then refreshed.
     */
    protected void stopTabConversion() {
        if (fTabConverter != null) {
            fTabConverter = null;

            ISourceViewer viewer = getSourceViewer();
            if (viewer instanceof PlainSourceViewer) {
                PlainSourceViewer plainViewer = (PlainSourceViewer) viewer;
                plainViewer.updateIndentationPrefixes();
            }
        }
    }

    /**
     * Text drag starts disabled when the preference ID or the store is missing. Once fDNDSupport
     * is set, handlePreferenceStoreChanged also reacts to later changes of that preference.
     */
    protected void initializeDragAndDrop(ISourceViewer viewer) {

        fDNDSupport = new DNDSupport(this);
        boolean textDragEnabled = false;
        String id = Compatibility.getTextDragAndDropId();
        if (id != null) {
            IPreferenceStore store = getPreferenceStore();
            if (store != null) {
                textDragEnabled = store.getBoolean(id);
            }
        }
        fDNDSupport.install(textDragEnabled);
    }

    /**
     * Returns null for a DROP_NONE event, a viewer without a document, a position that maps to no
     * offset, or selection data that yields no text; otherwise a DropAction inserting the text at
     * the model offset.
     */
    public IDropAction getDropAction(ITextViewer viewer, DropTargetEvent event) {
        if (event.detail == DND.DROP_NONE)
            return null;

        IDocument document = viewer.getDocument();

        if (document != null) {
            int offset = getDropOffset(viewer, event.x, event.y);
            if (offset >= 0) {

                String text = getDropData(document, offset, event);
                if (text != null)
                    return new DropAction(text, offset);
            }
        }
        return null;
    }

    /**
     * Hook called by the outline listener on each outline (post-)selection change; default does
     * nothing.
     */
    protected void onOutlineSelectionChanged(SelectionChangedEvent event) {
    }

    /**
     * Hook called by the editor listener on each source (post-)selection change; default does
     * nothing.
     */
    protected void onSourceSelectionChanged(SelectionChangedEvent event) {
    }

    //============ private =======================

    private static class PlainSourceViewer extends ProjectionViewer {

        private final PlainTextEditor editor;

        public PlainSourceViewer(PlainTextEditor editor, Composite parent,
                IVerticalRuler ruler, IOverviewRuler overviewRuler,
                boolean showsAnnotationOverview, int styles) {
            super(parent, ruler, overviewRuler, showsAnnotationOverview,
                    styles);
            this.editor = editor;
        }

        /**
         * Auto-edit strategies run first in super; when the viewer ignores them, tab conversion is
         * skipped as well.
         */
        protected void customizeDocumentCommand(DocumentCommand command) {
            super.customizeDocumentCommand(command);

            if (isIgnoringAutoEditStrategies())
                return;

            if (editor.fTabConverter != null)
                editor.fTabConverter.customizeDocumentCommand(getDocument(),
                        command);
        }

        /**
         * Sets indent prefixes per configured content type; a content type whose configuration
         * returns null or no prefixes keeps whatever prefixes it had.
         */
        public void updateIndentationPrefixes() {
            SourceViewerConfiguration config = editor.getSourceViewerConfiguration();
            String[] contentTypes = config.getConfiguredContentTypes(this);
            for (int i = 0; i < contentTypes.length; i++) {
                String[] prefixes = config.getIndentPrefixes(this,
                        contentTypes[i]);
                if (prefixes != null && prefixes.length > 0) {
                    setIndentPrefixes(prefixes, contentTypes[i]);
                }
            }
        }

        /**
         * A formatting context from the text tools for the current input is preferred; without
         * tools or a context, the viewer default is used.
         */
        protected IFormattingContext createFormattingContext() {
            TextTools tools = editor.getTextTools();
            IFormattingContext context = null;
            if (tools != null) {
                context = tools.createFormattingContext(
                        editor.getEditorInput());
            }
            return context == null ? super.createFormattingContext() : context;
        }
    }

    /**
     * Inserts the snippet's source at the start of the current selection, or at 0 when no range is
     * reported. Nothing happens for a null snippet, an input that fails validation, a missing
     * viewer or document, or empty source text; focus goes to the text widget before insertion.
     */
    protected void applySnippet(PaletteSnippet snippet) {

        if (snippet == null)
            return;

        if (!validateEditorInputState())
            return;

        ISourceViewer viewer = getViewer();
        if (viewer == null)
            return;
        IDocument document = viewer.getDocument();
        if (document == null)
            return;

        int offset = 0;

        Point selectedRange = viewer.getSelectedRange();
        if (selectedRange != null) {
            offset = selectedRange.x;
        }

        String text = snippet.toSource();
        if (text != null && text.length() > 0) {
            // set focus
            viewer.getTextWidget().setFocus();
            // apply
            new DropAction(text, offset).apply(viewer);
        }
    }

    // ==================== private inner classes ===========================

    private static final class OpenAction extends Action {

        private final PlainTextEditor editor;

        public OpenAction(PlainTextEditor editor) {
            this.editor = editor;
            setText(UIMessages.OpenAction_text);
            setActionDefinitionId("com.rallemex.ui.edit.open_editor");
        }

        /**
         * Opens the declaration at the start offset of a text selection; any other kind of
         * selection does nothing.
         */
        public void run() {
            int caret = -1;
            ISelection selection = editor.getSelectionProvider().getSelection();
            if (selection instanceof ITextSelection) {
                caret = ((ITextSelection) selection).getOffset();
            }
            if (caret != -1) {
                editor.openDeclaration(caret);
            }
        }
    }

    /**
     * Runs one editor operation code, only when canDoOperation allows it at run time.
     */
    private static final class OperationAction extends Action {

        private int fOperation;
        private final PlainTextEditor editor;

        public OperationAction(PlainTextEditor editor, int operation) {
            this.editor = editor;
            fOperation = operation;
        }

        public void run() {
            if (editor.canDoOperation(fOperation)) {
                editor.doOperation(fOperation);
            }
        }
    }

    private static class TextPaletteSupport extends PaletteSupport {

        private final PlainTextEditor editor;

        private TextPaletteSupport(PlainTextEditor editor) {
            super();
            this.editor = editor;
        }

        /**
         * Each editor has its own palette support, and only the one that is the page's active
         * editor inserts the snippet.
         */
        protected void onApplySnippet(PaletteSnippet snippet) {
            if (editor.getSite().getPage().getActiveEditor() == editor) {
                editor.applySnippet(snippet);
            }
        }

        /**
         * Snippet changes are passed on to the editor whether or not it is active.
         */
        protected void onSnippetChanged(PaletteSnippet snippet) {
            editor.snippetChanged(snippet);
        }
    }

    protected static class SmartLineStartAction extends AbstractTextEditor.LineStartAction {

        private final PlainTextEditor editor;

        public SmartLineStartAction(PlainTextEditor editor,
                StyledText text, boolean doSelect) {
            // LineStartAction is an inner class of AbstractTextEditor, so the superclass
            // constructor needs the editor as its enclosing instance.
            editor.super(text, doSelect);
            this.editor = editor;
        }

        protected int getLineStartPosition(IDocument document, String line,
                int length, int offset) {

            // In linked mode the editor hook is skipped; a result of -1 from the hook also falls
            // back to the default line-start position.
            int index = -1;
            if (LinkedModeModel.getModel(document, offset) == null) {
                index = editor.determineLineStartPosition(document, line,
                        length, offset);
            }
            if (index == -1)
                index = super.getLineStartPosition(document, line, length,
                        offset);

            return index;
        }
    }

    /**
     * Holds folding work for later. Flags set while the editor is hidden accumulate, and run
     * applies them once the part listener sees the editor become visible.
     */
    private final class ToggleFoldingRunner implements IPartListener2 {

        private boolean switchMode;
        private boolean changeOption;

        private IWorkbenchPage fPage;

        /**
         * changeOption reconfigures folding support first; switchMode toggles projection only when
         * the current mode differs from isFoldingEnabled, so the mode always ends matching the
         * preference.
         */
        private void run() {
            ISourceViewer viewer = getSourceViewer();

            if (viewer instanceof ProjectionViewer) {

                if (changeOption && foldingSupport != null) {
                    foldingSupport.configure(getPreferenceStore(), !switchMode);
                }

                if (switchMode) {
                    ProjectionViewer projectionViewer = (ProjectionViewer) viewer;
                    // a change was made while the viewer was inactive, reinitialize
                    if (projectionViewer.isProjectionMode() != isFoldingEnabled()) {
                        if (projectionViewer
                                .canDoOperation(ProjectionViewer.TOGGLE))
                            projectionViewer.doOperation(ProjectionViewer.TOGGLE);
                    }
                }
            }
        }

        /**
         * Removes the part listener and clears the pending-runner field only when this runner is
         * the pending one.
         */
        private void cancel() {
            if (fPage != null) {
                fPage.removePartListener(this);
                fPage = null;
            }
            if (fFoldingRunner == this)
                fFoldingRunner = null;
        }

        /**
         * When a runner is already pending, that runner is cancelled and this one is dropped
         * without running. Otherwise a hidden editor registers this runner and waits; a visible
         * editor or a missing site runs it at once.
         */
        public void runWhenNextVisible() {
            if (fFoldingRunner != null) {
                fFoldingRunner.cancel();
                return;
            } else {
                IWorkbenchPartSite site = getSite();
                if (site != null) {
                    IWorkbenchPage page = site.getPage();
                    if (!page.isPartVisible(PlainTextEditor.this)) {
                        fPage = page;
                        fFoldingRunner = this;
                        page.addPartListener(this);
                        return;
                    }
                }
            }
            run();
        }

        /**
         * Closing the editor discards the pending work.
         */
        public void partClosed(IWorkbenchPartReference partRef) {
            if (PlainTextEditor.this.equals(partRef.getPart(false))) {
                cancel();
            }
        }

        /**
         * The runner is cancelled first, so the field and listener are cleared before its work
         * runs.
         */
        public void partVisible(IWorkbenchPartReference partRef) {
            if (PlainTextEditor.this.equals(partRef.getPart(false))) {
                cancel();
                run();
            }
        }

        public void partActivated(IWorkbenchPartReference partRef) {
        }

        public void partBroughtToTop(IWorkbenchPartReference partRef) {
        }

        public void partDeactivated(IWorkbenchPartReference partRef) {
        }

        public void partOpened(IWorkbenchPartReference partRef) {
        }

        public void partHidden(IWorkbenchPartReference partRef) {
        }

        public void partInputChanged(IWorkbenchPartReference partRef) {
        }
    }

    /**
     * Forwards outline page selection events to onOutlineSelectionChanged.
     */
    private class OutlineSelectionChangedListener extends
            AbstractSelectionChangedListener {
        public void selectionChanged(SelectionChangedEvent event) {
            onOutlineSelectionChanged(event);
        }
    }

    /**
     * Forwards editor selection events to onSourceSelectionChanged.
     */
    private class EditorSelectionChangedListener extends
            AbstractSelectionChangedListener {
        public void selectionChanged(SelectionChangedEvent event) {
            onSourceSelectionChanged(event);
        }
    }

    /**
     * Maps display coordinates into the widget and finds the offset there. If no character is at
     * that point and it lies at or below the last line, it tries the last line at the same x, else
     * appends at the end; higher up it drops at the end of the line under y. The widget offset is
     * then mapped to the model, via ITextViewerExtension5 when available (handles folding), else
     * by adding the visible region offset.
     */
    protected int getDropOffset(ITextViewer viewer, int x, int y) {
        int offset = -1;
        StyledText widget = viewer.getTextWidget();
        Point location = widget.getDisplay().map(null, widget, x, y);
        try {
            offset = widget.getOffsetAtLocation(location);
        } catch (IllegalArgumentException ex) {

            // x is beyond the end of the line, try y coordinate
            StyledTextContent content = widget.getContent();
            int count = content.getCharCount();
            Point coord = widget.getLocationAtOffset(count);
            // if y is more than the bottom of the last char, append
            if (location.y >= coord.y) {
                try {
                    offset = widget.getOffsetAtLocation(new Point(location.x, coord.y));
                } catch (IllegalArgumentException ex1) {
                    // append
                    offset = count;
                }
            } else {
                try {
                    // Above the last line, the widget's line at the same y gives the line start,
                    // and the drop goes to the end of that line.
                    int lineStart = widget.getOffsetAtLine(widget.getLineIndex(location.y));
                    // compute end of line
                    offset = count;
                    // The line index is read back from content so its text length can give the
                    // line end; count stays the answer if that line is out of range.
                    int line = content.getLineAtOffset(lineStart);

                    if (line < content.getLineCount()) {
                        String lineText = content.getLine(line);
                        if (lineText != null)
                            offset = lineStart + lineText.length();
                    }
                } catch (IllegalArgumentException ex2) {
                    // Any failure leaves -1, which getDropAction treats as no drop.
                    offset = -1;
                }
            }
        }
        if (offset == -1)
            return offset;

        if (viewer instanceof ITextViewerExtension5)
            return ((ITextViewerExtension5) viewer).widgetOffset2ModelOffset(offset);
        return offset + viewer.getVisibleRegion().getOffset();
    }

    /**
     * Collects items from the platform local selection transfer (only a non-empty structured
     * selection) or the product's own transfer. Each IDragSource item gives source text for a
     * direction: copy 0, link 1, anything else 2. Empty texts and other items are skipped; pieces
     * are joined with the document's default line delimiter, looked up once when a second piece
     * appears. Example: items A, a plain object, B give "A" + delimiter + "B"; no text at all
     * gives null.
     */
    protected String getDropData(IDocument document, int offset,
            DropTargetEvent event) {

        Collection list = null;
        TransferData type = event.currentDataType;
        if (LocalSelectionTransfer.getTransfer().isSupportedType(type)) {
            ISelection selection = LocalSelectionTransfer.getTransfer()
                    .getSelection();
            if (!selection.isEmpty()
                    && selection instanceof IStructuredSelection) {
                list = ((IStructuredSelection) selection).toList();
            }
        } else if (com.rallemex.util.LocalSelectionTransfer.getInstance()
                .isSupportedType(type)) {
            list = com.rallemex.util.LocalSelectionTransfer.getInstance()
                    .getSelection();
        }

        if (list == null || list.size() <= 0) {
            return null;
        }
        String delimiter = null;
        String text;
        Iterator iterator = list.iterator();
        StringBuffer buffer = new StringBuffer();

        int direction;
        switch (event.detail) {
            case DND.DROP_COPY:
                direction = 0;
                break;
            case DND.DROP_LINK:
                direction = 1;
                break;
            default:
                direction = 2;
                break;
        }

        while (iterator.hasNext()) {
            text = null;
            Object item = iterator.next();
            if (item instanceof IDragSource)
                text = ((IDragSource) item).toSource(direction);
            if (text != null && text.length() > 0) {
                if (buffer.length() > 0) {
                    if (delimiter == null)
                        delimiter = TextUtilities.getDefaultLineDelimiter(document);
                    buffer.append(delimiter);
                }
                buffer.append(text);
            }
        }
        if (buffer.length() > 0)
            return buffer.toString();
        return null;
    }

    /**
     * Install and uninstall choose post-selection or plain selection events by the same test, so a
     * listener is always removed from the same kind of list it was added to.
     */
    protected abstract class AbstractSelectionChangedListener implements
            ISelectionChangedListener {

        /**
         * Installs this selection changed listener with the given selection
         * provider. If the selection provider is a post selection provider,
         * post selection changed events are the preferred choice, otherwise
         * normal selection changed events are requested.
         *
         * @param selectionProvider the selection provider
         */
        public void install(ISelectionProvider selectionProvider) {
            if (selectionProvider == null)
                return;

            if (selectionProvider instanceof IPostSelectionProvider) {
                IPostSelectionProvider provider = (IPostSelectionProvider) selectionProvider;
                provider.addPostSelectionChangedListener(this);
            } else {
                selectionProvider.addSelectionChangedListener(this);
            }
        }

        /**
         * Removes this selection changed listener from the given selection
         * provider.
         *
         * @param selectionProvider the selection provider
         */
        public void uninstall(ISelectionProvider selectionProvider) {
            if (selectionProvider == null)
                return;

            if (selectionProvider instanceof IPostSelectionProvider) {
                IPostSelectionProvider provider = (IPostSelectionProvider) selectionProvider;
                provider.removePostSelectionChangedListener(this);
            } else {
                selectionProvider.removeSelectionChangedListener(this);
            }
        }
    }

    /**
     * Lets callers reinitialize folding; without folding support nothing happens.
     */
    public void resetProjection() {
        if (foldingSupport != null)
            foldingSupport.initialize();
    }

    public FoldingActionGroup getFoldingActionGroup() {
        return fFoldingGroup;
    }

    /**
     * Default refuses every operation, which hides the outline and hierarchy menu items and makes
     * OperationAction do nothing.
     */
    protected boolean canDoOperation(int operation) {
        return false;
    }

    protected void doOperation(int operation) {
    }

    /**
     * Default has no folding actions, so getFoldingActionGroup returns null.
     */
    protected FoldingActionGroup createFoldingActions() {
        return null;
    }

    public abstract TextTools getTextTools();

    /**
     * Compared against the viewer's projection mode when folding is switched on or off.
     */
    protected abstract boolean isFoldingEnabled();

    /**
     * May return null, which turns off all folding handling in this class.
     */
    protected abstract IFoldingSupport createFoldingSupport();

    /**
     * Receives the model offset at the start of the text selection from OpenAction.
     */
    protected abstract void openDeclaration (int offset);

    protected abstract String getDocumentPartitioning();

    protected abstract SourceViewerConfiguration createSourceViewerConfiguration(
            IPreferenceStore preferenceStore);

    /**
     * May return null; getContentOutlinePage then tries again on the next call.
     */
    protected abstract IContentOutlinePage createContentOutlinePage();

    /**
     * Returning -1 means the default line-start position is used.
     */
    protected int determineLineStartPosition(IDocument document,
            String line, int length, int offset) {
        return -1;
    }

    protected void snippetChanged(PaletteSnippet snippet) {
    }

    /**
     * Default offers no correction for any message.
     */
    public ICompletionProposal findCorrection(String message) {
        return null;
    }
}
