/*
 * Declares a single getId method that returns a Play services Task.
 */
package app.identity;

import com.google.android.gms.tasks.Task;

public interface HasTaskId {
    Task getId();
}
