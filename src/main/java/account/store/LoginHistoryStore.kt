package account.store

import app.adapters.CachedListSupplier
import app.adapters.RowMapper11
import app.adapters.SelectQuery
import app.adapters.SwitchFunction
import app.adapters.ThreeStringBinder
import app.adapters.WidgetObserverHub
import app.analytics.LambdaDispatcher
import app.compose.CaseDispatcher
import app.compose.ValuePairBinder
import app.core2.TaggedHolder
import app.entity.LoginHistoryEntity
import app.image.SdkConfig
import app.tts2.PlayerActionLambda
import com.stripe.android.link.ui.t_2
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import user.stats.LoginHistory

/**
 * Every mutating method takes the lock, runs one statement, then notifies the listeners under that
 * statement's identifier.
 */
class LoginHistoryStore(val host: SdkConfig, val queries: WidgetObserverHub) {
    val lock = TaggedHolder(16)

    /**
     * An empty id returns null without querying.
     */
    fun findUser(userId: String): LoginHistoryEntity? =
        if (userId.isEmpty()) null
        else (SelectQuery(queries, userId, SwitchFunction(3, RowMapper11(1))).executeAsOneOrNull() as LoginHistory?)
            ?.let { toEntity(it) }

    /**
     * Takes no lock itself; saveIfValid calls it while holding the lock.
     */
    fun upsert(entity: LoginHistoryEntity) {
        queries.driver.execute(
            1707793745,
            "INSERT OR REPLACE INTO login_history (\n  user_id, account_type, account, display_name, country_code, avatar_path,\n  last_login_time, is_last_login, last_login_method, fallback_login_method, last_active_time\n) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            t_2(
                entity.userId,
                entity.accountType.toLong(),
                entity.account,
                entity.displayName,
                entity.countryCode,
                entity.avatarPath,
                entity.lastLoginTime,
                entity.lastLoginMethod,
                entity.fallbackLoginMethod,
                entity.lastActiveTime,
            )
        )
        // Listeners registered under the same identifier as the statement are told to re-run their
        // queries.
        queries.notifyQueries(1707793745, CachedListSupplier(queries, 4))
    }

    fun saveIfValid(entity: LoginHistoryEntity, allowEmptyAccount: Boolean) {
        // Rows with an empty userId are never stored. An empty account is stored only when
        // allowEmptyAccount is true.
        if (entity.userId.isEmpty() || (!allowEmptyAccount && entity.account.isEmpty())) return
        lock.lock()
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
            queries.driver.execute(-65872795, "DELETE FROM login_history WHERE user_id = ?", PlayerActionLambda(userId, 19))
            queries.notifyQueries(-65872795, CachedListSupplier(queries, 3))
        } finally {
            lock.unlock()
        }
    }

    fun updateLastActive(now: Long, userId: String) {
        if (userId.isEmpty()) return
        lock.lock()
        try {
            queries.driver.execute(
                -2062928775,
                "UPDATE login_history SET last_active_time = ? WHERE user_id = ?",
                ValuePairBinder(9, now, userId)
            )
            queries.notifyQueries(-2062928775, CachedListSupplier(queries, 0))
        } finally {
            lock.unlock()
        }
    }

    fun updateLoginMethod(now: Long, active: Long, userId: String, loginMethod: String, fallbackLoginMethod: String?) {
        if (userId.isEmpty()) return
        lock.lock()
        try {
            // The COALESCE keeps the stored fallback method when fallbackLoginMethod is null. The
            // other three columns are always overwritten.
            queries.driver.execute(
                -1583205596,
                "UPDATE login_history\nSET last_login_method = ?,\n    fallback_login_method = COALESCE(?, fallback_login_method),\n    last_login_time = ?,\n    last_active_time = ?\nWHERE user_id = ?",
                LambdaDispatcher(loginMethod, fallbackLoginMethod, now, active, userId, 13)
            )
            queries.notifyQueries(-1583205596, CachedListSupplier(queries, 2))
        } finally {
            lock.unlock()
        }
    }

    fun updateAccount(userId: String, accountType: Int, account: String, countryCode: String) {
        if (userId.isEmpty()) return
        lock.lock()
        try {
            queries.driver.execute(
                451551322,
                "UPDATE login_history SET account_type = ?, account = ?, country_code = ? WHERE user_id = ?",
                CaseDispatcher(accountType.toLong(), account, countryCode, userId, 2)
            )
            queries.notifyQueries(451551322, CachedListSupplier(queries, 1))
        } finally {
            lock.unlock()
        }
    }

    fun updateProfile(userId: String, displayName: String?, avatarPath: String?) {
        if (userId.isEmpty()) return
        lock.lock()
        try {
            queries.driver.execute(
                -809400861,
                "UPDATE login_history SET display_name = ?, avatar_path = ? WHERE user_id = ?",
                ThreeStringBinder(displayName, avatarPath, userId, 1)
            )
            queries.notifyQueries(-809400861, CachedListSupplier(queries, 5))
        } finally {
            lock.unlock()
        }
    }

    /**
     * Null columns become defaults: 0 for numbers and "" for strings. displayName and countryCode
     * stay nullable.
     */
    fun toEntity(row: LoginHistory): LoginHistoryEntity {
        val path = row.avatar_path
        return LoginHistoryEntity(
            userId = row.user_id,
            accountType = row.account_type?.toInt() ?: 0,
            account = row.account ?: "",
            displayName = row.display_name,
            countryCode = row.country_code,
            avatarPath = path ?: "",
            lastLoginTime = row.last_login_time ?: 0L,
            isLastLoginCurrentUser = if (row.user_id ==
                (host.userSettings.first as PublicationProfileStore).getString("last_login_user_id", "")
            ) 1 else 0,
            lastLoginMethod = row.last_login_method ?: "",
            fallbackLoginMethod = row.fallback_login_method ?: "",
            lastActiveTime = row.last_active_time ?: 0L,
            avatarUrl = path.orEmpty().takeIf { it.isNotEmpty() }?.let(host::resolveImageUrl).orEmpty(),
        )
    }
}
