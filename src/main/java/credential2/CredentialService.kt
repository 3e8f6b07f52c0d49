package credential2

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import api.ApiService
import com.google.android.gms.internal.measurement.g5_2
import com.google.android.gms.internal.play_billing.g0_2
import com.pelnetec.talnenia.drm.DrmCipher
import com.pelnetec.talnenia.drm.DrmCodec
import com.pelnetec.talnenia.drm.KeyFileStore
import com.pelnetec.talnenia.drm.SealedBox
import com.pelnetec.talnenia.ui.reader.readium.TransformCache
import app.reporting.FlagProvider
import app.core2.FileDownloadDatabase
import content.Failure
import content.Href
import content.Success
import data.DataMapper
import data.DataRepository
import data.LocalDataSource
import data.RemoteDataSource
import data.SyncTracker
import direction.ReadingDirection
import dispatch.DispatchContext
import download.DatabaseMaintainer
import download.HandoverSource
import download.HandoverStore
import drm.DrmErrorCode
import errors.DrmErrors
import app.sso.Decision
import events.SourceEventLog
import app.epub.FlagHelper
import app.epub.FlagValueProvider
import guard.TaskGuard
import inject.CachedFactory
import inject.ObjectFactory
import io.github.zentelin.krdb.internal.interop.x_2
import io.sentry.android.core.SentryLogcatAdapter
import androidx.compose.foundation.gestures.Orientation
import app.epub.util.MediaTypes
import memory.ByteWiper
import overlay.GlobalTtsOverlay
import pager.PageHolder
import prefs.PreferenceStore
import provision.InstanceProvider
import records.RecordFactoryC
import registry.DownloadRegistry
import request.CoroutineRequest
import resource.ByteResource
import scope.CoroutineDelays
import settings.TextState
import shared.LayoutMapper
import shared.SparseArrayPair
import app.entity.InstallCredentials
import sso.ResolveResult
import sso.SignResult
import app.entity.SsoApp
import app.entity.AuthError as SsoError
import app.entity.AuthErrorReason as SsoErrorReason
import app.entity.AuthErrorSource as SsoErrorSource
import state.StateHolder
import java.io.File
import java.io.IOException
import java.net.URL
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.CancellationException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

class CredentialService() : ObjectFactory {

    // The same slots hold different collaborators depending on the role the instance was built for.
    @JvmField
    var cipher: Any? = null

    @JvmField
    var origin: Any? = null

    @JvmField
    var userId: Any? = null

    @JvmField
    var recordId: Any? = null

    @JvmField
    var cleanup: Any? = null

    @JvmField
    var fileStore: Any? = null

    @JvmField
    var storeKey: Any? = null

    constructor(
        root: File,
        cipher: DrmCipher?,
        origin: String?,
        user: String,
        recordId: String,
        cleanup: (() -> Unit)?,
    ) : this() {
        this.cipher = cipher
        this.origin = origin
        this.userId = user
        this.recordId = recordId
        this.cleanup = cleanup
        this.fileStore = KeyFileStore(root, 10)
        // release, loadDecrypted and encryptAndStore all address the stored entry by this key,
        // derived from user and recordId.
        this.storeKey = DrmCodec.storageKey(user, recordId)
    }

    /**
     * The cipher slot is read as the parent directory here. Logging happens only when the
     * directory existed and deleteRecursively returned true.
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
                    // getSerializer is called first so origin is set before this slot, the same
                    // order every lazy getter here follows.
                    getSerializer()
                    userId = FlagValueProvider(12)
                }
            }
        }
        val url = URL(address)
        val connection = FileDownloadDatabase()
        connection.wrapped = url.openConnection()
        return connection
    }

    fun release() {
        val onReleased = cleanup as () -> Unit
        // The cleanup callback runs even when deleting the stored key throws. A cleanup slot that
        // is not a function fails the cast before anything is deleted.
        try {
            (fileStore as KeyFileStore).delete(storeKey as String)
        } finally {
            onReleased()
        }
    }

    fun getTaskRunner(): HandoverSource {
        val current = cleanup as HandoverStore?
        if (current != null) {
            return current
        }
        synchronized(this) {
            // The store is assigned before processTasks runs. A throw during processing leaves it
            // in place, so repair is never retried on this instance.
            if (cleanup as HandoverStore? == null) {
                getSerializer()
                val store = HandoverStore()
                cleanup = store
                val database = store.database as FileDownloadDatabase
                val maps = store.maps as SparseArrayPair
                val models = maps.models as SparseArray<*>
                val connections = maps.connections as SparseArray<*>
                processTasks(DatabaseMaintainer(database, models, connections))
            }
        }
        return cleanup as HandoverStore
    }

    /**
     * Each call builds a new DataRepository. All slots are read as InstanceProvider except
     * fileStore, which must be a CachedFactory.
     */
    override fun get(): Any {
        val api = (origin as InstanceProvider).get() as ApiService
        val localSource = (cipher as InstanceProvider).get() as LocalDataSource
        val remoteSource = (userId as InstanceProvider).get() as RemoteDataSource
        val syncTracker = (recordId as InstanceProvider).get() as SyncTracker
        val preferences = (cleanup as InstanceProvider).get() as PreferenceStore
        val mapper = (fileStore as CachedFactory).get() as DataMapper
        val context = (storeKey as InstanceProvider).get() as DispatchContext
        return DataRepository(api, localSource, remoteSource, syncTracker, preferences, mapper, context)
    }

    /**
     * Double-checked lazy creation, guarded by the instance lock.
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

    fun getExecutor(): GlobalTtsOverlay {
        val current = fileStore as GlobalTtsOverlay?
        if (current != null) {
            return current
        }
        synchronized(this) {
            if (fileStore as GlobalTtsOverlay? == null) {
                getSerializer()
                fileStore = GlobalTtsOverlay(28)
            }
        }
        return fileStore as GlobalTtsOverlay
    }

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

    fun getSettings(): TextState {
        return (storeKey as StateHolder).getValue() as TextState
    }

    fun childFile(directory: String, name: String): File {
        val root = recordId as File?
        val dir = File(root, directory)
        // The result of mkdirs is ignored. With a null root the directory is resolved as a
        // relative path.
        dir.mkdirs()
        return File(dir, name)
    }

    suspend fun prepareAndRun(href: Href) {
        val resolved = href.resolve()
        val query = href.queryPart()
        val request = CoroutineRequest(resolved, query = query)
        CoroutineDelays.awaitResult(RecordFactoryC(this, request, null, 21))
    }

    suspend fun handleSourceRequest(caller: String?, intent: Intent): Intent {
        val log = storeKey as (String) -> Unit
        val startedAt = SystemClock.elapsedRealtime()
        val requestId = g0_2.k("toString(...)")
        // A missing action is treated as sign. Any other value is logged as unknown but still
        // passed on raw, and dispatchAction answers it with InvalidOperation.
        val action = intent.getStringExtra("action") ?: "sign"
        val mode = if (action.equals("resolve") || action.equals("sign")) action else "unknown"

        val decision = (cipher as (String?) -> Any?).invoke(caller) as Decision
        val allowed = decision.allowed
        val callerName = caller ?: ""
        val trustLevel = decision.trustLevel

        // The caller decision is logged before it is acted on, so rejected calls appear in the log
        // too.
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

        val app = SsoApp.findAppByPackageName(caller ?: "")
        try {
            val result = dispatchAction(action, app, intent)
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
        val beforeRequest = recordId as x_2
        val ensureReady = userId as suspend () -> Any?

        if (action == "resolve") {
            val readiness = ensureReady() as SsoError?
            if (readiness != null) {
                return errorIntent(readiness)
            }
            beforeRequest.invoke()
            val resolved = (cleanup as suspend (SsoApp) -> Any?)(caller) as ResolveResult
            var error = resolved.error
            if (error != null) {
                // A missing source entry is reported to the caller as CredentialUnavailable.
                if (error.reason == SsoErrorReason.SourceEntryMissing) {
                    error = SsoError(
                        SsoErrorSource.Operation,
                        SsoErrorReason.CredentialUnavailable,
                        message = "来源没有当前账号的条目",
                    )
                }
                return errorIntent(error)
            }
            // Only the first resolved entry is returned. An empty list is an error, not an empty
            // result.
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
            // Absent extras become empty strings, so a missing parameter and an empty one are
            // rejected alike, before readiness is checked.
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
            val signed = (fileStore as suspend (InstallCredentials) -> Any?)(credentials) as SignResult
            val signature = signed.signature
            // A null error with an empty signature still counts as a failure and is reported as
            // ProtocolFailed.
            if (signed.error == null && signature.length > 0) {
                return Intent().putExtra("signature", signature)
            }
            return errorIntent(
                signed.error ?: SsoError(
                    SsoErrorSource.SsoTransport,
                    SsoErrorReason.ProtocolFailed,
                    message = "来源签名为空",
                    detail = "",
                )
            )
        }

        return Intent().putExtra("errorReason", SsoErrorReason.InvalidOperation.name)
            .putExtra("errorMessage", "未知来源动作")
    }

    fun recordResult(caller: String?, mode: String, requestId: String, startedAt: Long, intent: Intent) {
        val reasonName = intent.getStringExtra("errorReason")
        val log = storeKey as (String) -> Unit
        val callerName = caller ?: ""
        // Success is judged only by the absence of errorReason on the result intent. The elapsed
        // time comes from elapsedRealtime, so clock changes do not skew it.
        val outcome = if (reasonName == null) "ok" else "failed"
        val error = if (reasonName != null) {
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
     * On a hit the cached array goes straight to applyTransform, which wipes it unless the
     * transform returns that same array. On a miss the bytes are offered to the cache first and
     * only a copy is transformed, so the wipe never reaches the array given to cache.store.
     */
    suspend fun transformWithCache(resource: ByteResource): Any {
        val logger = cleanup as (String) -> Unit
        val cache = userId as TransformCache
        val clock = fileStore as () -> Long
        val href = origin as String
        val startedAt = clock()
        val cacheKey = (cipher as () -> String)()
        val cached = cache.read(cacheKey)
        if (cached != null) {
            val size = cached.size
            val elapsed = clock() - startedAt
            logger.invoke("event=transform_cache_hit href=" + href + " bytes=" + size + " elapsedMs=" + elapsed)
            return Success(applyTransform(cached))
        }

        return when (val outcome = resource.read(null)) {
            is Success -> {
                val bytes = outcome.value as ByteArray
                val size = bytes.size
                val elapsed = clock() - startedAt
                logger.invoke("event=transform_cache_miss href=" + href + " bytes=" + size + " elapsedMs=" + elapsed)
                var stored = true
                // Caching is gated by the predicate in storeKey. HTML documents pass their href to
                // the cache, other resources pass null.
                if ((storeKey as (String, String) -> Boolean)(href, cacheKey)) {
                    if (!cache.store(bytes, cacheKey, if (MediaTypes.isHtmlDocument(href)) href else null)) {
                        stored = false
                    }
                } else {
                    stored = false
                }
                val stats = cache.stats()
                val event = if (stored) "transform_cache_store" else "transform_cache_skip"
                logger.invoke(
                    "event=" + event + " href=" + href +
                        " bytes=" + bytes.size + " totalBytes=" + stats.totalBytes
                )
                // The copy must come after cache.store; transforming bytes directly would wipe the
                // array the cache was just given.
                val copy = Arrays.copyOf(bytes, bytes.size)
                Success(applyTransform(copy))
            }
            is Failure -> outcome
        }
    }

    /**
     * Returns null when nothing is stored or when decoding or decryption throws. Unless
     * keepOnFailure is set, a failure also deletes the stored entry and runs the cleanup callback
     * through release. The returned plaintext is never wiped here; the caller owns it.
     */
    fun loadDecrypted(keepOnFailure: Boolean): ByteArray? {
        val stored = (fileStore as KeyFileStore).read(storeKey as String) ?: return null
        // Must be built exactly as in encryptAndStore (same origin, 2, userId, recordId), or
        // decryption of a stored box fails.
        val aad = DrmCodec.associatedData(origin as String?, 2, userId as String, recordId as String)
        var box: SealedBox? = null
        try {
            try {
                box = DrmCodec.decode(stored) ?: DrmErrors.fail(DrmErrorCode.MALFORMED)
                return (cipher as DrmCipher).decrypt(box, aad)
            } catch (e: Exception) {
                if (!keepOnFailure) {
                    release()
                }
                return null
            }
        } finally {
            ByteWiper.wipe(stored)
            ByteWiper.wipe(aad)
            box?.let { ByteWiper.wipe(it.iv) }
            box?.let { ByteWiper.wipe(it.payload) }
        }
    }

    /**
     * The input is wiped if the transform throws as well, because transformed is still null then.
     */
    fun applyTransform(bytes: ByteArray): ByteArray {
        var transformed: ByteArray? = null
        try {
            transformed = (recordId as (String, ByteArray) -> Any?).invoke(origin as String, bytes) as ByteArray
            return transformed
        } finally {
            // The input is wiped unless the transform handed back the same array.
            if (transformed !== bytes) {
                ByteWiper.wipe(bytes)
            }
        }
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    /**
     * The plaintext is not wiped here; the caller keeps ownership. The cleanup callback runs after
     * the write even if the write throws, but not when encryption or encoding fails first.
     */
    fun encryptAndStore(plain: ByteArray) {
        val onStored = cleanup as () -> Unit
        val aad = DrmCodec.associatedData(origin as String?, 2, userId as String, recordId as String)
        var encoded: ByteArray? = null
        var box: SealedBox? = null
        try {
            box = (cipher as DrmCipher).encrypt(plain, aad)
            encoded = DrmCodec.encode(box)
            try {
                (fileStore as KeyFileStore).write(storeKey as String, encoded)
            } finally {
                onStored()
            }
        } finally {
            ByteWiper.wipe(aad)
            box?.let { ByteWiper.wipe(it.iv) }
            box?.let { ByteWiper.wipe(it.payload) }
            encoded?.let { ByteWiper.wipe(it) }
        }
    }

    companion object {

        @JvmStatic
        fun scrollPrevious(service: CredentialService, holder: PageHolder) {
            val view = holder.view
            val orientation = LayoutMapper.toOrientation(service.getSettings().orientation)
            val direction = LayoutMapper.toDirection(service.getSettings().direction)
            when (orientation) {
                Orientation.Vertical -> view.scrollBy(0, -view.height)
                Orientation.Horizontal -> when (direction) {
                    ReadingDirection.Ltr -> view.scrollBy(-view.width, 0)
                    ReadingDirection.Rtl -> view.scrollBy(view.width, 0)
                }
            }
        }

        @JvmStatic
        fun scrollNext(service: CredentialService, holder: PageHolder) {
            val view = holder.view
            val orientation = LayoutMapper.toOrientation(service.getSettings().orientation)
            val direction = LayoutMapper.toDirection(service.getSettings().direction)
            when (orientation) {
                Orientation.Vertical -> view.scrollBy(0, view.height)
                Orientation.Horizontal -> when (direction) {
                    ReadingDirection.Ltr -> view.scrollBy(view.width, 0)
                    ReadingDirection.Rtl -> view.scrollBy(-view.width, 0)
                }
            }
        }

        @JvmStatic
        fun errorIntent(error: SsoError): Intent {
            return Intent().putExtra("errorReason", error.reason.name).putExtra("errorMessage", error.message)
        }

        // Repairs stored task records: resets interrupted states, re-keys records worth keeping and removes the rest.
        @JvmStatic
        fun processTasks(maintainer: DatabaseMaintainer) {
            val iterator = maintainer.iterator()
            val idGenerator = DownloadRegistry.instance.getExecutor()
            System.currentTimeMillis()
            try {
                while (iterator.hasNext()) {
                    val task = iterator.next()
                    val status = task.getStatus()
                    val progress = task.provider
                    if (status == 3.toByte() || task.getStatus() == 2.toByte() ||
                        task.getStatus() == (-1).toByte() ||
                        task.getStatus() == 1.toByte() && progress.get() > 0L
                    ) {
                        task.setStatus((-2).toByte())
                    }

                    val tempPath = task.getTempFilePath()
                    if (tempPath != null) {
                        val tempFile = File(tempPath)
                        // Only records just reset to -2 have their finished temp file moved into
                        // place, and never over an existing target.
                        if (task.getStatus() == (-2).toByte() && TaskGuard.isResumable(task, task.path)) {
                            val targetFile = File(task.getTargetFilePath())
                            if (!targetFile.exists() && tempFile.exists()) {
                                tempFile.renameTo(targetFile)
                            }
                        }

                        // A record is kept only when its target is resumable and the temp file is
                        // gone. A successful rename above satisfies the second condition, so a
                        // just-recovered download survives this check.
                        if ((task.getStatus() != 1.toByte() || progress.get() > 0L) &&
                            (if (task.getTargetFilePath() == null) false else TaskGuard.isResumable(task, task.getTargetFilePath())) &&
                            !tempFile.exists()
                        ) {
                            val oldId = task.id
                            val newId = idGenerator.generateId(task.url, task.path, task.pathAsDirectory)
                            // A changed id is recorded under the old id in refreshed, so lookups
                            // by the old id can still be redirected.
                            if (newId != oldId) {
                                task.id = newId
                                maintainer.refreshed.put(oldId, task)
                            }
                            maintainer.models?.put(task.id, task)
                            continue
                        }
                    }
                    // Every record that was not kept reaches this point, including any whose temp
                    // path is null.
                    iterator.remove()
                }
            } finally {
                TaskGuard.markMaintained(g5_2.b)
                maintainer.finish()
            }
        }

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
                file.delete()
            }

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
            // asList wraps the array without copying, so later writes to items show through the
            // list.
            return items.asList()
        }
    }
}
