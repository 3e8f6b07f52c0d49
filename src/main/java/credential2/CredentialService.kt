/*
 * Plays several unrelated roles by storing differently typed collaborators in seven untyped Any?
 * slots, and each role's methods cast those slots back to the types its constructor stored, so a
 * method works only on an instance built by the matching constructor. The transformer role serves
 * resource bytes through an LRU cache under a key supplied by a function, then runs a transform
 * that wipes its input. The SSO source role checks the caller, dispatches "resolve" or "sign",
 * logs every outcome with a request id and elapsed time, and answers with a result Intent. The
 * remaining members create provider objects lazily under the instance lock, build child files and
 * directories, and delete file trees.
 */
package credential2

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.internal.play_billing.g0_2
import com.pelnetec.talnenia.ui.reader.readium.ByteLruCache
import app.reporting.FlagProvider
import app.core2.FileDownloadDatabase
import app.result.ResultFailure as Failure
import app.result.ResultSuccess as Success
import app.sso.Decision
import events.SourceEventLog
import app.epub.FlagHelper
import epub.FlagValueProvider
import io.sentry.android.core.SentryLogcatAdapter
import app.epub.util.MediaTypes
import memory.ByteWiper
import body.SessionRef
import app.entity.InstallCredentials
import app.entity.EntryGroup
import app.entity.ProtectedBookAction
import app.entity.SsoApp
import app.entity.Token
import app.entity.AuthError as SsoError
import app.entity.AuthErrorReason as SsoErrorReason
import app.entity.AuthErrorSource as SsoErrorSource
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.CancellationException

class CredentialService() {

    // The same slots hold different collaborators depending on the role the instance was built for.
    @JvmField
    var cipher: Any? = null

    @Volatile
    @JvmField
    var origin: Any? = null

    /**
     * Holds the byte cache in the transformer role, the readiness check in the SSO role, and the
     * FlagValueProvider that openConnection creates.
     */
    @JvmField
    var userId: Any? = null

    @Volatile
    @JvmField
    var recordId: Any? = null

    /**
     * Holds the event logger in the transformer role and the resolve handler in the SSO role.
     */
    @JvmField
    var cleanup: Any? = null

    /**
     * Holds the clock in the transformer role and the sign handler in the SSO role.
     */
    @JvmField
    var fileStore: Any? = null

    /**
     * Holds the store guard (href, key) -> Boolean in the transformer role and the log-line sink
     * in the SSO role.
     */
    @JvmField
    var storeKey: Any? = null

    /**
     * The resource transformer: the slots are read back by transformWithCache and applyTransform.
     */
    constructor(
        origin: String,
        cipher: Any?,
        cache: ByteLruCache,
        serveTransform: (Any?, Any?) -> Any?,
        logEvent: (MutableMap<String, Any?>) -> Unit,
        nowMs: () -> Long,
        storeGuard: (Any?, Any?) -> Any?,
    ) : this() {
        this.origin = origin
        this.cipher = cipher
        this.userId = cache
        this.recordId = serveTransform
        this.cleanup = logEvent
        this.fileStore = nowMs
        this.storeKey = storeGuard
    }

    /** Turns the activity's calling package into the caller name for the SSO source role. */
    private var originResolver: ((String?) -> String?)? = null

    /**
     * The SSO source role (SsoSignActivity): another app asks this one to resolve its signed-in
     * entry or to sign a challenge. The slots are read back by handleSourceRequest and
     * dispatchAction. Answering needs the device key held by the account SDK, which this role does
     * not hold: resolve and sign are refused with NotSupported, after the caller and readiness
     * checks have run.
     */
    internal constructor(
        verifyCaller: (String?) -> Decision,
        ensureReady: suspend () -> SsoError?,
        mediaRecordIdToUserIdMapper: (String) -> String,
        userIdResolver: (SourceAccount) -> String?,
        cleanupDatabase: (SourceAccount) -> Unit,
        packageName: String,
        originPackageNameResolver: (String?) -> String?,
    ) : this() {
        // The caller check; handleSourceRequest reads it back as (String?) -> Decision.
        this.cipher = verifyCaller
        this.userId = ensureReady
        this.origin = packageName
        // A no-op, so the beforeRequest call in dispatchAction does nothing in this role.
        this.recordId = { Unit }
        // Returns an EntryGroup whose owner is the NotSupported error, so a resolve that passes
        // readiness ends in that error.
        val resolveUnavailable: suspend (SsoApp) -> Any? = { _: SsoApp -> EntryGroup(owner = sourceSignInUnavailable()) }
        val signUnavailable: suspend (InstallCredentials) -> Any? =
            { _: InstallCredentials -> ProtectedBookAction(authError = sourceSignInUnavailable()) }
        this.cleanup = resolveUnavailable
        this.fileStore = signUnavailable
        // Each SourceEventLog line is written at info level under the tag "SsoSource".
        this.storeKey = { line: String -> Log.i("SsoSource", line) }
        this.originResolver = originPackageNameResolver
    }

    /** The signed-in account as the SSO source role reads it. */
    interface SourceAccount {
        fun getCurrentSession(): Token?

        fun cleanupDatabase()
    }

    /**
     * Answers the SSO request that started [activity]: the caller is the activity's calling
     * package, the result (signature, entry or errorReason/errorMessage extras) goes back with
     * setResult, and the activity finishes.
     */
    suspend fun handle(activity: Activity) {
        // originResolver is set only by the SSO constructor, so on an instance built any other way
        // the !! throws NullPointerException.
        val caller = originResolver!!.invoke(activity.callingPackage)
        val result = handleSourceRequest(caller, activity.intent)
        // Any result carrying errorReason, including a rejection or an unknown action, is returned
        // as RESULT_CANCELED.
        val code = if (result.getStringExtra("errorReason") == null) Activity.RESULT_OK else Activity.RESULT_CANCELED
        activity.setResult(code, result)
        activity.finish()
    }

    /**
     * The shared refusal that both unavailable handlers return, with source Operation and reason
     * NotSupported.
     */
    private fun sourceSignInUnavailable() = SsoError(
        SsoErrorSource.Operation,
        SsoErrorReason.NotSupported,
        message = "本机未持有来源签名密钥",
    )


    /**
     * Resolves name under the cipher slot used as a parent directory, and logs only when the tree
     * existed, deleteRecursively reported success, and DEBUG logging is enabled for the tag.
     */
    fun deletePreviousFileSystem(name: String) {
        val previous = File(cipher as File?, name)
        if (previous.exists() && deleteRecursively(previous)) {
            val message = "Deleted previous Crashlytics file system: " + previous.path
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
        }
    }

    @Throws(IOException::class)
    fun openConnection(address: String): FileDownloadDatabase {
        // The factory is created lazily; the connection itself is opened directly below.
        if (userId as FlagValueProvider? == null) {
            synchronized(this) {
                if (userId as FlagValueProvider? == null) {
                    getSerializer()
                    userId = FlagValueProvider(12)
                }
            }
        }
        // A malformed address throws MalformedURLException, which is an IOException.
        // URL.openConnection only builds the connection object and does not contact the server.
        val url = URL(address)
        val connection = FileDownloadDatabase()
        connection.wrapped = url.openConnection()
        return connection
    }




    /**
     * The fast path returns without locking; the second null check inside synchronized stops two
     * threads from both creating a provider. If origin holds a String, as it does in the other
     * roles, the cast throws ClassCastException.
     */
    fun getSerializer(): FlagProvider {
        val current = origin as FlagProvider?
        if (current != null) {
            return current
        }
        synchronized(this) {
            if (origin as FlagProvider? == null) {
                origin = FlagProvider(29)
            }
        }
        return origin as FlagProvider
    }


    /**
     * Same double-checked pattern as getSerializer, and it ensures the serializer exists before
     * creating the helper.
     */
    fun getLogger(): FlagHelper {
        val current = recordId as FlagHelper?
        if (current != null) {
            return current
        }
        synchronized(this) {
            if (recordId as FlagHelper? == null) {
                getSerializer()
                recordId = FlagHelper(29)
            }
        }
        return recordId as FlagHelper
    }


    fun childFile(directory: String, name: String): File {
        val root = recordId as File?
        val dir = File(root, directory)
        // The result of mkdirs is ignored, so the returned path can point into a directory that
        // was never created. The file itself is not created.
        dir.mkdirs()
        return File(dir, name)
    }


    suspend fun handleSourceRequest(caller: String?, intent: Intent): Intent {
        val log = storeKey as (String) -> Unit
        val startedAt = SystemClock.elapsedRealtime()
        val requestId = g0_2.k("toString(...)")
        // A missing action is treated as "sign". mode is only the value logged: an action such as
        // "foo" is logged as "unknown", while dispatchAction still receives "foo" and answers
        // InvalidOperation.
        val action = intent.getStringExtra("action") ?: "sign"
        val mode = if (action.equals("resolve") || action.equals("sign")) action else "unknown"

        val decision = (cipher as (String?) -> Any?).invoke(caller) as Decision
        val allowed = decision.allowed
        val callerName = caller ?: ""
        val trustLevel = decision.trust

        // In the trust column, a rejected caller is logged as "rejected" instead of its trust
        // level; the level is also appended after the line.
        log.invoke(
            SourceEventLog.format(
                "caller",
                "source",
                callerName,
                mode,
                if (allowed) trustLevel else "rejected",
                decision.error,
                requestId,
            ) + " trust=" + trustLevel
        )
        // The Decision's own error is used when present; otherwise the fallback CallerRejected
        // error is used. Rejections skip recordResult.
        if (!allowed) {
            return errorIntent(
                decision.error ?: SsoError(
                    SsoErrorSource.SsoTransport,
                    SsoErrorReason.CallerRejected,
                    message = "调用方未获授权",
                    detail = "",
                )
            )
        }

        // A null caller is looked up as an empty package name.
        val app = SsoApp.findAppByPackageName(caller ?: "")
        try {
            val result = dispatchAction(action, app, intent)
            // Success and error intents alike go through recordResult, which logs the outcome and
            // the elapsed time.
            recordResult(caller, mode, requestId, startedAt, result)
            return result
        } catch (e: CancellationException) {
            log.invoke(
                SourceEventLog.format(mode, "source", caller ?: "", mode, "cancelled", requestId = requestId)
            )
            throw e
        } catch (e: Exception) {
            val error = SsoError(SsoErrorSource.Operation, SsoErrorReason.Unknown, message = "来源处理失败")
            log.invoke(SourceEventLog.format(mode, "source", caller ?: "", mode, "failed", error, requestId))
            return errorIntent(error)
        }
    }

    suspend fun dispatchAction(action: String, caller: SsoApp, intent: Intent): Intent {
        val beforeRequest = recordId as () -> Any?
        val ensureReady = userId as suspend () -> Any?

        if (action == "resolve") {
            // Readiness is checked before the hook and the handler run, so a readiness error
            // short-circuits the whole request.
            val readiness = ensureReady() as SsoError?
            if (readiness != null) {
                return errorIntent(readiness)
            }
            beforeRequest.invoke()
            val resolved = (cleanup as suspend (SsoApp) -> Any?)(caller) as EntryGroup
            var error = resolved.owner
            if (error != null) {
                // Only SourceEntryMissing is remapped to CredentialUnavailable; every other error
                // is returned unchanged.
                if (error.reason == SsoErrorReason.SourceEntryMissing) {
                    error = SsoError(
                        SsoErrorSource.Operation,
                        SsoErrorReason.CredentialUnavailable,
                        message = "来源没有当前账号的条目",
                    )
                }
                return errorIntent(error)
            }
            // Only the first entry is answered; an empty list with no error becomes
            // CredentialUnavailable.
            val entry = resolved.entries.firstOrNull()
            if (entry == null) {
                return Intent().putExtra("errorReason", SsoErrorReason.CredentialUnavailable.name)
                    .putExtra("errorMessage", "来源没有可用条目")
            }
            return Intent().putExtra("userId", entry.userId).putExtra("credentialId", entry.credentialId)
                .putExtra("displayName", entry.displayName).putExtra("avatarUrl", entry.avatarUrl)
                .putExtra("accountType", entry.accountType).putExtra("account", entry.account)
                .putExtra("countryCode", entry.countryCode)
        }

        if (action == "sign") {
            val credentialId = intent.getStringExtra("credentialId") ?: ""
            val challengeId = intent.getStringExtra("challengeId") ?: ""
            val challenge = intent.getStringExtra("challenge") ?: ""
            val targetInstanceHash = intent.getStringExtra("targetInstanceHash") ?: ""
            // If any of the four extras is absent or empty, for example a missing challenge read
            // as "", the request is answered with InvalidOperation before readiness is even
            // checked.
            val credentials = if (listOf(credentialId, challengeId, challenge, targetInstanceHash).any { it.isEmpty() }) {
                null
            } else {
                InstallCredentials(credentialId, challengeId, challenge, caller, targetInstanceHash, origin as String)
            }
            if (credentials == null) {
                return Intent().putExtra("errorReason", SsoErrorReason.InvalidOperation.name)
                    .putExtra("errorMessage", "签名请求缺少必要参数")
            }
            val readiness = ensureReady() as SsoError?
            if (readiness != null) {
                return errorIntent(readiness)
            }
            beforeRequest.invoke()
            val signed = (fileStore as suspend (InstallCredentials) -> Any?)(credentials) as ProtectedBookAction
            val signature = signed.key ?: ""
            // Success needs both no authError and a non-empty signature. A null key becomes "" and
            // falls through to the ProtocolFailed fallback unless the handler supplied its own
            // error.
            if (signed.authError == null && signature.length > 0) {
                return Intent().putExtra("signature", signature)
            }
            return errorIntent(
                signed.authError ?: SsoError(
                    SsoErrorSource.SsoTransport,
                    SsoErrorReason.ProtocolFailed,
                    message = "来源签名为空",
                    detail = "",
                )
            )
        }

        // Any action other than "resolve" or "sign" ends here.
        return Intent().putExtra("errorReason", SsoErrorReason.InvalidOperation.name)
            .putExtra("errorMessage", "未知来源动作")
    }

    fun recordResult(caller: String?, mode: String, requestId: String, startedAt: Long, intent: Intent) {
        val reasonName = intent.getStringExtra("errorReason")
        val log = storeKey as (String) -> Unit
        val callerName = caller ?: ""
        val outcome = if (reasonName == null) "ok" else "failed"
        val error = if (reasonName != null) {
            // valueOf throws IllegalArgumentException for a name that is not a SsoErrorReason
            // constant. Every error intent built in this class stores reason.name, so those names
            // parse.
            SsoError(SsoErrorSource.Operation, SsoErrorReason.valueOf(reasonName), message = "")
        } else {
            null
        }
        log.invoke(
            SourceEventLog.format(
                mode,
                "source",
                callerName,
                mode,
                outcome,
                error,
                requestId,
                SystemClock.elapsedRealtime() - startedAt,
            )
        )
    }

    /**
     * Returns Success with transformed bytes or passes the resource's Failure through. Each path
     * logs its own event: cache hit, cache miss, then store or skip.
     */
    suspend fun transformWithCache(resource: SessionRef): Any {
        val logger = cleanup as (String) -> Unit
        val cache = userId as ByteLruCache
        val clock = fileStore as () -> Long
        val href = origin as String
        val startedAt = clock()
        // The key comes from the cipher slot, used as a () -> String function, and not from the
        // href.
        val cacheKey = (cipher as () -> String)()
        val cached = cache.get(cacheKey)
        if (cached != null) {
            val size = cached.size
            val elapsed = clock() - startedAt
            logger.invoke("event=transform_cache_hit href=" + href + " bytes=" + size + " elapsedMs=" + elapsed)
            return Success(applyTransform(cached))
        }

        // The resource is read only on a cache miss.
        return when (val outcome = resource.readWith(null)) {
            is Success -> {
                val bytes = outcome.value as ByteArray
                val size = bytes.size
                val elapsed = clock() - startedAt
                logger.invoke("event=transform_cache_miss href=" + href + " bytes=" + size + " elapsedMs=" + elapsed)
                var stored = true
                // The guard decides whether caching is allowed. put also reports false when it
                // does not store, and an HTML document passes its href to put while other types
                // pass null.
                if ((storeKey as (String, String) -> Boolean)(href, cacheKey)) {
                    if (!cache.put(bytes, cacheKey, if (MediaTypes.isHtmlDocument(href)) href else null)) {
                        stored = false
                    }
                } else {
                    stored = false
                }
                val stats = cache.snapshot()
                val event = if (stored) "transform_cache_store" else "transform_cache_skip"
                logger.invoke(
                    "event=" + event + " href=" + href +
                        " bytes=" + bytes.size + " totalBytes=" + stats.totalBytes
                )
                // applyTransform wipes its input, and bytes may now be held by the cache, so only
                // a copy is handed over.
                val copy = Arrays.copyOf(bytes, bytes.size)
                Success(applyTransform(copy))
            }
            is Failure -> outcome
        }
    }


    fun applyTransform(bytes: ByteArray): ByteArray {
        var transformed: ByteArray? = null
        try {
            // The transform receives the href along with the bytes and must return a ByteArray,
            // otherwise the cast throws.
            transformed = (recordId as (String, ByteArray) -> Any?).invoke(origin as String, bytes) as ByteArray
            return transformed
        } finally {
            // The input is wiped unless the transform handed back the same array.
            if (transformed !== bytes) {
                // Runs in finally, so the input is wiped even when the transform throws.
                ByteWiper.wipe(bytes)
            }
        }
    }


    companion object {



        @JvmStatic
        fun errorIntent(error: SsoError): Intent {
            return Intent().putExtra("errorReason", error.reason.name).putExtra("errorMessage", error.message)
        }


        /**
         * Synchronized on the companion, so concurrent calls cannot race between the exists check
         * and the creation.
         */
        @JvmStatic
        @Synchronized
        fun ensureDirectory(file: File) {
            if (file.exists()) {
                if (file.isDirectory) {
                    return
                }
                val message = "Unexpected non-directory file: $file; deleting file and creating new directory."
                if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                    Log.d("FirebaseCrashlytics", message, null)
                }
                // The result of delete is ignored; if deletion fails, the following mkdirs fails
                // and the error is logged.
                file.delete()
            }

            // mkdirs also returns false when another process created the directory first, which is
            // logged as an error too.
            if (!file.mkdirs()) {
                SentryLogcatAdapter.e("FirebaseCrashlytics", "Could not create Crashlytics-specific directory: $file", null)
            }
        }

        @JvmStatic
        fun deleteRecursively(file: File): Boolean {
            file.listFiles()?.forEach {
                deleteRecursively(it)
            }
            return file.delete()
        }

        @JvmStatic
        fun asListOrEmpty(items: Array<Any?>?): List<Any?> {
            if (items == null) {
                return Collections.emptyList()
            }
            return items.asList()
        }
    }
}
