/*
 * ShelfRepository joins the current user's local database, the backend API and DRM licence lookup.
 * Construction builds a licence chain in which files under the no-backup directory feed a
 * codec-backed store, which feeds a loader and then the manager that serves loadLicense. Network
 * methods run through safeCall with onApiError as the error handler and pass on a nullable result.
 * Most of them capture the current user scope first and drop the result if isCurrentUser later
 * says the user has changed. Database access reads the user through currentUser and checks
 * ensureCurrent, and SessionState.lock serialises the steps that need a consistent session.
 */
package app.sync3

import android.content.Context
import android.support.v4.media.session.r
import api.safeCall
import app.adapters.CategoryWidgetQuery
import app.entity.UserProfile
import app.network2.ResponseFetcher
import app.network2.apiRequest
import app.request.RequestRunner
import app.userdata.CursorRowMapper
import com.pelnetec.talnenia.entity.notification.NotificationStatusEntity
import com.pelnetec.talnenia.entity.feedback.FeedbackStatusEntity
import com.pelnetec.talnenia.entity.user.OrderEntity
import com.pelnetec.talnenia.network.TalneNiaApi
import io.ktor.client.HttpClient
import com.pelnetec.talnenia.drm.EncryptionKeyFetcher as LicenseFetcher
import com.pelnetec.talnenia.drm.LicenseCodec
import com.pelnetec.talnenia.drm.LicenseFileStore
import com.pelnetec.talnenia.drm.LicenseManager
import com.pelnetec.talnenia.drm.LicenseProvider
import com.pelnetec.talnenia.drm.NativeLicenseResponseParser
import com.pelnetec.talnenia.entity.notification.NotificationDetailEntity as NotificationDetail
import com.pelnetec.talnenia.entity.notification.NotificationEntity
import app.image.SdkConfig as SdkCore
import account.store.UserDbCache as DbCache
import account.store.UserDbHelper as UserDb
import loader.LicenseLoader
import app.logging.EventLogger as AppLog
import com.pelnetec.talnenia.entity.store.AuthorEntity as Tag
import app.shelf.entity.BookRecord
import app.shelf.entity.ResourceType
import service.LicenseStore
import app.holder.DispatchHolder as StoreService
import app.holder.AppStateHolder
import app.vault.SessionGuard as SessionState
import app.vault.loadCached
import app.vault.UserScope
import app.sync3.FileDownloadRepository as UserContext
import app.userdata.TypeFilteredQuery
import app.userdata.RowMappingFunction
import app.userdata.TableListSupplier
import state.NotificationStatus
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

class ShelfRepository(
    val sdk: SdkCore,
    val dbCache: DbCache,
    val userApi: r,
    val storeService: StoreService,
    val licenseStore: AppStateHolder,
) {
    /**
     * Set once in init and used only by loadLicense.
     */
    val licenseProvider: LicenseProvider

    init {
        val platform = sdk.appInfo
        // Falls back to the source context itself when it reports no application context.
        val applicationContext = (platform.source as Context).applicationContext ?: platform.source as Context
        val noBackupFilesDir = File(applicationContext.noBackupFilesDir, "drm/licenses")
        val licenseFiles = LicenseFileStore(noBackupFilesDir, 14)
        val licenseManager = LicenseCodec()
        val packageName = applicationContext.packageName
        // The user id is read through currentUser() each time the lambda runs, so the store
        // follows a user switch rather than the user present at construction.
        val encryptedStore = LicenseStore(licenseFiles, licenseManager, packageName) { currentUser().userId }
        val keyFetcher = LicenseFetcher(sdk, userApi)
        val keyStore = LicenseLoader(keyFetcher, encryptedStore, NativeLicenseResponseParser, sdk)
        licenseProvider = LicenseManager(encryptedStore, keyStore)
    }

    /**
     * Mutates the records' metadata in place and returns nothing; other resource types and records
     * without metadata keep their cover unchanged.
     */
    fun resolveResources(items: List<BookRecord>) {
        items.forEach { item ->
            val resource = item.metadata
            // Cover paths are rewritten in place, and only on RESOURCE entries that carry a book.
            if (item.type == ResourceType.RESOURCE && resource != null) {
                resource.cover = sdk.resolveImageUrl(resource.cover)
            }
        }
    }

    /** The number of books in the user's favourites; 0 when the server returns none. */
    suspend fun getResourceVersion(): Int {
        val service = storeService
        // storeService.first must be an SdkCore, or this cast throws; the same pair is then passed
        // on as config and client to api().
        val core = service.first as SdkCore
        core.ensureReady()
        val count: Int? = safeCall(core, { api(service.first, service.second).getFavoriteCount() }, { core.onApiError(it) })
        // A null result, as safeCall may give after routing an error to onApiError, is reported as
        // 0 favourites.
        return count ?: 0
    }

    /** The backend API on [config] and the HTTP client that carries its requests. */
    private fun api(config: Any?, client: Any?) = TalneNiaApi(config as SdkCore, client as HttpClient)

    /**
     * Runs block on the current user's cached database without taking SessionState.lock;
     * ensureCurrent runs before and after the block, so the result is returned only after the
     * scope is checked a second time.
     */
    fun <T> query(block: (UserDb?) -> T, ensureLogin: Boolean): T {
        val db = currentUser()
        db.ensureCurrent()
        if (ensureLogin) {
            sdk.requireLogin()
        }
        val result = block(db.loadCached(dbCache))
        db.ensureCurrent()
        return result
    }

    /** The count that [counter] takes of the user's books, run as [query] runs its block. */
    fun <T> countBooks(counter: (UserDb?) -> T, ensureLogin: Boolean): T = query(counter, ensureLogin)

    /**
     * Like query, but the block runs while SessionState.lock is held, the same lock that
     * currentUser and bindShelf take.
     */
    fun <T> runInTransaction(block: (UserDb?) -> T, ensureLogin: Boolean): T {
        val db = currentUser()
        db.ensureCurrent()
        if (ensureLogin) {
            sdk.requireLogin()
        }
        // The cached database is loaded before the lock is taken, which is why ensureCurrent runs
        // again once the lock is held.
        val userDb = db.loadCached(dbCache)
        val lock = SessionState.lock
        lock.lock()
        try {
            db.ensureCurrent()
            return block(userDb)
        } finally {
            lock.unlock()
        }
    }

    /**
     * Gives null when owner has no cached database or when a java.util.concurrent
     * CancellationException is thrown; otherwise the context is built under the session lock after
     * one more ensureCurrent check.
     */
    fun bindShelf(owner: UserScope): UserContext? {
        try {
            val userDb = owner.loadCached(dbCache)
            if (userDb != null) {
                val lock = SessionState.lock
                lock.lock()
                try {
                    owner.ensureCurrent()
                    return UserContext(owner.userId, userDb, owner)
                } finally {
                    lock.unlock()
                }
            }
        } catch (_: CancellationException) {
        }
        return null
    }

    /**
     * Reads the token, the generation and the signal under one lock, so the returned scope holds
     * values taken together.
     */
    fun currentUser(): UserScope {
        val prefs = sdk.userSettings
        val lock = SessionState.lock
        lock.lock()
        try {
            // A missing token also ends up as an empty id, the same as the anonymous account.
            val userId = prefs.readToken()?.userId ?: ""
            // the anonymous account gets an empty user id
            return UserScope(
                if (userId != "Anonymous") userId else "",
                SessionState.generation,
                prefs,
                SessionState.signal,
            )
        } finally {
            lock.unlock()
        }
    }

    /** The unread count of each notification type that the current user can see. */
    suspend fun listNotifications(): List<NotificationStatusEntity>? {
        val reader = dbCache
        val owner = reader.currentScope()
        val core = userApi.b as SdkCore
        val list: List<NotificationStatusEntity>? =
            safeCall(core, { api(core, userApi.c).getNotificationStatus() }, { core.onApiError(it) })
        return if (reader.isCurrentUser(owner) && list != null) {
            list.filter { owner.acceptsType(it.type) }
        } else {
            null
        }
    }

    /**
     * The type is checked twice: msgTarget before the request is made, and the returned
     * notification's own type after it, with the same user check as listNotifications.
     */
    suspend fun findNotification(msgId: Long, msgTarget: Int): NotificationDetail? {
        val reader = dbCache
        val owner = reader.currentScope()
        if (!owner.acceptsType(msgTarget)) {
            return null
        }
        val core = userApi.b as SdkCore
        val notification: NotificationDetail? =
            safeCall(core, { api(core, userApi.c).getNotificationDetail(msgId, msgTarget) }, { core.onApiError(it) })
        return if (reader.isCurrentUser(owner) && notification != null && owner.acceptsType(notification.type)) {
            notification
        } else {
            null
        }
    }

    /**
     * Sets read to 1 for that id in whichever user's database is current at call time, then
     * notifies the listeners of that query id so observers re-read.
     */
    fun markRead(msgId: Long) {
        val queries = dbCache.currentScope().database.dao
        queries.driver.execute(184912051, "UPDATE NotificationMessage\nSET read = ?\nWHERE id = ?") {
            bindLong(1, 1L)
            bindLong(2, msgId)
        }
        queries.notifyQueries(184912051, TableListSupplier(queries, 19))
    }

    /**
     * The server's answer is returned as given, but the local rows are marked read only if the
     * same user is still current, and this happens even when the request gave null.
     */
    suspend fun markStatusRead(): String? {
        val reader = dbCache
        val owner = reader.currentScope()
        val core = userApi.b as SdkCore
        val status: String? = safeCall(core, { api(core, userApi.c).makeNotificationRead() }, { core.onApiError(it) })
        if (!reader.isCurrentUser(owner)) {
            return null
        }
        val queries = owner.database.dao
        // Marks every stored message with the Valid status as read, not only those of one type.
        queries.driver.execute(-686773088, "UPDATE NotificationMessage\nSET read = ?\nWHERE status = ?") {
            bindLong(1, 1L)
            bindLong(2, NotificationStatus.Valid.value.toLong())
        }
        queries.notifyQueries(-686773088, TableListSupplier(queries, 19))
        return status
    }

    /**
     * Counts the Valid-status notifications of msgTarget in the current user's database; the
     * single row from executeAsOne must be a Long.
     */
    fun countNotifications(msgTarget: Int): Long {
        val status = NotificationStatus.Valid.value
        val queries = dbCache.currentScope().database.dao
        return TypeFilteredQuery(queries, msgTarget, status, RowMappingFunction(0)).executeAsOne() as Long
    }

    fun latestNotification(): NotificationEntity? {
        // notifications of the last seven days
        val since = System.currentTimeMillis() - 604800000
        val queries = dbCache.currentScope().database.dao
        val status = NotificationStatus.Valid.value
        // The query leaves out type 0 (its first placeholder is bound to 0).
        return CategoryWidgetQuery(
            queries,
            since,
            status,
            CursorRowMapper(NotificationEntity.Companion::mapperNotificationEntity, 0),
        ).executeAsOneOrNull() as NotificationEntity?
    }

    /**
     * Fetches the notifications published since the newest one stored, for a signed-in user only (the
     * sync-all fetches a user's cloud data only when signed in), then posts NotificationFinishEvent,
     * on which the store tab checks its banner; returns how many were stored.
     */
    suspend fun syncNotifications(): Int {
        val count = if (app.tts4.SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            app.util9.AppUtil.syncAllNotificationData() as Int
        } else {
            0
        }
        // The event is posted on both branches, so a signed-out sync still posts it, with a count
        // of 0.
        org.greenrobot.eventbus.EventBus.getDefault().post(app.event.NotificationFinishEvent())
        return count
    }

    /**
     * Runs latestNotification on the SDK's IO dispatcher; the result is typed Any? and is either
     * that notification or null.
     */
    suspend fun readPreferences(): Any? {
        return withContext(sdk.ioDispatcher) { latestNotification() }
    }

    /** The user's orders after [lastUpdateTime] (0 for the first page). */
    suspend fun refreshOrder(lastUpdateTime: Long): List<OrderEntity>? {
        sdk.ensureReady()
        val core = userApi.b as SdkCore
        return safeCall(core, { api(core, userApi.c).getOrderEntityList(lastUpdateTime) }, { core.onApiError(it) })
    }

    /**
     * An empty id is refused here and the provider is not called.
     */
    suspend fun loadLicense(bookId: String): String? {
        if (bookId.isEmpty()) {
            return null
        }
        return licenseProvider.getLicense(bookId)
    }

    /** Whether the user's feedback has an unread reply (the feedback status). */
    suspend fun fetchShelf(): FeedbackStatusEntity? {
        val core = userApi.b as SdkCore
        return safeCall(core, { api(core, userApi.c).getFeedbackStatus() }, { core.onApiError(it) })
    }

    /**
     * The signed-in user's profile: with [isLocal] the stored one; otherwise fetched from the server
     * (the user info request) and stored, unless the user changed meanwhile. A refused fetch gives
     * null and keeps the stored profile.
     */
    suspend fun refreshLicenses(isLocal: Boolean): UserProfile? {
        if (isLocal) return sdk.userSettings.userProfile()
        // The scope is captured before the request, so runGuarded stores the profile against the
        // user who asked for it.
        val owner = currentUser()
        val core = userApi.b as SdkCore
        val profile = RequestRunner.execute(core, { userApi.apiRequest(8) }, ResponseFetcher(core)::fetchCatalogCategories) as UserProfile?
        if (profile != null) owner.runGuarded { sdk.userSettings.setUserProfile(profile) }
        return profile
    }

    companion object {
        /**
         * Joins tag names with single spaces and no trailing space, so names a, b and c give "a b
         * c"; a null or empty list gives "".
         */
        fun joinTags(repository: ShelfRepository, tags: ArrayList<Tag>?): String {
            if (tags.isNullOrEmpty()) return ""
            val builder = StringBuilder()
            for (i in tags.indices) {
                builder.append(tags[i].name)
                if (i < tags.size - 1) {
                    builder.append(" ")
                }
            }
            return builder.toString()
        }
    }
}
