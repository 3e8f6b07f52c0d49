/*
 * Reads the largest WidgetVersion id for one container and status whose versionCode does not
 * exceed a given bound, as a SQLDelight query registered on latestWidgetVersionIdQueries.
 */
package app.adapters;

import com.squareup.sqldelight.Query;
import com.squareup.sqldelight.db.SqlCursor;
import app.dispatch5.SwitchFunction;
import app.support.DispatchFunction;

public final class LatestWidgetVersionQuery extends Query {
    public final QueryDatabase database;
    public final long containerId;
    public final int status;
    public final int versionCode;

    public LatestWidgetVersionQuery(QueryDatabase database, long containerId, int status, int versionCode,
            SwitchFunction mapper) {
        super(database.latestWidgetVersionIdQueries, mapper);
        this.database = database;
        this.containerId = containerId;
        this.status = status;
        this.versionCode = versionCode;
    }

    @Override
    public final SqlCursor execute() {
        // IFNULL(MAX(...), 0) makes the result exactly one row, 0 when nothing matches. It takes
        // the MAX of versionId, not the id of the highest versionCode: with rows (versionId 9,
        // code 3) and (versionId 4, code 5) and a bound of 6, the result is 9. DispatchFunction
        // binds the three placeholders.
        return this.database.driver
                .executeQuery(-1840389646,
                "SELECT IFNULL(MAX(versionId), 0)\nFROM WidgetVersion\nWHERE containerId = ? AND status = ? AND versionCode <= ?",
                3, (kotlin.jvm.functions.Function1) new DispatchFunction(24, this));
    }

    @Override
    public final String toString() {
        return "AppData.sq:getLatestWidgetVersionId";
    }
}
