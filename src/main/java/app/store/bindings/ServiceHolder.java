/*
 * Wraps a SqlDriver as an AppDatabase. It passes 8 to DatabaseBase and builds one QueueRegistry
 * that shares the driver and points back to this holder.
 */
package app.store.bindings;

import app.collect.SqlDriver;
import database.DatabaseBase;

import database.AppDatabase;

public final class ServiceHolder extends DatabaseBase implements AppDatabase {

    public final QueueRegistry state;

    public ServiceHolder(SqlDriver driver) {
        super(8, driver);

        this.state = new QueueRegistry(this, driver);
    }
}
