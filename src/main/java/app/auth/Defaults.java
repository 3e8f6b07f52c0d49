/*
 * Holds one FileDownloadDatabase shared across the process, created at class load; volatile makes
 * reassignments visible to every thread.
 */
package app.auth;

import app.core2.FileDownloadDatabase;

public abstract class Defaults {
    public static volatile FileDownloadDatabase DispatchersSingleton = new FileDownloadDatabase(3);
}
