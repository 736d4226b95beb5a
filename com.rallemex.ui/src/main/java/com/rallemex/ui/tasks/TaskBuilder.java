/*
 * Keeps one workspace listener, created by startup and removed by shutdown. After each workspace
 * change it collects the files whose contents changed and passes them to a single lazily created
 * TaskJob. refreshResources feeds that same job explicit resources, but only while the listener is
 * installed.
 */
package com.rallemex.ui.tasks;

import com.rallemex.ui.internal.UIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class TaskBuilder implements IResourceChangeListener, IResourceDeltaVisitor
{
  /**
   * The installed instance; null before startup and after shutdown.
   */
  private static TaskBuilder gScanner;

  private TaskJob fJob;
  /**
   * Reused for each change event: emptied before the delta walk and again after the files are
   * handed to the job.
   */
  private List resources = new ArrayList();

  public static void startup()
  {
    if (gScanner == null)
    {
      gScanner = new TaskBuilder();
      ResourcesPlugin.getWorkspace().addResourceChangeListener(gScanner, IResourceChangeEvent.POST_CHANGE);
    }
  }

  public static void shutdown()
  {
    if (gScanner != null)
    {
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(gScanner);
      gScanner = null;
    }
  }

  public static void refreshResources(Collection collection)
  {
    if (gScanner != null)
      gScanner.enqueue(collection);
  }

  /*
   * @see IResourceDeltaVisitor#visit(IResourceDelta)
   */
  public boolean visit(IResourceDelta delta) throws CoreException
  {
    if (delta == null)
      return false;

    IResource resource = delta.getResource();
    if (resource != null)
    {
      // Returning true for every non-file resource lets the walk reach its children; a file stops
      // the walk and is kept only for a content change.
      switch (resource.getType())
      {
        case IResource.FILE:
          if (IResourceDelta.CHANGED == delta.getKind() && (delta.getFlags() & IResourceDelta.CONTENT) != 0)
            resources.add(resource);

          return false;

        default:
          return true;
      }
    }

    return false;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
   */
  public void resourceChanged(IResourceChangeEvent event)
  {
    IResourceDelta delta = event.getDelta();
    if (delta != null)
    {
      if (resources.size() > 0)
        resources.clear();

      try
      {
        delta.accept(this);
      }
      catch (CoreException e)
      {
        // A failed walk is logged, and any files collected before the failure are still scanned.
        UIPlugin.log(e.getStatus());
      }

      if (resources.size() > 0)
      {
        if (fJob == null)
          fJob = new TaskJob();

        // scan copies the list into the job's own queue, so clearing it afterwards is harmless.
        fJob.scan(resources);

        resources.clear();
      }
    }
  }

  protected void enqueue(Collection collection)
  {
    if (collection != null && collection.size() > 0)
    {
      if (fJob == null)
        fJob = new TaskJob();

      fJob.scan(collection);
    }
  }
}
