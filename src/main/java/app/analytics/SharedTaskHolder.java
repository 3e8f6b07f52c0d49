/*
 * Keeps one shared TaskHandler, created with argument 1 at class load.
 */
package app.analytics;

import app.reporting.TaskHandler;

public abstract class SharedTaskHolder {
    public static final TaskHandler taskFactory = new TaskHandler(1);
}
