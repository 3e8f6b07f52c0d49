/*
 * Caches one UserDbHelper per user id and opens the shared app database that backs the login
 * history store. Ids are normalized, so an empty id and "Anonymous" reach the same helper through
 * scopeFor, while userDbOrNull returns null for both. getUserDb is the only place that creates
 * helpers, and it does so under cacheLock.
 */
package account.store

import android.content.Context
import app.adapters.WidgetDataAccess
import app.adapters.WidgetObserverHub
import app.adapters.WidgetStoreSchema
import app.collect.SqlDriver
import app.core2.TaggedHolder
import app.image.SdkConfig
import app.logging.EventLogger
import app.storage.DatabaseProvider

class UserDbCache(val provider: SdkConfig, entityMapper: DatabaseProvider) {
    /**
     * The shared "app_data.db" (widget and store tables, login history): first holds the widget
     * queries, second the store queries.
     */
    val dbFactory = WidgetDataAccess(SqlDriver(WidgetStoreSchema.INSTANCE, provider.tokenStore.first as Context, "app_data.db"))
        .let { Pair(it.containerStore, it.observerHub) }
    val loginHistory = LoginHistoryStore(provider, dbFactory.second as WidgetObserverHub)
    /**
     * Keyed by the id given to getUserDb, and read and written only under cacheLock.
     */
    val userDbs = HashMap<String, UserDbHelper>()
    val cacheLock = TaggedHolder(16)
    val loginLock = TaggedHolder(16)

    fun scopeFor(userId: String): NotificationScope {
        val normalized = userId.ifEmpty { "Anonymous" }
        return NotificationScope(normalized, getUserDb(normalized))
    }

    fun currentScope(): NotificationScope = scopeFor(provider.userSettings.currentUserId())

    fun currentUserDb(): UserDbHelper? = userDbOrNull(provider.userSettings.currentUserId())

    fun isCurrentUser(scope: NotificationScope): Boolean {
        val current = provider.userSettings.currentUserId().ifEmpty { "Anonymous" }
        return scope.userId == current
    }

    fun userDbOrNull(userId: String): UserDbHelper? =
        if (userId.isEmpty() || userId == "Anonymous") null else getUserDb(userId)

    fun getUserDb(userId: String): UserDbHelper {
        cacheLock.lock()
        try {
            // Holding the lock while creating means concurrent callers for one id get the same
            // helper. Later calls return it from the map and log a cache hit.
            return userDbs[userId]?.also { EventLogger.log("Get UserDbHelper for userId $userId from cache", "DbCache") }
                ?: run {
                    EventLogger.log("Create UserDbHelper for userId $userId", "DbCache")
                    UserDbHelper(userId, provider.tokenStore).also { userDbs[userId] = it }
                }
        } finally {
            cacheLock.unlock()
        }
    }
}
