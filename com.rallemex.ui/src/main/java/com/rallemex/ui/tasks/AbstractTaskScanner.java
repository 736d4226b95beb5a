/*
 * Helpers for task scanners: they map a priority word to a Task priority, find a one-based line
 * number for a character offset, and read a file's characters with I/O errors turned into
 * CoreException.
 */
package com.rallemex.ui.tasks;

import com.rallemex.buffer.BufferManager;
import com.rallemex.util.StringUtils;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractTaskScanner implements ITaskScanner
{
  /**
   * Only "HIGH" and "LOW", as StringUtils.equals judges them with its true flag, change the
   * result; null or any other text gives P_NORMAL.
   */
  protected static Integer getPriority(char[] priority)
  { // default to NORMAL priority
    if (priority != null)
    {
      if (StringUtils.equals("HIGH", priority, true)) //$NON-NLS-1$
        return Task.P_HIGH;
      else if (StringUtils.equals("LOW", priority, true)) //$NON-NLS-1$
        return Task.P_LOW;
    }

    return Task.P_NORMAL;
  }

  protected static int getLineNumber(int position, int[] lineEnds, int low, int high)
  {
    if (lineEnds == null)
      return 1;

    if (high == -1)
      return 1;

    int m = low;
    while (low <= high)
    {
      m = low + (high - low) / 2;
      int start = lineEnds[m];
      if (position < start)
        high = m - 1;
      else if (position <= start)
        return m + 1;
      else
        low = m + 1;
    }

    if (position < lineEnds[m])
      return m + 1;

    return m + 2;
  }

  /**
   * Returns the contents of a file as characters.
   * @throws CoreException
   */
  protected char[] getResourceContentsAsCharArray(IFile file) throws CoreException
  {
    try
    {
      return BufferManager.getResourceContentsAsCharArray(file);
    }
    catch (IOException e)
    {
      throw new CoreException(new Status(IStatus.ERROR, "com.rallemex.ui", 4, e.getLocalizedMessage(), null));
    }
  }
}
