package com.rallemex.example;

import com.rallemex.ui.tasks.AbstractTaskScanner;
import com.rallemex.ui.tasks.Options;
import com.rallemex.ui.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Finds the task tags of the options anywhere in an .rxt file's text. A tag starts a task when it
 * is not part of a longer word; the task's message runs from the tag to the end of its line, and
 * each line gives at most one task.
 */
public class ExampleTaskScanner extends AbstractTaskScanner {

    public Task[] scan(IFile file, Options options) throws CoreException {
        char[] chars = getResourceContentsAsCharArray(file);
        String text = chars == null ? "" : new String(chars); //$NON-NLS-1$
        List lineEnds = new ArrayList();
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1))
            lineEnds.add(Integer.valueOf(i));
        int[] ends = new int[lineEnds.size()];
        for (int i = 0; i < ends.length; i++)
            ends[i] = ((Integer) lineEnds.get(i)).intValue();

        List tasks = new ArrayList();
        for (int pos = 0; pos < text.length(); pos++) {
            if (pos > 0 && Character.isLetterOrDigit(text.charAt(pos - 1)))
                continue;
            int tag = findTag(text, pos, options);
            if (tag < 0)
                continue;
            int end = text.indexOf('\n', pos);
            if (end < 0)
                end = text.length();
            String message = text.substring(pos, end).trim();
            char[] priority = options.taskPriorities != null && tag < options.taskPriorities.length
                    ? options.taskPriorities[tag] : null;
            tasks.add(new Task(tasks.size(), message, getPriority(priority),
                    getLineNumber(pos, ends, 0, ends.length - 1), pos, pos + message.length() - 1));
            pos = end;
        }
        return (Task[]) tasks.toArray(new Task[tasks.size()]);
    }

    /**
     * Returns the index of the tag that starts at pos and ends before a letter or digit, or -1.
     */
    private static int findTag(String text, int pos, Options options) {
        for (int i = 0; i < options.taskTags.length; i++) {
            String tag = new String(options.taskTags[i]);
            int end = pos + tag.length();
            if (tag.length() > 0 && text.regionMatches(!options.isTaskCaseSensitive, pos, tag, 0, tag.length())
                    && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end))))
                return i;
        }
        return -1;
    }
}
