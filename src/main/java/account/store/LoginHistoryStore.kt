/*
 * Keeps saved login accounts in a login_history table and maps its rows to LoginHistoryEntity.
 * Each write binds values by position in the order of its SQL placeholders, then calls
 * notifyQueries so observing queries refresh. Every public write except upsert skips an empty
 * userId and runs under lock; upsert relies on its caller for both, as saveIfValid does. Reads
 * share one eleven-column mapping and finish in toEntity, which fills defaults for nulls and works
 * out isLastLogin and avatarUrl.
 */
package account.store

import app.adapters.CachedListSupplier
import app.adapters.RowMapper11
import app.adapters.SelectQuery
import app.adapters.ThreeStringBinder
import app.adapters.WidgetObserverHub
import app.core2.TaggedHolder
import app.entity.LoginHistoryEntity
import app.image.SdkConfig
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import user.stats.LoginHistory

class LoginHistoryStore(val host: SdkConfig, val queries: WidgetObserverHub) {
    /**
     * Guards writes only; findUser and listAll read without taking it.
     */
    val lock = TaggedHolder(16)

    /**
     * An empty userId returns null without a query, and so does a missing row. The mapper's column
     * order must match listAll's SELECT. A null user_id throws, and a null display_name or
     * country_code becomes an empty string before toEntity runs.
     */
    fun findUser(userId: String): LoginHistoryEntity? =
        if (userId.isEmpty()) null
        else (SelectQuery(queries, userId) { row ->
            RowMapper11(1).invoke(row.getString(0)!!, row.getLong(1), row.getString(2), row.getString(3) ?: "", row.getString(4) ?: "",
                row.getString(5), row.getLong(6), row.getLong(7), row.getString(8), row.getString(9), row.getLong(10))
        }.executeAsOneOrNull() as LoginHistory?)
            ?.let { toEntity(it) }

    fun upsert(entity: LoginHistoryEntity) {
        // INSERT OR REPLACE writes the whole row, so a row it replaces keeps none of its old
        // column values.
        queries.database.execute(
            1707793745,
            "INSERT OR REPLACE INTO login_history (\n  user_id, account_type, account, display_name, country_code, avatar_path,\n  last_login_time, is_last_login, last_login_method, fallback_login_method, last_active_time\n) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        ) {
            // No is_last_login value is stored; toEntity works it out from the settings instead.
            bindString(1, entity.userId)
            bindLong(2, entity.accountType.toLong())
            bindString(3, entity.account)
            bindString(4, entity.displayName)
            bindString(5, entity.countryCode)
            bindString(6, entity.avatarPath)
            bindLong(7, entity.lastLoginTime)
            bindLong(8, null)
            bindString(9, entity.lastLoginMethod)
            bindString(10, entity.fallbackLoginMethod)
            bindLong(11, entity.lastActiveTime)
        }
        queries.notifyQueries(1707793745, CachedListSupplier(queries, 4))
    }

    fun saveIfValid(entity: LoginHistoryEntity, allowEmptyAccount: Boolean) {
        // For example, userId "u1" with an empty account is dropped unless allowEmptyAccount is
        // true. An empty userId is always dropped.
        if (entity.userId.isEmpty() || (!allowEmptyAccount && entity.account.isEmpty())) return
        lock.lock()
        // Unlocking in finally frees the lock even if upsert throws.
        try {
            upsert(entity)
        } finally {
            lock.unlock()
        }
    }

    fun deleteUser(userId: String) {
        if (userId.isEmpty()) return
        lock.lock()
        try {
            // Deleting a userId that has no row changes nothing.
            queries.database.execute(-65872795, "DELETE FROM login_history WHERE user_id = ?") { bindString(1, userId) }
            queries.notifyQueries(-65872795, CachedListSupplier(queries, 3))
        } finally {
            lock.unlock()
        }
    }

    fun updateLastActive(now: Long, userId: String) {
        if (userId.isEmpty()) return
        lock.lock()
        try {
            queries.database.execute(
                -2062928775,
                "UPDATE login_history SET last_active_time = ? WHERE user_id = ?"
            ) {
                bindLong(1, now)
                bindString(2, userId)
            }
            queries.notifyQueries(-2062928775, CachedListSupplier(queries, 0))
        } finally {
            lock.unlock()
        }
    }

    fun updateLoginMethod(now: Long, active: Long, userId: String, loginMethod: String, fallbackLoginMethod: String?) {
        if (userId.isEmpty()) return
        lock.lock()
        try {
            queries.database.execute(
                -1583205596,
                "UPDATE login_history\nSET last_login_method = ?,\n    fallback_login_method = COALESCE(?, fallback_login_method),\n    last_login_time = ?,\n    last_active_time = ?\nWHERE user_id = ?"
            ) {
                bindString(1, loginMethod)
                // Because of COALESCE, a null fallbackLoginMethod keeps the stored value, while
                // any non-null one, even an empty one, overwrites it.
                bindString(2, fallbackLoginMethod)
                // now sets last_login_time and active sets last_active_time, so the two can
                // differ.
                bindLong(3, now)
                bindLong(4, active)
                bindString(5, userId)
            }
            queries.notifyQueries(-1583205596, CachedListSupplier(queries, 2))
        } finally {
            lock.unlock()
        }
    }

    fun updateAccount(userId: String, accountType: Int, account: String, countryCode: String) {
        if (userId.isEmpty()) return
        lock.lock()
        try {
            // Only the account fields change; display name, avatar and login times stay as stored.
            queries.database.execute(
                451551322,
                "UPDATE login_history SET account_type = ?, account = ?, country_code = ? WHERE user_id = ?"
            ) {
                bindLong(1, accountType.toLong())
                bindString(2, account)
                bindString(3, countryCode)
                bindString(4, userId)
            }
            queries.notifyQueries(451551322, CachedListSupplier(queries, 1))
        } finally {
            lock.unlock()
        }
    }

    fun updateProfile(userId: String, displayName: String?, avatarPath: String?) {
        if (userId.isEmpty()) return
        lock.lock()
        try {
            queries.database.execute(
                -809400861,
                "UPDATE login_history SET display_name = ?, avatar_path = ? WHERE user_id = ?",
                ThreeStringBinder(displayName, avatarPath, userId, 1)
            )
            queries.notifyQueries(-809400861, CachedListSupplier(queries, 5))
        } finally {
            lock.unlock()
        }
    }

    fun toEntity(row: LoginHistory): LoginHistoryEntity {
        // A null or empty avatar path gives an empty avatarUrl without calling resolveImageUrl.
        val path = row.avatarPath
        // Null numbers become 0 and null strings become "", except display_name and country_code,
        // which pass through unchanged. isLastLogin is 1 only when user_id equals the stored
        // last_login_user_id setting.
        return LoginHistoryEntity(
            userId = row.user_id,
            accountType = row.accountType?.toInt() ?: 0,
            account = row.account ?: "",
            displayName = row.display_name,
            countryCode = row.country_code,
            avatarPath = path ?: "",
            lastLoginTime = row.lastLoginTime ?: 0L,
            isLastLogin = if (row.user_id ==
                (host.userSettings.first as PublicationProfileStore).getString("last_login_user_id", "")
            ) 1 else 0,
            lastLoginMethod = row.lastLoginMethod ?: "",
            fallbackLoginMethod = row.fallbackLoginMethod ?: "",
            lastActiveTime = row.lastActiveTime ?: 0L,
            avatarUrl = path.orEmpty().takeIf { it.isNotEmpty() }?.let(host::resolveImageUrl).orEmpty(),
        )
    }

    /** Every saved login account, the most recent sign-in first. */
    fun listAll(): List<LoginHistoryEntity> {
        // Runs without the lock and maps every row through the same steps as findUser.
        val cursor = queries.database.executeQuery(
            null,
            "SELECT user_id, account_type, account, display_name, country_code, avatar_path,\n  last_login_time, is_last_login, last_login_method, fallback_login_method, last_active_time\nFROM login_history ORDER BY last_login_time DESC",
            0,
            null,
        )
        val rows = ArrayList<LoginHistoryEntity>()
        try {
            while (cursor.next()) {
                val row = RowMapper11(1).invoke(cursor.getString(0)!!, cursor.getLong(1), cursor.getString(2), cursor.getString(3) ?: "", cursor.getString(4) ?: "",
                    cursor.getString(5), cursor.getLong(6), cursor.getLong(7), cursor.getString(8), cursor.getString(9), cursor.getLong(10)) as LoginHistory
                rows.add(toEntity(row))
            }
        } finally {
            // Closing in finally releases the cursor even if a row fails to map.
            cursor.close()
        }
        return rows
    }
}
