/*
 * Background job that replaces task markers on files. Scanners come from an extension point and
 * are loaded once into a static map keyed by content type and extension. scan adds resources to a
 * queue under the job's lock and schedules the job. run takes the queue, drops entries covered by
 * an ancestor, builds Options from instance, default and project preferences, and walks folders
 * recursively. For each file with a matching scanner, old markers are deleted and one marker is
 * created per Task the scanner returns.
 */
package com.rallemex.ui.tasks;

import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.util.Debug;
import com.rallemex.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Background system job that replaces "com.rallemex.ui.task" markers on files, using the scanner
 * registered for each file's content type and extension.
 */
public class TaskJob extends Job
{
  private static final String SCANNER_EXTENSIONS = "com.rallemex.ui.taskScanner"; //$NON-NLS-1$
  private static final String A_class = "class"; //$NON-NLS-1$
  private static final String A_contentType = "contentType"; //$NON-NLS-1$
  private static final String A_extensions = "extensions"; //$NON-NLS-1$

  /**
   * Built by the first TaskJob constructor and shared by every job afterwards; it is empty when no
   * scanner is registered, which makes scan a no-op.
   */
  private static Map gScanners;

  /**
   * Load a mapping of registered scanners, keyed by content type id and file extension.
   * @return Map the key to scanner mapping
   */
  private static Map loadScanners()
  {
    IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(SCANNER_EXTENSIONS);
    if (elements.length > 0)
    {
      Map map = new HashMap();

      for (int xx = 0; xx < elements.length; xx++)
      {
        ITaskScanner scanner = null;
        IConfigurationElement element = elements[xx];

        try
        {
          // A class that fails to load or is not an ITaskScanner is logged and skipped.
          scanner = (ITaskScanner)element.createExecutableExtension(A_class);
        }
        catch (CoreException e)
        {
          UIPlugin.log(e.getStatus());
        }
        catch (ClassCastException e)
        {
          UIPlugin.log(e);
        }

        if (scanner != null)
        {
          String contentType = StringUtils.makeNullIfEmpty(element.getAttribute(A_contentType));
          String[] extensions = StringUtils.split(element.getAttribute(A_extensions), ',', false);
          // A registration needs a content type, extensions, or both; with neither it is only
          // logged. With extensions, one key is stored per extension, paired with the content type
          // or null. A later registration with an equal key replaces an earlier one.
          if (contentType == null && extensions.length == 0)
          {
            UIPlugin.logErrorMessage(scanner.getClass().getName());
          }
          else if (extensions.length == 0)
          {
            map.put(new Key(contentType, null), scanner);
          }
          else
          {
            for (int yy = 0; yy < extensions.length; yy++)
              map.put(new Key(contentType, extensions[yy]), scanner);
          }
        }
      }

      return map;
    }
    else
    {
      return Collections.EMPTY_MAP;
    }
  }

  /**
   * Gives a sub-monitor worth work ticks of the parent. A null parent yields a fresh
   * NullProgressMonitor, and a NullProgressMonitor is passed through unchanged.
   */
  private static IProgressMonitor subMonitorFor(IProgressMonitor monitor, int work, int flags)
  {
    if (monitor == null)
      return new NullProgressMonitor();

    if (monitor instanceof NullProgressMonitor)
      return monitor;

    return new SubProgressMonitor(monitor, work, flags);
  }

  private static void removeTasksFor(IResource resource)
  {
    try
    {
      // Deletes markers of exactly this type, subtypes excluded, on the resource and all its
      // descendants; missing resources and failures are ignored.
      if (resource != null && resource.exists())
        resource.deleteMarkers("com.rallemex.ui.task", false, IResource.DEPTH_INFINITE);
    }
    catch (CoreException e)
    { // ignore
    }
  }

  // Declared instance variables
  private List fResources;
  /**
   * Search order for global settings: instance scope first, then default scope.
   */
  protected final IEclipsePreferences[] preferencesLookup = new IEclipsePreferences[2];

  public TaskJob()
  {
    this(null);
  }

  public TaskJob(List list)
  {
    super("Task Scanner"); //$NON-NLS-1$
    // A system job at DECORATE priority, the lowest job priority.
    setSystem(true);
    setPriority(Job.DECORATE);

    // The list is copied, so the caller's list is not shared with the queue.
    if (list == null || list.size() == 0)
      fResources = new ArrayList();
    else
      fResources = new ArrayList(list);

    preferencesLookup[0] = new InstanceScope().getNode("com.rallemex.ui");
    preferencesLookup[1] = new DefaultScope().getNode("com.rallemex.ui");

    if (gScanners == null)
    {
      gScanners = loadScanners();
      if (gScanners == null || gScanners.isEmpty())
        gScanners = Collections.EMPTY_MAP;
    }
  }

  /**
   * Schedules the resources to be scanned and tasks reported.
   * @param resources Collection<IResource> of files or folders
   */
  public synchronized void scan(Collection resources)
  {
    // Without any scanner nothing could be marked, so resources are not even queued.
    if (gScanners.isEmpty())
      return;

    if (resources != null && resources.size() > 0)
    {
      fResources.addAll(resources);
      // Runs after a 500 ms delay. If the job is already running, the job framework runs it again
      // when it finishes, so resources added meanwhile are picked up.
      schedule(500);
    }
  }

  protected IStatus run(IProgressMonitor monitor)
  {
    IResource[] resources = null;

    if (fResources != null)
    {
      // The list is taken and emptied under the job's lock, which scan holds while it adds, so later
      // additions go to the next run. Items not processed because of a cancel are not requeued.
      synchronized (this)
      {
        if (fResources.size() > 0)
        {
          resources = new IResource[fResources.size()];
          fResources.toArray(resources);
        }

        fResources.clear();
      }
    }

    if (resources == null || resources.length == 0)
      return Status.OK_STATUS;

    Map registry = null; // contains the settings per project
    // Filtering and the per-project Options cache are used only with several resources; a single
    // one gets its Options built directly.
    if (resources.length > 1)
    {
      resources = filter(resources);
      if (resources.length > 1)
        registry = new HashMap();
    }

    Options options = null;

    // One tick per top-level resource; folder contents report through sub-monitors.
    monitor.beginTask("", resources.length); //$NON-NLS-1$

    try
    {
      for (int index = 0; index < resources.length; index++)
      {
        // Checked only between top-level resources; nested folders check their own sub-monitor.
        if (monitor.isCanceled())
          return Status.CANCEL_STATUS;

        IResource resource = resources[index];
        options = getOptions(registry, resource);

        try
        {
          process(resource, options, monitor);
        }
        catch (CoreException e)
        {
          // A failure on one resource is only logged, so the rest are still scanned.
          Debug.debug(e);
        }

        monitor.worked(1);
      }
    }
    finally
    {
      monitor.done();
    }

    return Status.OK_STATUS;
  }

  /**
   * Keeps resources that have no ancestor below the workspace root in the set, since scanning the
   * ancestor already covers them. Example: [P, P/src/a.txt] gives [P]. If one distinct resource
   * was passed several times, that single resource is returned.
   */
  protected IResource[] filter(IResource[] resources)
  { // filter out overlapping scopes
    // Insertion order is kept so the result follows the queue order.
    Set filteredResources = new LinkedHashSet();
    for (int index = 0; index < resources.length; index++)
      filteredResources.add(resources[index]);

    if (filteredResources.size() > 1)
    {
      List resourceList = new ArrayList(filteredResources.size());

      for (int index = 0; index < resources.length; index++)
      {
        boolean unique = true;
        IResource resource = resources[index];
        IResource parent = resource.getParent();

        // Stopping at the root means a project is never dropped just because the root is in the
        // set.
        while (parent != null && IResource.ROOT != parent.getType())
        {
          if (filteredResources.contains(parent))
          {
            unique = false;
            break;
          }

          parent = parent.getParent();
        }

        if (unique)
          resourceList.add(resources[index]);
      }

      IResource[] uniqueResources = new IResource[resourceList.size()];
      resourceList.toArray(uniqueResources);

      return uniqueResources;
    }
    else if (filteredResources.size() != resources.length)
    {
      IResource[] uniqueResources = new IResource[filteredResources.size()];
      filteredResources.toArray(uniqueResources);

      return uniqueResources;
    }

    return resources;
  }

  /**
   * Caches Options per project in registry when one is given, and resources outside any project
   * share the Boolean.TRUE key. Without registry, each call reads the preferences afresh.
   */
  protected Options getOptions(Map registry, IResource resource)
  {
    Object key = null;
    Options options = null;
    IProject project = resource.getProject();

    if (registry != null)
    {
      if (project == null)
        key = Boolean.TRUE;
      else
        key = project;

      options = (Options)registry.get(key);
    }

    if (options == null)
    {
      options = new Options();

      // IPreferencesService.get searches preferencesLookup in order and returns the first value
      // found, so an instance setting hides the default one.
      IPreferencesService service = Platform.getPreferencesService();

      // Global settings (lowest precedence)
      String value = service.get("rallemex.taskTags", null, preferencesLookup);//$NON-NLS-1$
      if (value != null)
        options.taskTags = StringUtils.splitAndTrimOn(',', value.toCharArray());

      value = service.get("rallemex.taskPriorities", null, preferencesLookup);//$NON-NLS-1$
      if (value != null)
        options.taskPriorities = StringUtils.splitAndTrimOn(',', value.toCharArray());

      value = service.get("rallemex.taskCaseSensitive", null, preferencesLookup); //$NON-NLS-1$
      // Case sensitivity stays on unless the value is exactly "disabled"; once a global value has
      // turned it off, a project value cannot turn it back on.
      if ("disabled".equals(value))
        options.isTaskCaseSensitive = false;

      // Per-project settings (highest precedence)
      if (project != null)
      {
        // Any project value that is present replaces the global list entirely rather than merging
        // with it.
        IEclipsePreferences projectPreferences = new ProjectScope(project).getNode("com.rallemex.ui");

        value = projectPreferences.get("rallemex.taskTags", null);//$NON-NLS-1$
        if (value != null)
          options.taskTags = StringUtils.splitAndTrimOn(',', value.toCharArray());

        value = projectPreferences.get("rallemex.taskPriorities", null);//$NON-NLS-1$
        if (value != null)
          options.taskPriorities = StringUtils.splitAndTrimOn(',', value.toCharArray());

        value = projectPreferences.get("rallemex.taskCaseSensitive", null); //$NON-NLS-1$
        if ("disabled".equals(value))
          options.isTaskCaseSensitive = false;
      }

      if (registry != null)
        registry.put(key, options);
    }

    return options;
  }

  /**
   * A file with no matching scanner keeps its markers untouched. Otherwise its markers are removed
   * first, so a file with no task tags configured ends up with none.
   */
  protected void process(IFile file, Options options) throws CoreException
  {
    ITaskScanner scanner = getTaskScanner(file);
    if (scanner == null)
      return;

    removeTasksFor(file);

    if (options.taskTags == null || options.taskTags.length == 0)
      return;

    // Each returned Task becomes one marker; a marker that cannot be created is logged and the
    // rest are still created.
    Task[] tasks = scanner.scan(file, options);
    if (tasks != null)
    {
      for (int xx = 0; xx < tasks.length; xx++)
      {
        int ii = 0;
        Task task = tasks[xx];

        // Build the marker
        Object[] attributes = new Object[Task.TASK_MARKER_ATTRS.length];
        // Values must follow the order of Task.TASK_MARKER_ATTRS: message, priority, id, character
        // start, character end, line, user-editable.
        attributes[ii++] = task.getMessage();
        attributes[ii++] = task.getPriority();
        attributes[ii++] = new Integer(task.getID());
        attributes[ii++] = new Integer(task.getSourceStart());
        // CHAR_END gets one past sourceEnd: a task spanning 10 to 14 yields CHAR_START 10 and
        // CHAR_END 15.
        attributes[ii++] = new Integer(task.getSourceEnd() + 1);
        attributes[ii++] = new Integer(task.getSourceLineNumber());
        // The marker is flagged as not editable by the user.
        attributes[ii++] = Boolean.FALSE;

        try
        {
          IMarker marker = file.createMarker("com.rallemex.ui.task");
          marker.setAttributes(Task.TASK_MARKER_ATTRS, attributes);
        }
        catch (CoreException e)
        {
          Debug.debug(e);
        }
      }
    }
  }

  /**
   * Inaccessible resources are skipped. Files go to the file overload, and containers are walked
   * member by member with a sub-monitor, stopping once it is canceled.
   */
  protected void process(IResource resource, Options options, IProgressMonitor monitor) throws CoreException
  {
    if (!resource.isAccessible())
      return;

    if (resource.getType() == IResource.FILE)
    {
      process((IFile)resource, options);
    }
    else
    {
      if (resource.getType() == IResource.FOLDER)
      { // do not scan .folders
        String name = resource.getName();
        // A folder whose name starts with a dot is skipped along with everything inside it.
        if (name.length() > 0 && name.charAt(0) == '.')
        {
          return;
        }
      }

      IResource[] resources = ((IContainer)resource).members();
      if (resources != null && resources.length > 0)
      {
        IProgressMonitor member = subMonitorFor(monitor, resources.length, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
        member.beginTask(resource.getName(), resources.length);
        for (int xx = 0; xx < resources.length && !member.isCanceled(); xx++)
        {
          process(resources[xx], options, member);
          member.worked(1);
        }
        member.done();
      }
    }
  }

  /*
    * Returns the task scanner for the given file, or <code>null</code> if there is none. The first parser found is chosen.
    */
  protected ITaskScanner getTaskScanner(IFile file)
  {
    // Lookup order: each content type with the file's extension, then the extension alone, then
    // each content type alone. With a null extension the first loop already tries each content
    // type alone, and nothing further is tried.
    String ext = file.getFileExtension();

    IContentType[] taxonomy = getContentTypes(file);
    if (taxonomy != null && taxonomy.length > 0)
    {
      for (int xx = 0; xx < taxonomy.length; xx++)
      { // try type and extension
        Key key = new Key(taxonomy[xx].getId(), ext);
        ITaskScanner scanner = (ITaskScanner)gScanners.get(key);
        if (scanner != null)
          return scanner;
      }
    }

    if (ext != null)
    {
      Key key = new Key(null, ext);
      ITaskScanner scanner = (ITaskScanner)gScanners.get(key);
      if (scanner == null && taxonomy != null && taxonomy.length > 0)
      { // try just the type
        for (int xx = 0; xx < taxonomy.length; xx++)
        {
          Key contentKey = new Key(taxonomy[xx].getId(), null);
          scanner = (ITaskScanner)gScanners.get(contentKey);
          if (scanner != null)
            return scanner;
        }
      }

      return scanner;
    }
    else
    {
      return null;
    }
  }

  protected IContentType[] getContentTypes(IFile file)
  {
    IContentTypeManager manager = Platform.getContentTypeManager();
    // Name-based matches come first. Only when there are none is the file's content description
    // consulted, and if that fails the result stays null or empty.
    IContentType[] contentTypes = manager.findContentTypesFor(file.getName());
    if (contentTypes == null || contentTypes.length == 0)
    {
      IContentDescription contentDescription = null;

      try
      { // fall back to the content description of the file
        contentDescription = file.getContentDescription();
        if (contentDescription != null)
        {
          IContentType content = contentDescription.getContentType();
          if (content != null)
            contentTypes = new IContentType[] { content };
        }
      }
      catch (CoreException e)
      { // ignore
      }
    }

    return contentTypes;
  }

  /**
   * Map key pairing a content type id with a file extension; either may be null.
   */
  private static final class Key
  {
    private String contentType;
    private String extension;

    public Key(String contentType, String extension)
    {
      this.contentType = contentType;
      this.extension = extension;
    }

    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;

      if (obj instanceof Key)
      {
        Key key = (Key)obj;
        return (StringUtils.equals(contentType, key.contentType) && StringUtils.equals(extension, key.extension));
      }

      return false;
    }

    /**
     * The content type hash is shifted left 16 bits and OR'd with the extension hash. A null field
     * contributes 0, so Key(null, null) hashes to 0.
     */
    public int hashCode()
    {
      int hash = 0;
      if (contentType != null)
        hash = contentType.hashCode() << 16;

      if (extension != null)
        hash |= extension.hashCode();

      return hash;
    }
  }
}
