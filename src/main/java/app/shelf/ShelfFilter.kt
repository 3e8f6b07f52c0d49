package app.shelf

import account.store.UserDbHelper
import com.squareup.sqldelight.db.SqlDriver

/**
 * A count taken of the signed-in user's database, chosen by kind; passed to
 * ShelfRepository.countBooks, whose block gets null when the user has no database (count 0).
 * 28: the purchased books, the UserResource rows with an order (those getPurchasedUserResourceList
 * pages through).
 */
class ShelfFilter(val kind: Int) : (UserDbHelper?) -> Long {

    override fun invoke(db: UserDbHelper?): Long {
        if (db == null) return 0L
        return when (kind) {
            28 -> (db.dao.driver as SqlDriver).executeQuery(null, "SELECT COUNT(resourceId) FROM UserResource WHERE orderId > 0", 0, null).use { cursor ->
                if (cursor.next()) cursor.getLong(0) ?: 0L else 0L
            }
            else -> throw IllegalArgumentException("ShelfFilter kind $kind")
        }
    }
}
