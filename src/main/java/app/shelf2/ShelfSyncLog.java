/*
 * Shared counter of refresh attempts starting at 0, plus a formatter for one refresh log line.
 */
package app.shelf2;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ShelfSyncLog {

    public static final AtomicInteger attemptCounter = new AtomicInteger(0);

    public static String describeRefresh(int attempt, boolean centerLoading) {
        // For example describeRefresh(2, true) gives "[ShelfSync] onRefresh start attempt=2
        // centerLoading=true".
        return "[ShelfSync] onRefresh start attempt=" + attempt + " centerLoading=" + centerLoading;
    }

}
