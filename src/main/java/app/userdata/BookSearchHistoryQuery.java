/*
 * Runs the query for the newest search-history rows of one resource, sorted by updateTime
 * descending and capped at limit rows. The constructor registers the query in the dao's
 * bookSearchHistoryListeners list and passes the row mapper to the sqldelight Query base class.
 * execute rebuilds the SQL text on every call.
 */
package app.userdata;

import com.squareup.sqldelight.Query;
import com.squareup.sqldelight.db.SqlCursor;
import app.talnenia.functions.StringUtils2;
import kotlin.jvm.functions.Function1;

public final class BookSearchHistoryQuery extends Query {
    public final SyncDao syncDao;

    public final String resourceId;

    public final long limit;

    public BookSearchHistoryQuery(SyncDao syncDao, String resourceId, long limit, Function1 syncDaoImpl) {
        super(syncDao.bookSearchHistoryListeners, syncDaoImpl);
        this.syncDao = syncDao;
        this.resourceId = resourceId;
        this.limit = limit;
    }

    @Override
    public final SqlCursor execute() {
        // "= NULL" never matches in SQL, so a missing resource id is compared with IS
        String operator;
        if (this.resourceId == null) {
            operator = "IS";
        } else {
            operator = "=";
        }
        String sql = StringUtils2.trimMargin("\n    |SELECT searchId, keywords AS \"keyWords\", createTime, updateTime\n    | FROM BookSearchHistory\n    | WHERE resourceId " + operator + " ?\n    | ORDER BY updateTime DESC\n    | LIMIT ?\n    ");
        // The 2 is the number of ? placeholders, resourceId then limit. The null identifier gives
        // the driver no cache key, which suits SQL whose text changes with resourceId.
        return this.syncDao.driver.executeQuery(null, sql, 2, new QueryParamBinder(this, 8));
    }

    @Override // java.lang.Object
    public final String toString() {
        return "UserData.sq:getBookSearchHistoryList";
    }
}
