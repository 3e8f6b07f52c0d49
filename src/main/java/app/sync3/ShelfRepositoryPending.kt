package app.sync3

import android.support.v4.media.session.r
import com.pelnetec.talnenia.entity.shelf.ShelfArchiveItemEntity
import resource.ResourceItem
import resource.ResourceSummary
import book.BookResource
import com.google.android.gms.internal.measurement.l4_2
import entity.ResourceEntity
import entity.UserInfo
import http.ParamsBuilder
import model.ProductRecord
import redeem.RedeemRecord
import request.ApiRequest
import result.RedeemError
import app.error.ApiException
import app.error.ApiException2 as SdkException
import app.image.SdkConfig as SdkCore
import java.io.IOException
import java.util.concurrent.CancellationException

/** Members of ShelfRepository that nothing in the app calls; moved out unchanged: they need resource.ResourceItem and resource.ResourceSummary, which exist nowhere, user-database lookups (resourceItem, resourceSummary) that UserDbHelper lacks, and a ShelfArchiveItemEntity(String) constructor that the entity does not have. */
private class ShelfRepositoryPending {
    fun getResourceItem(resourceId: String): ResourceItem? =
        query({
            it?.resourceItem(resourceId)?.apply {
                // Unlike the neighbouring lookups, this one does not require login.
                this.path = sdk.resolvePath(this.path)
            }
        }, ensureLogin = false)

    fun getResourceSummary(resourceId: String): ResourceSummary? =
        query({ it?.resourceSummary(resourceId) }, ensureLogin = true)

    fun shelf(ownerUserId: String): r {
        // This throws SdkException.userMissing when no database exists for that id.
        val userDb = dbCache.userDb(ownerUserId) ?: throw SdkException.userMissing
        return r(ownerUserId, userDb, ::newShelfArchive)
    }

    private fun newShelfArchive(resourceId: String): ShelfArchiveItemEntity =
        ShelfArchiveItemEntity(resourceId)

    // Moved by H38. Nothing in the app calls these either (only leftover continuation classes that
    // nothing builds); they need classes that exist nowhere: entity.ResourceEntity, book.BookResource
    // (and the user-database lookups resource/bookResource), request.ApiRequest, http.ParamsBuilder,
    // the redeem records, rules, results and errors (RedeemRecord, ProductRecord, RedeemRules,
    // CodeChecked, CodeCheckFailed, Redeemed, RedeemFailed, RedeemError and its cases), the user API's
    // product record lookup (z), entity.UserInfo with sdk.prefs.saveUserInfo and sdk.onUserUpdated.
    fun getResource(resourceId: String): ResourceEntity? =
        query({ it?.resource(resourceId) }, ensureLogin = true)

    fun getBookResource(bookId: String): BookResource? =
        query({ it?.bookResource(bookId) }, ensureLogin = true)

    suspend fun sendRequest(request: ApiRequest): Any? {
        sdk.ensureReady()
        val core = userApi.b as SdkCore
        return safeCall(core, { core.api.send(request) }, { core.onApiError(it) })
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
    }

    // Moved by H156: its one caller (app/booknote/HomeViewUpdater, excluded) calls it as refreshLicenses(isLocal = false)
    // and reads the result as a UserProfile, and LicenseProvider has no sync().
    suspend fun refreshLicenses(atRegister: Boolean): Any? {
        return withContext(sdk.ioDispatcher) { licenseProvider.sync(atRegister) }
    }
}
