/*
 * Query object that fetches the cover values of up to four shelf items in one archive with a given
 * status, most recently visited first.
 */
package app.userdata;

import db.CursorReader;
import lambdas.IntLimitFactory;
import app.talnenia.functions.StringUtils2;
import com.squareup.sqldelight.Query;

public final class ShelfCoverQuery extends Query {
    public final SyncDao $database;
    public final String clientArchiveId;
    public final long limit;
    public final int status;

    @Override // query.Query
    public CursorReader execute() {
        // The SQL text is built on each run. A null clientArchiveId switches the test to IS ?, so
        // items with no archive match, since = NULL never matches in SQL. Because the text varies,
        // no fixed statement identifier is passed.
        return this.$database.driver.executeQuery(null, StringUtils2.trimMargin("\n    |SELECT cover\n    |FROM ShelfItem\n    |WHERE clientArchiveId " + (this.clientArchiveId == null ? "IS" : "=") + " ? AND status = ?\n    |ORDER BY lastVisitTime DESC\n    |LIMIT ? OFFSET 0\n    "), 3, new StatementBinder2(9, this));
    }

    @Override
    public String toString() {
        return "UserData.sq:getShelfArchiveCoverUrlList";
    }

    public ShelfCoverQuery(SyncDao database, String clientArchiveId, int status, IntLimitFactory mapper) {
        super(database.queryListeners12, mapper);
        this.$database = database;
        this.clientArchiveId = clientArchiveId;
        this.status = status;
        // The limit is fixed at 4 and the offset at 0 in the SQL, so only the first four covers
        // are ever returned.
        this.limit = 4L;
    }
}
