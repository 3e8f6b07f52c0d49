/*
 * One query class serves three statements, chosen by $kind, which each constructor fixes. They are
 * the newest notification of a type, a count of notifications by read flag, type and status, and
 * the API server hosts of a type ordered by weight. execute and toString both switch on $kind and
 * cast the stored database to SyncDao or QueueRegistry to match the constructor that set it.
 */
package app.userdata;

import app.store.bindings.CursorMapper;
import app.store.bindings.QueueRegistry;
import database.DatabaseBase;
import db.CursorReader;
import com.squareup.sqldelight.Query;

public final class TypeFilteredQuery extends Query {
    public final DatabaseBase $database;
    // 0: last notification by type, 1: read notification count by type, 2: API servers by type
    public final int $kind;
    public final int status;
    public final int type;

    @Override // query.Query
    public CursorReader execute() {
        switch ($kind) {
            case 0:
                // Ties on publishedId fall back to lastUpdateTime and then to id, so LIMIT 1 picks
                // one row for a given set of data.
                return ((SyncDao) this.$database).driver.executeQuery(-19600682, "SELECT id, title, subTitle, cover, type, read, allowShare, showMethod, lastUpdateTime, publishedId, status\nFROM NotificationMessage\nWHERE type = ? AND status = ?\nORDER BY publishedId DESC, lastUpdateTime DESC, id DESC\nLIMIT 1", 2, new QueryParamBinder(this, 16));
            case 1:
                // Returns a single COUNT column; with three placeholders, the binder variant
                // differs from the two-parameter cases.
                return ((SyncDao) this.$database).driver.executeQuery(1955423224, "SELECT COUNT(id)\nFROM NotificationMessage\nWHERE read = ? AND type = ? AND status = ?", 3, new QueryParamBinder(this, 27));
            // Any kind other than 0 or 1 lands here and casts $database to QueueRegistry, so it
            // only works with the third constructor.
            default:
                return ((QueueRegistry) this.$database).database.executeQuery(577902676, "SELECT typeNme, serverUrl, serverType, weight, localStatus\nFROM APIServerHost\nWHERE serverType = ? AND localStatus = ?\nORDER BY weight DESC", 2, new QueryParamBinder(this, 16));
        }
    }

    @Override
    public String toString() {
        switch ($kind) {
            case 0:
                return "UserData.sq:getLastNotificationPublishIdByType";
            case 1:
                return "UserData.sq:getNotificationReadStatusCountWithType";
            default:
                return "APIServer.sq:getServerListByType";
        }
    }

    public TypeFilteredQuery(SyncDao database, int type, CursorRowMapper rowMapper) {
        super(database.lastNotificationPublishIdQueries, rowMapper);
        // Kind 0 fixes status at 1, so only notifications with status 1 are considered.
        this.$kind = 0;
        this.$database = database;
        this.type = type;
        this.status = 1;
    }

    public TypeFilteredQuery(SyncDao database, int type, int status, RowMappingFunction mapping) {
        // Kind 1 takes status from the caller, unlike kind 0.
        super(database.notificationReadCountQueries, mapping);
        this.$kind = 1;
        this.$database = database;
        this.type = type;
        this.status = status;
    }

    public TypeFilteredQuery(QueueRegistry apiHostDao, int typeName, int localStatus, CursorMapper mapper) {
        super(apiHostDao.pendingEntries, mapper);
        // Here type and status hold the server type and local status, which are bound to
        // serverType and localStatus.
        this.$kind = 2;
        this.$database = apiHostDao;
        this.type = typeName;
        this.status = localStatus;
    }
}
