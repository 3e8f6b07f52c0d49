/*
 * Runs one of five fixed SQLDelight SELECT statements, chosen by the queryIndex each constructor
 * sets: one store category, a category's children, a widget container with its newest version, one
 * widget detail, or the latest matching notification. Each constructor also picks the listener
 * list passed to the superclass, so the query is registered under the statement it actually runs.
 * execute reads queryIndex to pick the SQL, the placeholder count and the binder, and toString
 * uses the same index to name that statement. Indices 0 to 3 come only from QueryDatabase
 * constructors and index 4 only from the SyncDao one, which is what makes each cast in execute
 * hold.
 */
package app.adapters;

import com.squareup.sqldelight.Query;
import com.squareup.sqldelight.db.SqlCursor;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.userdata.CursorRowMapper;
import app.userdata.QueryParamBinder;
import app.userdata.SyncDao;
import database.DatabaseBase;

public final class CategoryWidgetQuery extends Query {
    /**
     * Fixed at construction to a value from 0 to 4; execute and toString both switch on it, so a
     * new statement needs its own constructor plus a matching case in each.
     */
    public final int queryIndex;
    /**
     * Typed as DatabaseBase so both QueryDatabase and SyncDao fit; execute casts it back according
     * to queryIndex.
     */
    public final DatabaseBase database;
    /**
     * longArg and code feed different columns per statement, for example categoryId and status for
     * index 0 but parentCategoryId and status for index 1.
     */
    public final long longArg;
    public final int code;

    // the byte parameter only tells this overload apart
    public CategoryWidgetQuery(QueryDatabase database, long longArg, int code,
            Function1<SqlCursor, ?> mapper, byte marker) {
        // Index 2 registers on widgetCombineEntityQueries; the argument order (long, int) plus the
        // byte marker separates it from index 3, which takes (int, long).
        super(database.widgetCombineEntityQueries, mapper);
        this.queryIndex = 2;
        this.database = database;
        this.longArg = longArg;
        this.code = code;
    }

    /**
     * The only overload taking a SyncDao, so the default branch of execute relies on it for its
     * cast.
     */
    public CategoryWidgetQuery(SyncDao database, long longArg, int code, CursorRowMapper mapper) {
        super(database.notificationExceptTypeQueries, mapper);
        this.queryIndex = 4;
        this.database = database;
        this.longArg = longArg;
        this.code = code;
    }

    // the byte parameter only tells this overload apart
    public CategoryWidgetQuery(QueryDatabase database, int code, long longArg, Function1<SqlCursor, ?> mapper, byte marker) {
        super(database.widgetDetailEntityQueries, mapper);
        this.queryIndex = 3;
        this.database = database;
        this.code = code;
        this.longArg = longArg;
    }

    /**
     * Without the byte, (long, int) selects index 0 and (int, long) selects index 1, so swapping
     * the argument types at a call site switches to the other statement.
     */
    public CategoryWidgetQuery(QueryDatabase database, long longArg, int code,
            Function1<SqlCursor, ?> mapper) {
        super(database.categoryByIdQueries, mapper);
        this.queryIndex = 0;
        this.database = database;
        this.longArg = longArg;
        this.code = code;
    }

    public CategoryWidgetQuery(QueryDatabase database, int code, long longArg, Function1<SqlCursor, ?> mapper) {
        super(database.subCategoryListQueries, mapper);
        this.queryIndex = 1;
        this.database = database;
        this.code = code;
        this.longArg = longArg;
    }

    @Override
    public final SqlCursor execute() {
        switch (this.queryIndex) {
            case 0:
                return ((QueryDatabase) this.database).driver
                        .executeQuery(976850022,
                        "SELECT categoryId, parentCategoryId, categoryName, cover,\n       description, publishId, productCount, status, displayOrder\nFROM StoreCategory\nWHERE  categoryId = ? AND status = ?",
                        2, statement -> {
                            // Placeholders are numbered from 1 in SQL order, so binding must
                            // follow the WHERE clause: with longArg 7 and code 1 this matches
                            // categoryId = 7 and status = 1.
                            statement.bindLong(1, this.longArg);
                            statement.bindLong(2, (long) this.code);
                            return Unit.INSTANCE;
                        });

            case 1:
                return ((QueryDatabase) this.database).driver
                        .executeQuery(-585426202,
                        "SELECT categoryId, parentCategoryId, categoryName, cover,\n       description, publishId, productCount, status, displayOrder\nFROM StoreCategory\nWHERE status = ? AND parentCategoryId = ?\nORDER BY displayOrder DESC",
                        2, statement -> {
                            // Here the WHERE clause names status first, so code binds to 1 and
                            // longArg to 2, the reverse of case 0; code 1 with longArg 42 returns
                            // the children of category 42 with status 1, highest displayOrder
                            // first.
                            statement.bindLong(1, (long) this.code);
                            statement.bindLong(2, this.longArg);
                            return Unit.INSTANCE;
                        });

            case 2:
                // The LEFT JOIN keeps a container that has no WidgetVersion rows, with the V
                // columns null, and ORDER BY versionCode DESC with LIMIT 1 leaves at most one row,
                // the one with the largest versionCode; WidgetQueryBinder fills both placeholders.
                return ((QueryDatabase) this.database).driver
                        .executeQuery(-1695578392,
                        "SELECT C.containerId, C.containerKey, C.containerTitle, C.homeType, C.status, C.language, C.syncKey, C.displayOrder,\n V.versionId, V.versionCode, V.dataSourceMethod\nFROM NewWidgetContainer AS C\nLEFT JOIN WidgetVersion AS V ON C.containerId = V.containerId\nWHERE C.containerId = ? AND C.status = ?\nORDER BY V.versionCode DESC\nLIMIT 1",
                        2, new WidgetQueryBinder(0, this));
                case 3:
                // Two placeholders, status then detailId, are filled by a WidgetQueryBinder built
                // with 2 rather than the 0 used in case 2.
                return ((QueryDatabase) this.database).driver
                        .executeQuery(859540974,
                        "SELECT detailId, versionId, containerId, imgPath, widgetTitle, widgetDescription, widgetViewId,\n       widgetViewParam, status, syncKey, displayOrder\nFROM NewWidgetDetail\nWHERE status = ? AND detailId = ?",
                        2, new WidgetQueryBinder(2, this));
                default:
                // Only index 4 reaches here; QueryParamBinder fills the three placeholders, and
                // sorting by lastUpdateTime then id, both descending, with LIMIT 1 returns the
                // newest message and breaks equal timestamps by the higher id.
                return ((SyncDao) this.database).driver
                        .executeQuery(862828745,
                        "SELECT  id, title, subTitle, cover, type, read, allowShare, showMethod, lastUpdateTime, publishedId, status\nFROM NotificationMessage\nWHERE type != ? AND lastUpdateTime > ? AND status = ?\nORDER BY lastUpdateTime DESC, id DESC\nLIMIT 1",
                        3, new QueryParamBinder(this, 19));
        }
    }

    @Override
    public final String toString() {
        // Each label pairs the .sq file with the statement name and must stay in step with the
        // matching branch of execute.
        switch (this.queryIndex) {
            case 0:
                return "AppData.sq:getCategoryById";
            case 1:
                return "AppData.sq:getSubCategoryList";
            case 2:
                return "AppData.sq:getWidgetCombineEntity";
                case 3:
                return "AppData.sq:getWidgetDetailEntity";
            default:
                return "UserData.sq:getLatestNotificationExceptType";
        }
    }
}
