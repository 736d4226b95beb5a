/*
 * Shows a resizable dialog listing the workspace's projects, sorted by name with decorated
 * workbench labels, and lets the user pick one. Each selection change goes through
 * doSelectionChanged, which records the selection result and reports an error status unless
 * exactly one project is selected. The dialog starts in that error state because the initial
 * selection is empty. Double-clicking a row acts like pressing OK.
 */
package com.rallemex.ui.preferences;

import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.util.StatusInfo;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceSorter;

/**
 * Dialog to choose a project.
 *
 * @see SelectionStatusDialog
 */
public class ProjectSelectionDialog extends SelectionStatusDialog {
  /** The table viewer (lists all projects). */
  private TableViewer fTableViewer;

  /** The size of the table widget. */
  private final static int SIZING_SELECTION_WIDGET_HEIGHT = 250;
  /**
   * Width hint for the project table; the height hint above is its counterpart.
   */
  private final static int SIZING_SELECTION_WIDGET_WIDTH = 300;

  public ProjectSelectionDialog(Shell parent) {
    super(parent);
    setTitle(PrefMessages.ProjectSelectionDialog_title);
    setMessage(PrefMessages.ProjectSelectionDialog_desciption);
    // Allow resize:
    setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite contents = (Composite) super.createDialogArea(parent);
    Font font = parent.getFont();
    contents.setFont(font);
    // Shows the message set in the constructor, placed above the table.
    createMessageArea(contents);
    fTableViewer = new TableViewer(contents, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        // The selection is turned into an array so doSelectionChanged can check how many projects
        // are chosen.
        doSelectionChanged(((IStructuredSelection) event.getSelection()).toArray());
      }
    });
    fTableViewer.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(DoubleClickEvent event) {
        // The result was already recorded by the selection listener when the row was selected, so
        // OK acts on that project.
        okPressed();
      }
    });
    // The table grabs extra space in both directions, so it grows when the resizable dialog is
    // enlarged.
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    data.heightHint = SIZING_SELECTION_WIDGET_HEIGHT;
    data.widthHint = SIZING_SELECTION_WIDGET_WIDTH;
    fTableViewer.getTable().setLayoutData(data);
    fTableViewer.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(), UIPlugin
        .getDefault()
        .getWorkbench()
        .getDecoratorManager()
        .getLabelDecorator()));
    fTableViewer.setContentProvider(new IStructuredContentProvider() {
      @Override
      public void dispose() {
      }

      @Override
      public Object[] getElements(Object element) {
        // The input is cast to IWorkspace, so setInput must be given the workspace, as it is
        // below.
        return ((IWorkspace) element).getRoot().getProjects();
      }

      @Override
      public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      }
    });
    fTableViewer.setSorter(new ResourceSorter(ResourceSorter.NAME));
    fTableViewer.getControl().setFont(font);
    fTableViewer.setInput(ResourcesPlugin.getWorkspace());
    // Starts with an empty selection, giving an error status and a null result until a project is
    // picked.
    doSelectionChanged(new Object[] {});
    Dialog.applyDialogFont(contents);
    return contents;
  }

  /**
   * Sets the status info dependent on the selection.
   *
   * @param selection List of projects (currently one project max!)
   */
  private void doSelectionChanged(Object[] selection) {
    // Any count other than one, such as zero when nothing is selected, is treated as no valid
    // choice.
    if (selection.length != 1) {
      // An error status with an empty message blocks OK without showing any text.
      updateStatus(new StatusInfo(IStatus.ERROR, "com.rallemex.ui", ""));
      this.setSelectionResult(null);
    } else {
      updateStatus(new StatusInfo());
      this.setSelectionResult(selection);
    }
  }

  /**
   * Left empty because doSelectionChanged already stores the result on every selection change.
   */
  @Override
  protected void computeResult() {
  }
}
