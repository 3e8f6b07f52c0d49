package app.sync3

import android.content.Context
import android.support.v4.media.session.r
import api.safeCall
import book.BookResource
import com.bumptech.glide.e_2
import com.google.android.gms.internal.measurement.l4_2
import com.stripe.android.view.a_2
import com.pelnetec.talnenia.drm.LicenseFetcher
import com.pelnetec.talnenia.drm.LicenseFileStore
import com.pelnetec.talnenia.drm.LicenseManager
import com.pelnetec.talnenia.drm.LicenseProvider
import com.pelnetec.talnenia.drm.NativeLicenseResponseParser
import com.pelnetec.talnenia.entity.notification.NotificationDetailEntity as NotificationDetail
import com.pelnetec.talnenia.entity.notification.NotificationEntity
import com.pelnetec.talnenia.entity.notification.NotificationEntity as NotificationItem
import app.image.SdkConfig as SdkCore
import account.store.UserDbCache as DbCache
import account.store.UserDbHelper as UserDb
import entity.ResourceEntity
import entity.UserInfo
import http.ParamsBuilder
import loader.LicenseLoader
import app.logging.EventLogger as AppLog
import model.ProductRecord
import com.pelnetec.talnenia.entity.store.AuthorEntity as Tag
import model.VersionInfo
import app.error.ApiException
import app.error.ApiException2 as SdkException
import query.RecentNotificationQuery
import redeem.RedeemRecord
import request.ApiRequest
import resource.ResourceRef
import app.shelf.entity.ResourceType
import result.RedeemError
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
import java.io.IOException
import java.util.concurrent.CancellationException

class ShelfRepository(
    val sdk: SdkCore,
    val dbCache: DbCache,
    val userApi: r,
    val storeService: StoreService,
    val licenseStore: AppStateHolder,
) {
    val licenseProvider: LicenseProvider

    init {
        val platform = sdk.appInfo
        val applicationContext = (platform.source as Context).applicationContext ?: platform.source as Context
        // Licenses are kept under noBackupFilesDir, which Android excludes from automatic backup.
        val noBackupFilesDir = File(applicationContext.noBackupFilesDir, "drm/licenses")
        val licenseFiles = LicenseFileStore(noBackupFilesDir, 14)
        val licenseManager = LicenseManager()
        val packageName = applicationContext.packageName
        val encryptedStore = LicenseStore(licenseFiles, licenseManager, packageName, a_2(4, sdk))
        val keyFetcher = LicenseFetcher(sdk, userApi)
        val keyStore = LicenseLoader(keyFetcher, encryptedStore, NativeLicenseResponseParser, sdk)
        licenseProvider = LicenseManager(encryptedStore, keyStore)
    }

    fun resolveResources(items: List<ResourceRef>) {
        items.forEach { item ->
            val resource = item.item
            // Paths are rewritten in place, and only on RESOURCE entries that carry an item.
            if (item.type == ResourceType.RESOURCE && resource != null) {
                resource.path = sdk.resolveImageUrl(resource.path)
            }
        }
    }

    suspend fun getResourceVersion(): Int {
        val service = storeService
        val core = service.first as SdkCore
        core.ensureReady()
        // This yields 0 when the call fails or returns no version.
        val info: VersionInfo? = safeCall(core, { service.version() }, { core.onApiError(it) })
        return info?.version ?: 0
    }

    fun getResource(resourceId: String): ResourceEntity? =
        query({ it?.resource(resourceId) }, ensureLogin = true)

    fun getBookResource(bookId: String): BookResource? =
        query({ it?.bookResource(bookId) }, ensureLogin = true)

    fun <T> query(block: (UserDb?) -> T, ensureLogin: Boolean): T {
        val db = currentUser()
        db.ensureCurrent()
        if (ensureLogin) {
            sdk.requireLogin()
        }
        // The block receives null when the scope has no database, which is why the callers use
        // safe calls.
        val result = block(db.loadCached(dbCache))
        db.ensureCurrent()
        return result
    }

    /** The count that [counter] takes of the user's books, run as [query] runs its block. */
    fun <T> countBooks(counter: (UserDb?) -> T, ensureLogin: Boolean): T = query(counter, ensureLogin)

    /**
     * Unlike query, the block runs after sync while SessionState.lock is held, and there is no
     * refresh afterwards. The lock is released even if the block throws.
     */
    fun <T> runInTransaction(block: (UserDb?) -> T, ensureLogin: Boolean): T {
        val db = currentUser()
        db.ensureCurrent()
        if (ensureLogin) {
            sdk.requireLogin()
        }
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
     * This returns null both when the owner has no database and when a CancellationException is
     * thrown.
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

    fun currentUser(): UserScope {
        val prefs = sdk.userSettings
        val lock = SessionState.lock
        lock.lock()
        try {
            // A missing session also yields an empty id, so it maps to the same scope as the
            // anonymous account.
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

    suspend fun listNotifications(): List<NotificationItem>? {
        val reader = dbCache
        val owner = reader.currentScope()
        val core = userApi.b as SdkCore
        val list: List<NotificationItem>? = safeCall(core, { core.api.notifications() }, { core.onApiError(it) })
        // The owner is captured before the suspending call. If the current user changed while
        // waiting, the list is dropped, so no user gets another user's notifications.
        return if (reader.isCurrentUser(owner) && list != null) {
            list.filter { owner.acceptsType(it.type) }
        } else {
            null
        }
    }

    suspend fun findNotification(msgId: Long, msgTarget: Int): NotificationDetail? {
        val reader = dbCache
        val owner = reader.currentScope()
        // The target is checked before the request to skip one the owner cannot see. It is checked
        // again on the reply because the returned target can differ.
        if (!owner.acceptsType(msgTarget)) {
            return null
        }
        val core = userApi.b as SdkCore
        val notification: NotificationDetail? =
            safeCall(core, { core.api.notification(msgId, msgTarget) }, { core.onApiError(it) })
        return if (reader.isCurrentUser(owner) && notification != null && owner.acceptsType(notification.type)) {
            notification
        } else {
            null
        }
    }

    fun markRead(msgId: Long) {
        val queries = dbCache.currentScope().database.dao
        // The same identifier is passed to notifyQueries below, so observers of
        // NotificationMessage re-query after this update.
        queries.driver.execute(184912051, "UPDATE NotificationMessage\nSET read = ?\nWHERE id = ?") {
            bindLong(1, 1L)
            bindLong(2, msgId)
        }
        queries.notifyQueries(184912051, TableListSupplier(queries, 19))
    }

    suspend fun markStatusRead(): String? {
        val reader = dbCache
        val owner = reader.currentScope()
        val core = userApi.b as SdkCore
        val status: String? = safeCall(core, { core.api.readAll() }, { core.onApiError(it) })
        // The server status is not inspected, so a null status still marks local rows read. If the
        // user switched meanwhile, nothing local changes and null is returned even though the
        // server call ran.
        if (!reader.isCurrentUser(owner)) {
            return null
        }
        val queries = owner.database.dao
        // Only rows with Valid status are marked read.
        queries.driver.execute(-686773088, "UPDATE NotificationMessage\nSET read = ?\nWHERE status = ?") {
            bindLong(1, 1L)
            bindLong(2, NotificationStatus.Valid.value.toLong())
        }
        queries.notifyQueries(-686773088, TableListSupplier(queries, 19))
        return status
    }

    fun countNotifications(msgTarget: Int): Long {
        val status = NotificationStatus.Valid.value
        val queries = dbCache.currentScope().database.dao
        // A null count column throws here instead of returning 0.
        return TypeFilteredQuery(queries, msgTarget, status, RowMappingFunction(0)).executeAsOne() as Long
    }

    fun latestNotification(): NotificationEntity? {
        // notifications of the last seven days
        val since = System.currentTimeMillis() - 604800000
        val queries = dbCache.currentScope().database.dao
        val status = NotificationStatus.Valid.value
        return RecentNotificationQuery(
            queries,
            since,
            status,
            NotificationEntity.Companion::mapperNotificationEntity,
        ).executeAsOneOrNull()
    }

    suspend fun readPreferences(): Any? {
        return e_2.j0(sdk.userSettings) { latestNotification() }
    }

    suspend fun refreshOrder(orderId: Long): Any? {
        sdk.ensureReady()
        val core = userApi.b as SdkCore
        return safeCall(core, { core.api.refreshOrder(orderId) }, { core.onApiError(it) })
    }

    suspend fun sendRequest(request: ApiRequest): Any? {
        sdk.ensureReady()
        val core = userApi.b as SdkCore
        return safeCall(core, { core.api.send(request) }, { core.onApiError(it) })
    }

    suspend fun refreshLicenses(atRegister: Boolean): Any? {
        return e_2.j0(sdk.userSettings) { licenseProvider.sync(atRegister) }
    }

    suspend fun loadLicense(bookId: String): String? {
        // An empty id returns null without asking the provider.
        if (bookId.isEmpty()) {
            return null
        }
        return licenseProvider.getLicense(bookId)
    }

    suspend fun redeemCode(redeemCode: String): Any {
        sdk.ensureReady()
        val result: RedeemRecord?
        try {
            val core = userApi.b as SdkCore
            // Normalization sits inside the try, so its exceptions are mapped. In redeemProduct it
            // runs outside the try and propagates.
            val canonicalCode = RedeemRules.normalize(redeemCode)
            result = safeCall(core, { core.api.redeemRecord(canonicalCode) }, { core.onApiError(it) })
        } catch (e: Exception) {
            return CodeCheckFailed(mapException(e))
        }
        // This is thrown outside the try, so an empty result is not turned into a CodeCheckFailed.
        if (result == null) {
            throw IllegalStateException("redeem record is empty")
        }
        if (result.status == 1) {
            return CodeCheckFailed(AlreadyRedeemed)
        }
        return CodeChecked(result)
    }

    suspend fun redeemProduct(redeemCode: String, pid: Long): Any {
        sdk.ensureReady()
        val canonicalCode = RedeemRules.normalize(redeemCode)
        val result: RedeemRecord?
        try {
            val core = userApi.b as SdkCore
            result = safeCall(core, { core.api.redeem(canonicalCode) }, { core.onApiError(it) })
        } catch (e: Exception) {
            // API, SDK and cancellation errors go through mapException, which rethrows
            // cancellation, SDK errors and 401. Any other exception leaves it unclear whether the
            // redeem went through, so the code's record is looked up instead of reporting a
            // failure.
            return when (e) {
                is ApiException, is SdkException, is CancellationException -> RedeemFailed(mapException(e))
                else -> {
                    // the outcome is unknown, so it is checked against the redeem record
                    AppLog.warn("redeem do outcome unknown (${e::class.simpleName}), reconcile by record", "UserBl")
                    redeemWithRetry(canonicalCode, pid)
                }
            }
        }
        // When the call succeeds but returns no record, a record is built from pid so the caller
        // still gets Redeemed.
        return Redeemed(result ?: RedeemRecord(pid, 29, null, null))
    }

    suspend fun redeemRecord(pid: Long): Any {
        val record: ProductRecord?
        try {
            record = userApi.z(pid) as ProductRecord?
        } catch (e: Exception) {
            // These propagate in the same way as in mapException. Every other failure becomes
            // CheckFailed.
            if (e is CancellationException || e is SdkException) {
                throw e
            }
            if (e is ApiException && e.code == 401) {
                throw e
            }
            return RedeemFailed(CheckFailed)
        }
        // Only status 1 counts as redeemed. A null record or any other status is reported as
        // RedeemPending.
        if (record != null && record.status == 1) {
            return Redeemed(RedeemRecord(pid, 5, record.name, record.detail))
        }
        return RedeemFailed(RedeemPending)
    }

    suspend fun redeemWithRetry(redeemCode: String, productId: Long): Any {
        sdk.ensureReady()
        return try {
            val core = userApi.b as SdkCore
            val canonicalCode = RedeemRules.normalize(redeemCode)
            val result: RedeemRecord? =
                safeCall(core, { core.api.redeemRecord(canonicalCode) }, { core.onApiError(it) })
            // Even a successful lookup ends in RedeemFailed. Status 1 reports AlreadyRedeemed, and
            // any other status or a null record reports CheckFailed.
            RedeemFailed(if (result != null && result.status == 1) AlreadyRedeemed else CheckFailed)
        } catch (e: Exception) {
            if (e is ApiException && e.code == 2401) {
                // a pending redeem is resolved through the product's redeem record
                redeemRecord(productId)
            } else if (e is ApiException || e is SdkException || e is CancellationException) {
                // mapException still rethrows cancellation, SDK errors and 401 rather than
                // returning a RedeemError.
                RedeemFailed(mapException(e))
            } else {
                RedeemFailed(CheckFailed)
            }
        }
    }

    suspend fun fetchShelf(): Any? {
        val core = userApi.b as SdkCore
        return safeCall(core, { core.api.shelf() }, { core.onApiError(it) })
    }

    suspend fun fetchProduct(productId: Long): Any? {
        val service = storeService
        val core = service.first as SdkCore
        core.ensureReady()
        val params = ParamsBuilder(2).apply {
            append("productId", productId.toString())
        }.build()
        return safeCall(core, { service.product(params) }, { core.onApiError(it) })
    }

    companion object {
        fun publishUpdate(repository: ShelfRepository, update: UserInfo?) {
            // User info is saved even when null, but the callback fires only for a non-null
            // update.
            repository.sdk.prefs.saveUserInfo(update)
            if (update != null) {
                repository.sdk.onUserUpdated?.invoke(update)
            }
        }

        /**
         * This returns only for ApiException codes other than 401 and for retryable failures.
         * Cancellation, SDK errors, 401 and non-retryable exceptions are rethrown, so they escape
         * the callers' catch blocks.
         */
        fun mapException(e: Exception): RedeemError = when (e) {
            is CancellationException, is SdkException -> throw e
            is ApiException -> when (e.code) {
                400, 404 -> InvalidCode
                401 -> throw e
                2001 -> AlreadyRedeemed
                2401 -> RedeemPending
                else -> ServerError(e.code)
            }

            else -> {
                if (e is IOException || RedeemRules.retryableErrors.contains(l4_2.f(e))) CheckFailed else throw e
            }
        }

        fun joinTags(repository: ShelfRepository, tags: ArrayList<Tag>?): String {
            // Null or empty gives "". Names are joined by single spaces with no trailing space, so
            // ["a", "b"] gives "a b".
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
