package db

import app.userdata.SyncDao
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor
import state.NotificationStatus

/**
 * One page of the notification centre: the valid notifications of every type, newest
 * lastUpdateTime first, [limit] rows from [offset]. The columns are those of
 * NotificationListQuery, its one-type sibling.
 */
class NotificationPageQuery(
    private val database: SyncDao,
    val limit: Long,
    val offset: Long,
    mapper: (SqlCursor) -> Any,
) : Query<Any>(database.queryListeners01, mapper) {

    override fun execute(): SqlCursor = database.driver.executeQuery(
        null,
        "SELECT  id, title, subTitle, cover, type, read, allowShare, showMethod, lastUpdateTime, publishedId, status\nFROM NotificationMessage\nWHERE status = ?\nORDER BY lastUpdateTime DESC\nLIMIT ? OFFSET ?",
        3,
        {
            bindLong(1, NotificationStatus.Valid.value.toLong())
            bindLong(2, limit)
            bindLong(3, offset)
        },
    )

    override fun toString(): String = "UserData.sq:getNotificationDataList"
}
