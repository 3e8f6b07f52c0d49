/*
 * Holds a SqlDriver and five query lists (pending, active, ready, failed and done), together with
 * a link back to the ServiceHolder that created it. LazyListProvider reads these lists through
 * that link.
 */
package app.store.bindings;

import java.util.concurrent.CopyOnWriteArrayList;

import com.squareup.sqldelight.Query;

import app.collect.SqlDriver;
import database.DatabaseBase;

public final class QueueRegistry extends DatabaseBase {

    public final ServiceHolder parent;
    public final SqlDriver database;
    public final CopyOnWriteArrayList<Query<?>> pendingEntries;
    public final CopyOnWriteArrayList<Query<?>> activeEntries;
    public final CopyOnWriteArrayList<Query<?>> readyEntries;
    public final CopyOnWriteArrayList<Query<?>> failedEntries;
    public final CopyOnWriteArrayList<Query<?>> doneEntries;

    public QueueRegistry(ServiceHolder parent, SqlDriver database) {
        // Passes 8 and the driver to DatabaseBase, the same values ServiceHolder passes for
        // itself.
        super(8, database);

        this.parent = parent;
        this.database = database;

        // CopyOnWriteArrayList lets readers iterate without locking, while each write copies the
        // backing array.
        this.pendingEntries = new CopyOnWriteArrayList<>();
        this.activeEntries = new CopyOnWriteArrayList<>();
        this.readyEntries = new CopyOnWriteArrayList<>();
        this.failedEntries = new CopyOnWriteArrayList<>();
        this.doneEntries = new CopyOnWriteArrayList<>();
    }
}
