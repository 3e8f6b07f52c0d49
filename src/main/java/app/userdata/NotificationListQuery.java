/*
 * SQLDelight query object that pages the notification messages of one type, newest update first,
 * with status fixed at 1. execute binds four values, which must follow the placeholder order type,
 * status, limit, offset.
 */
package app.userdata;

import db.CursorReader;
import com.squareup.sqldelight.Query;

public final class NotificationListQuery extends Query {
    public final SyncDao $database;
    public final long limit;
    public final long offset;
    public final int status;
    public final int type;

    @Override // query.Query
    public CursorReader execute() {
        // The binder receives this query and reads its fields. For example, page 3 with limit 20
        // needs offset 40.
        return this.$database.driver.executeQuery(-1508217432, "SELECT  id, title, subTitle, cover, type, read, allowShare, showMethod, lastUpdateTime, publishedId, status\nFROM NotificationMessage\nWHERE type = ? AND status = ?\nORDER BY lastUpdateTime DESC\nLIMIT ? OFFSET ?", 4, new QueryParamBinder(this, 26));
    }

    @Override
    public String toString() {
        return "UserData.sq:getNotificationDataListByType";
    }

    public NotificationListQuery(SyncDao database, int type, long limit, long offset, CursorMapper mapper) {
        // Registers with queryListeners01, so changes signalled on that listener list make this
        // query re-run.
        super(database.queryListeners01, mapper);
        this.$database = database;
        this.type = type;
        // Status is not a constructor parameter, so every instance returns only rows with status
        // 1.
        this.status = 1;
        this.limit = limit;
        this.offset = offset;
    }
}
