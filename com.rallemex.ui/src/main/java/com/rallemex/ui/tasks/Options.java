package com.rallemex.ui.tasks;

/**
 * Options used when scanning for tasks.
 */
public class Options
{
  /**
   * Null or empty tags make TaskJob clear a file's markers without scanning it.
   */
  public char[][] taskTags = null;
  public char[][] taskPriorities = null;
  public boolean isTaskCaseSensitive = true;
}
