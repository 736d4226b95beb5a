package com.rallemex.ui.tasks;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Implementations are registered under the taskScanner extension point; TaskJob picks one per file
 * and turns the returned tasks into markers.
 */
public interface ITaskScanner
{
  /**
   * Returns the tasks found in the given file, in the order they were found.
   * @throws CoreException
   */
  public Task[] scan(IFile file, Options options) throws CoreException;
}
