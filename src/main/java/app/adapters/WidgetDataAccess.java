/*
 * Creates two helpers on one shared SqlDriver, and gives each of them this object as its parent.
 */
package app.adapters;

import database.DatabaseBase;
import app.collect.SqlDriver;
import query.QueryCallbacks;

public final class WidgetDataAccess extends DatabaseBase implements QueryCallbacks {
    public final QueryDatabase containerStore;
    public final WidgetObserverHub observerHub;

    public WidgetDataAccess(SqlDriver driver) {
        super(8, driver);
        this.containerStore = new QueryDatabase(this, driver);
        // observerHub is null until this line finishes, so nothing that reaches parent.observerHub
        // may run inside either helper's constructor.
        this.observerHub = new WidgetObserverHub(this, driver);
    }
}
