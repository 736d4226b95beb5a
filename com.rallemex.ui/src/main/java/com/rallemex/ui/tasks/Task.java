package com.rallemex.ui.tasks;

import org.eclipse.core.resources.IMarker;

/**
 * One task found by a scanner. TaskJob turns it into a marker whose attributes follow
 * TASK_MARKER_ATTRS.
 */
public class Task
{
  /**
   * Marker attribute key under which getID is stored.
   */
  public static final String ID = "id"; //$NON-NLS-1$
  /**
   * Higher values are more urgent: LOW 0, NORMAL 1, HIGH 2.
   */
  public static final Integer P_HIGH = new Integer(IMarker.PRIORITY_HIGH); // Highest priority level
  public static final Integer P_NORMAL = new Integer(IMarker.PRIORITY_NORMAL); // Normal priority level
  public static final Integer P_LOW = new Integer(IMarker.PRIORITY_LOW); // Lowest possible priority level

  // attributes for a task
  public static final String[] TASK_MARKER_ATTRS = new String[] { IMarker.MESSAGE, IMarker.PRIORITY, ID, IMarker.CHAR_START, IMarker.CHAR_END, IMarker.LINE_NUMBER, IMarker.USER_EDITABLE };

  // Declared instance variables
  private int id;
  private int line;
  private int sourceStart;
  /**
   * TaskJob adds 1 to this value to form the marker's CHAR_END.
   */
  private int sourceEnd;
  private String message;
  /**
   * May be null; getPriority then reports P_NORMAL.
   */
  private Integer priority;

  /**
   * Entire "Task" constructor for a task that is parsed by a task scanner.
   *
   * @param id The identity of this task
   * @param message The message for the task
   * @param priority The priority of this task
   * @param line The line number where this task begins. One-based
   * @param sourceStart The source location
   * @param sourceEnd The source location
   */
  public Task(int id, String message, Integer priority, int line, int sourceStart, int sourceEnd)
  {
    this.id = id;
    this.message = message;
    this.priority = priority;
    this.line = line;
    this.sourceStart = sourceStart;
    this.sourceEnd = sourceEnd;
  }

  /**
   * Returns the identifier of this task.
   *
   * @return The identifier of this task
   */
  public int getID()
  {
    return id;
  }

  /**
   * Returns the message of the task
   *
   * @return The message of the task
   */
  public String getMessage()
  {
    return message;
  }

  /**
   * Returns the priority of the task
   *
   * @return The priority of the task. If null is explicitly specified an inplied NORMAL priority shall always be returned.
   */
  public Integer getPriority()
  {
    return priority == null ? P_NORMAL : priority;
  }

  /**
   * Returns the start position of the task in the source.
   *
   * @return The start position of the task in the source.
   */
  public int getSourceStart()
  {
    return sourceStart;
  }

  /**
   * Returns the end position of the task in the source.
   *
   * @return The end position of the task in the source.
   */
  public int getSourceEnd()
  {
    return sourceEnd;
  }

  /**
   * Returns the line number of the source where the task starts.
   *
   * @return The line number of the source where the task starts.
   */
  public int getSourceLineNumber()
  {
    return line;
  }

  /**
   * Set the line number of the source where the task starts.
   *
   * @param line The new line number
   */
  public void setLineNumber(int line)
  {
    // Only the line can change after construction.
    this.line = line;
  }
}
