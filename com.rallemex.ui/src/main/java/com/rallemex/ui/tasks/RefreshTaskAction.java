/*
 * Workbench action that remembers the resources in the current selection and asks TaskBuilder to
 * rescan them when run.
 */
package com.rallemex.ui.tasks;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RefreshTaskAction implements IObjectActionDelegate
{
  /**
   * Rebuilt on every selection change; being a set, it holds an element selected twice only once.
   */
  private Set fResources = new HashSet();

  public void run(IAction action)
  {
    if (fResources.size() > 0)
    {
      // refreshResources does nothing unless TaskBuilder.startup has run. Clearing after the
      // hand-off means a second run with no new selection does nothing.
      TaskBuilder.refreshResources(fResources);
      fResources.clear();
    }
  }

  public void selectionChanged(IAction action, ISelection selection)
  {
    if (fResources.size() > 0)
      fResources.clear();

    if (selection instanceof IStructuredSelection)
    {
      for (Iterator iterator = ((IStructuredSelection)selection).iterator(); iterator.hasNext();)
      {
        Object element = iterator.next();
        if (element instanceof IResource)
        {
          fResources.add(element);
        }
        else if (element instanceof IAdaptable)
        {
          // Elements that are not resources themselves count only if they adapt to IResource.
          Object resource = ((IAdaptable)element).getAdapter(IResource.class);
          if (resource instanceof IResource)
            fResources.add(resource);
        }
      }
    }
  }

  public void setActivePart(IAction action, IWorkbenchPart targetPart)
  {
  }

}
