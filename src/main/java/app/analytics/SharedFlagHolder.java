/*
 * Keeps one shared FlagDispatcher, created with argument 1 at class load.
 */
package app.analytics;

import app.dispatch.FlagDispatcher;

public abstract class SharedFlagHolder {
    public static final FlagDispatcher flagFactory = new FlagDispatcher(1);
}
