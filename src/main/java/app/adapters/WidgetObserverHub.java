/*
 * Holds two lists of queries, the driver, and a link back to the WidgetDataAccess that created it;
 * CachedListSupplier reads both lists through that link.
 */
package app.adapters;

import java.util.concurrent.CopyOnWriteArrayList;

import com.squareup.sqldelight.Query;

import database.DatabaseBase;
import app.collect.SqlDriver;

public final class WidgetObserverHub extends DatabaseBase {
    public final SqlDriver database;
    /**
     * CopyOnWriteArrayList copies its array on each write, so readers iterate a snapshot and
     * concurrent adds never throw ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<Query<?>> listeners;
    public final CopyOnWriteArrayList<Query<?>> subscribers;
    public final WidgetDataAccess parent;

    public WidgetObserverHub(WidgetDataAccess parent, SqlDriver database) {
        super(8, database);
        this.parent = parent;
        this.database = database;
        this.listeners = new CopyOnWriteArrayList<>();
        this.subscribers = new CopyOnWriteArrayList<>();
    }
}
