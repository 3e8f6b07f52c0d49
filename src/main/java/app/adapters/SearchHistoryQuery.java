/*
 * Returns the most recently updated search history rows, capped by a LIMIT, from one of two tables
 * depending on which constructor built it: SearchHistory through a QueryDatabase (index 0) or
 * ShelfSearchHistory through a SyncDao (index 1). The constructor also chooses the listener list
 * the query registers on, and execute and toString switch on the same index.
 */
package app.adapters;

import com.squareup.sqldelight.Query;
import com.squareup.sqldelight.db.SqlCursor;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.userdata.CursorMapper;
import app.userdata.StatementBinder2;
import app.userdata.SyncDao;
import database.DatabaseBase;

public final class SearchHistoryQuery extends Query {
    public final int queryIndex;
    public final DatabaseBase database;
    public final long limit;

    /**
     * The only overload taking a SyncDao, so the cast in the default branch of execute holds.
     */
    public SearchHistoryQuery(SyncDao database, long limit, CursorMapper mapper) {
        super(database.shelfSearchHistoryQueries, mapper);
        this.queryIndex = 1;
        this.database = database;
        this.limit = limit;
    }

    public SearchHistoryQuery(QueryDatabase database, long limit, Function1<SqlCursor, ?> mapper) {
        super(database.searchHistoryQueries, mapper);
        this.queryIndex = 0;
        this.database = database;
        this.limit = limit;
    }

    @Override
    public final SqlCursor execute() {
        switch (this.queryIndex) {
            case 0:
                // With limit 10 this returns the ten rows with the latest updateTime; in SQLite a
                // LIMIT of 0 returns nothing and a negative one removes the cap.
                return ((QueryDatabase) this.database).driver
                        .executeQuery(-463916076,
                        "SELECT searchId, keywords, createTime, updateTime\nFROM SearchHistory\nORDER BY updateTime DESC\nLIMIT ?",
                        1, statement -> {
                            statement.bindLong(1, this.limit);
                            return Unit.INSTANCE;
                        });

            default:
                // keywords is aliased to "keyWords", so this result column is named differently
                // from case 0; StatementBinder2 fills the single placeholder.
                return ((SyncDao) this.database).driver
                        .executeQuery(2080132004,
                        "SELECT searchId, keywords AS \"keyWords\", createTime, updateTime\nFROM ShelfSearchHistory\nORDER BY updateTime DESC\nLIMIT ?",
                        1, new StatementBinder2(19, this));
        }
    }

    @Override
    public final String toString() {
        switch (this.queryIndex) {
            case 0:
                return "AppData.sq:getSearchHistoryList";
            default:
                return "UserData.sq:getShelfSearchHistoryList";
        }
    }
}
