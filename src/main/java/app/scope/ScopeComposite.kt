package app.scope

import android.app.Notification
import android.app.RemoteInput
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import android.webkit.WebView
import androidx.collection.ArraySet
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner as j0_2
import androidx.lifecycle.LifecycleRegistry as i0_2
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import app.diagnostics2.OperationResult
import app.entity.CachedString
import app.entity.CftConfig
import app.entity.QrLoginAccount
import app.entity.Token
import app.entity.UserProfile
import app.trace.CftLogger
import app.api.ApiHolder as Codec
import app.sync.SyncDecision
import app.vault.TokenState
import app.vault.TokenStore
import app.vault.TokenVaultException
import app.vault.UserScope
import captcha.config.CaptchaInternalSettings
import captcha.config.CaptchaSettings
import captcha.core.CaptchaError
import captcha.core.CaptchaStateListener
import captcha.core.CaptchaVerifier
import captcha.web.CaptchaChromeClient
import captcha.web.CaptchaJsBridge
import captcha.web.CaptchaWebClient
import captcha.web.DeviceInfoBridge
import com.bumptech.glide.util.Preconditions as Require
import io.sentry.util.EventProcessorUtils as SafeLists
import com.braintreepayments.api.core.AnalyticsDatabase
import com.bumptech.glide.load.ImageHeaderParser
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.bumptech.glide.load.ImageHeaderParserUtils as e4_2
import com.stripe.hcaptcha.webview.HCaptchaWebView
import com.pelnetec.talnenia.drm.DrmFailureReason
import com.pelnetec.talnenia.drm.DrmOpenException
import com.pelnetec.talnenia.drm.LicenseCommitAction
import com.pelnetec.talnenia.drm.LicenseEnvelopeVault
import com.pelnetec.talnenia.drm.LicenseManager
import com.pelnetec.talnenia.drm.LicenseVault
import com.pelnetec.talnenia.drm.SlotKeyProvider
import com.pelnetec.talnenia.drm.WdrmFileUtils
import com.pelnetec.talnenia.drm.v2.ArtifactCatalog
import com.pelnetec.talnenia.drm.v2.CachedArtifact
import drm.DrmCrypto as CanonicalCodec
import drm.Counter
import drm.DescriptorParser
import drm.DrmDescriptor
import com.pelnetec.talnenia.drm.v2.DrmEpoch
import drm.DrmErrorCode
import com.pelnetec.talnenia.drm.v2.DrmV2LicenseResult
import drm.UserResourceRef
import com.pelnetec.talnenia.tools.download.MultiTaskRunnable
import com.pelnetec.talnenia.ui.reader.readium.DownGesture
import com.pelnetec.talnenia.ui.reader.readium.ChapterInfo as Page
import com.pelnetec.talnenia.ui.reader.readium.PageInfo
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import com.pelnetec.talnenia.ui.reader.readium.ReadiumWebViewAction
import compat.IconApi26
import compat.api30.IconApi30
import compose.StateLambda
import compose.state.StateCell
import config.AppSettings
import contract.Tagged
import javax.inject.Provider as Factory
import javax.inject.Provider
import drmerror.OpenFailureKind
import fields.FieldReader
import androidx.compose.ui.graphics.GraphicsContext
import identity.DeviceIdentity
import ids.IdGenerator
import imaging.ImageReader
import app.di.provider.InstanceProvider
import io.sentry.instrumentation.file.SentryFileInputStream.Factory as InputStreamFactory
import io.sentry.instrumentation.file.SentryFileOutputStream.Factory as OutputStreamFactory
import io.sentry.ScopeType
import io.sentry.SpanStatus as c6_2
import io.sentry.Hint as d0_2
import io.sentry.ISpan as d1_2
import io.sentry.ITransaction as f1_2
import io.sentry.Scope.IWithPropagationContext as h3_2
import io.sentry.Scope.IWithTransaction as j3_2
import io.sentry.SentryEvent as l4_2
import io.sentry.SentryOptions as m5_2
import io.sentry.protocol.User as e0_2
import io.sentry.SentryLevel as s4_2
import io.sentry.IScope as u0_2
import io.sentry.Sentry as u3_2
import io.sentry.Session as x5_2
import io.sentry.ISentryClient as y0_2
import io.sentry.ISpan as y5_2
import io.sentry.Attachment
import io.sentry.Breadcrumb
import io.sentry.EventProcessor
import io.sentry.internal.eventprocessor.EventProcessorAndOrder
import io.sentry.protocol.Request
import io.sentry.protocol.SentryId
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.Arrays
import java.util.Collections
import java.util.Queue
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import java.util.zip.Adler32
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.jvm.internal.Ref
import kotlin.math.floor
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import app.logging.EventLogger as AppLog
import network.ApiService
import notification.Api26Notifications
import notification.Api28Notifications
import notification.Api29Notifications
import notification.Api31Notifications
import notification.Api36Notifications
import notification.NotificationAction
import notification.NotificationBuilder
import direction.Locator
import android.net.Uri
import direction.AbsoluteHref
import direction.RelativeHref
import persistence.SQLiteEventStore
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool as ByteArrayPool
import com.bumptech.glide.load.data.InputStreamRewinder
import repository.AccountRepository
import retry.TransientStorageException
import scheduling.ConfigValue
import scheduling.Flag
import scheduling.SchedulerConfig
import storage.KeyValueStore
import support.Helpers
import tasks.CompletionTask
import tasks.EmptyCallback
import tasks.IconPackageResolver
import telemetry.EventRecorder
import transport.TransportContext
import transport.logging.Logging
import transport.util.PriorityMapping
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptorWithTypeParameters as ClassifierDeclaration
import androidx.work.impl.utils.taskexecutor.SerialExecutor
import androidx.work.impl.utils.SerialExecutorImpl
import shared.BlobInsertAdapter
import shared.DeleteBlobStatement
import io.sentry.ScopeBridge
import io.sentry.PropagationContext as TrackedSession

/**
 * Multi-purpose holder: [kind] selects which role the instance plays, and [first],
 * [second] and [third] carry the state for that role.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
class ScopeComposite : Factory<Any>, ImageReader, Tagged, ScopeBridge {
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    companion object {
        @JvmStatic
        fun requireSafeFileName(name: String) {
            val pattern = Pattern.compile("")
            require(pattern.matcher(name).matches() && name != "." && name != "..")
        }

        @JvmStatic
        fun descriptorKey(user: String, descriptorSha256: String): String {
            return WdrmFileUtils.scopedKey(user, "descriptor:$descriptorSha256")
        }

        @JvmStatic
        fun describeCftConfig(source: String, version: Int, config: String, opaqueVerifier: String): String {
            val configLength = config.length
            val configFingerprint = if (config.length == 0) {
                "empty"
            } else {
                config.hashCode().toUInt().toString(16).padStart(8, '0')
            }
            val opaqueLength = opaqueVerifier.length
            val opaqueFingerprint = if (opaqueVerifier.length != 0) {
                opaqueVerifier.hashCode().toUInt().toString(16).padStart(8, '0')
            } else {
                "empty"
            }
            return "CftConfig : source=$source version=$version configLen=$configLength" +
                " configFingerprint=$configFingerprint opaqueLen=$opaqueLength opaqueFingerprint=$opaqueFingerprint"
        }

        @JvmStatic
        fun sha256Hex(bytes: ByteArray): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
            return digest.joinToString("") { "%02x".format(it) }
        }
    }

    override fun getEventProcessorsWithOrder(): List<EventProcessorAndOrder> {
        val list = CopyOnWriteArrayList<EventProcessorAndOrder>()
        list.addAll((first as u0_2).getEventProcessorsWithOrder())
        list.addAll((second as u0_2).getEventProcessorsWithOrder())
        list.addAll((third as u0_2).getEventProcessorsWithOrder())
        Collections.sort(list as MutableList<Comparable<Any?>>)
        return list
    }

    fun shouldRetry(exception: CaptchaError): Boolean {
        val config = first as CaptchaSettings
        val retryPredicate = config.retryPredicate
        if (retryPredicate != null) {
            return retryPredicate.invoke(config, exception) as Boolean
        }
        return false
    }

    override fun getAttachments(): List<Attachment> {
        val list = CopyOnWriteArrayList<Attachment>()
        list.addAll((first as u0_2).getAttachments())
        list.addAll((second as u0_2).getAttachments())
        list.addAll((third as u0_2).getAttachments())
        return list
    }

    /** Maps a chapter locator onto the image page it points into. */
    fun toPageLocator(locator: Locator): Locator? {
        val locations = locator.locations
        val page = pageForLocator(locator) ?: return null
        val progression = ((locations.progression ?: 0.0) * page.count - page.index).coerceIn(0.0, 1.0)
        val href = Uri.parse(page.href).let { if (it.isRelative) RelativeHref(it) else AbsoluteHref(it) }
        return locator.copy(href = href, locations = locations.copy(progression = progression, position = null))
    }

    override fun assignTraceContext(breadcrumb: l4_2) {
        (first as u0_2).assignTraceContext(breadcrumb)
    }

    /** Maps an image page locator back onto its chapter. */
    fun toChapterLocator(locator: Locator): Locator {
        val page = pageForHref(locator.href.toString()) ?: return locator
        val href = Uri.parse(page.sourceHref).let { if (it.isRelative) RelativeHref(it) else AbsoluteHref(it) }
        val locations = locator.locations
        val progression = page.toTotalProgression(locations.progression ?: 0.0)
        return locator.copy(
            href = href,
            locations = locations.copy(
                fragments = listOf("wd-image-page-" + page.index),
                progression = progression,
                position = null,
            ),
        )
    }

    override fun getContexts(): io.sentry.protocol.Contexts {
        val globalScope = first as u0_2
        return io.sentry.CombinedContextsView(
            globalScope.getContexts(),
            (second as u0_2).getContexts(),
            (third as u0_2).getContexts(),
            globalScope.getOptions().getDefaultScopeType(),
        )
    }

    override fun withPropagationContext(callback: h3_2): TrackedSession {
        return scopeFor(null).withPropagationContext(callback)
    }

    override fun getTransactionName(): String? {
        val current = (third as u0_2).getTransactionName()
        if (current != null) {
            return current
        }
        val isolation = (second as u0_2).getTransactionName()
        if (isolation != null) {
            return isolation
        }
        return (first as u0_2).getTransactionName()
    }

    override fun withTransaction(callback: j3_2) {
        scopeFor(null).withTransaction(callback)
    }

    override fun setLastEventId(id: SentryId) {
        (first as u0_2).setLastEventId(id)
        (second as u0_2).setLastEventId(id)
        (third as u0_2).setLastEventId(id)
    }

    override fun setTransaction(transaction: f1_2?) {
        scopeFor(null).setTransaction(transaction)
    }

    override fun getFingerprint(): List<String> {
        val current = (third as u0_2).getFingerprint()
        if (!current.isEmpty()) {
            return current
        }
        val isolation = (second as u0_2).getFingerprint()
        if (!isolation.isEmpty()) {
            return isolation
        }
        return (first as u0_2).getFingerprint()
    }

    override fun getUser(): e0_2? {
        val current = (third as u0_2).getUser()
        if (current != null) {
            return current
        }
        val isolation = (second as u0_2).getUser()
        if (isolation != null) {
            return isolation
        }
        return (first as u0_2).getUser()
    }

    override fun getEventProcessors(): List<EventProcessor> {
        return SafeLists.unwrap(getEventProcessorsWithOrder())
    }

    override fun getScreen(): String? {
        val current = (third as u0_2).getScreen()
        if (current != null) {
            return current
        }
        val isolation = (second as u0_2).getScreen()
        if (isolation != null) {
            return isolation
        }
        return (first as u0_2).getScreen()
    }

    fun executeOnTaskThread(runnable: Runnable) {
        (first as SerialExecutor).execute(runnable)
    }

    /** Records [result] once; later calls are ignored. */
    fun finish(result: OperationResult = OperationResult.SUCCESS, function: () -> Unit = EmptyCallback(3)) {
        if (!(third as AtomicBoolean).compareAndSet(false, true)) {
            return
        }
        (first as EventRecorder).record(
            second as String,
            result.kind,
            result.level,
            CompletionTask(result, this, function, 8),
        )
    }

    /** Forwards a touch event to the web view, scaled back by the current zoom factor. */
    fun dispatchScaledTouch(event: MotionEvent, gestureFlag: Boolean): Boolean {
        val scale = ((second as MultiTaskRunnable).invoke() as Float?)
            ?.takeIf { it.isFinite() && it > 0.0f }
            ?: return false
        if (event.actionMasked == 0) {
            (third as ReadiumWebViewAction).invoke(DownGesture(event.x, event.y, scale, gestureFlag))
        }
        val scaledEvent = MotionEvent.obtain(event)
        try {
            val matrix = Matrix()
            val inverse = 1.0f / scale
            matrix.setScale(inverse, inverse)
            scaledEvent.transform(matrix)
            return (first as WebView).onTouchEvent(scaledEvent)
        } finally {
            scaledEvent.recycle()
        }
    }

    fun getBlobsForSession(sessionId: String): ArrayList<AnalyticsEventBlob> {
        val database = first as RoomDatabase
        val parentSpan = u3_2.getSpan()
        val span: d1_2? = parentSpan?.startChild("db.sql.room", "com.braintreepayments.api.core.AnalyticsEventBlobDao")
        val query = RoomSQLiteQuery.acquire("SELECT * FROM analytics_event_blob WHERE sessionId = ?", 1)
        query.bindString(1, sessionId)
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        val blobs: ArrayList<AnalyticsEventBlob>
        try {
            val idIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "")
            val jsonIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "json_string")
            val sessionIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "sessionId")
            blobs = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idIndex)
                val json = cursor.getString(jsonIndex)
                val session = cursor.getString(sessionIndex)
                blobs.add(AnalyticsEventBlob(json, id, session))
            }
        } finally {
            cursor.close()
            span?.finish()
            query.release()
        }
        return blobs
    }

    fun cftConfigOrDefault(): String {
        val cached = readCachedCftConfig()
        if (cached == null) {
            val enabled = isCftLogEnabled()
            CftLogger.logWithFlag(describeCftConfig("default-no-cache", 4, "", ""), 12, enabled)
            return ""
        }
        val config = cached.config
        val version = cached.version
        if (version == 4) {
            val enabled = isCftLogEnabled()
            CftLogger.logWithFlag(describeCftConfig("cached", version, config, cached.opaqueVerifier), 12, enabled)
            return config
        }
        val enabled = isCftLogEnabled()
        CftLogger.logWithFlag("ignore cached cftConfig because version=$version, expected=4", 12, enabled)
        val fallbackEnabled = isCftLogEnabled()
        CftLogger.logWithFlag(describeCftConfig("default-version-mismatch", 4, "", ""), 12, fallbackEnabled)
        return ""
    }

    fun readCachedCftConfig(): CftConfig? {
        val store = first as PublicationProfileStore
        val raw = store.getStringOrNull("cft.config") ?: return null
        return try {
            Codec.json.decodeFromString(CftConfig.serializer(), raw)
        } catch (e: Throwable) {
            CftLogger.log(isCftLogEnabled(), "Failed to get cft config", true, e)
            store.remove("cft.config")
            null
        }
    }

    fun cachedRandomUrl(): String? {
        val store = first as PublicationProfileStore
        val config = readCachedCftConfig()
        if (config == null || config.version == 4) {
            val raw = store.getStringOrNull("cft.random_url")
            if (raw != null) {
                try {
                    val cached = Codec.json.decodeFromString(CachedString.serializer(), raw)
                    if (cached.expiredIn > Clock.System.now().epochSeconds) {
                        return cached.string
                    }
                } catch (e: Throwable) {
                    CftLogger.log(isCftLogEnabled(), "Failed to parse cached string $raw", true, e)
                    store.remove("cft.random_url")
                }
            }
        }
        return null
    }

    fun deviceId(): String {
        val store = first as PublicationProfileStore
        val stored = store.getString("device_id", "")
        if (stored == "") {
            val generated = IdGenerator.newId()
            store.setString("device_id", generated)
            return generated
        }
        return stored
    }

    fun isCftLogEnabled(): Boolean {
        return (first as PublicationProfileStore).getBooleanOrNull("show.cft.log") ?: false
    }

    fun scopeFor(type: ScopeType?): u0_2 {
        val isolationScope = second as u0_2
        val currentScope = third as u0_2
        val globalScope = first as u0_2
        if (type != null) {
            when (type) {
                ScopeType.CURRENT -> return currentScope
                ScopeType.ISOLATION -> return isolationScope
                ScopeType.GLOBAL -> return globalScope
                ScopeType.COMBINED -> return this
                else -> {}
            }
        }
        return when (globalScope.getOptions().getDefaultScopeType()) {
            ScopeType.CURRENT -> currentScope
            ScopeType.ISOLATION -> isolationScope
            ScopeType.GLOBAL -> globalScope
            else -> currentScope
        }
    }

    // withSession and startSession are answered by ScopeBridge from this scope.
    override fun writeScope(): u0_2 = scopeFor(null)

    // The rest of the scope role: writes go to the default write scope, as the methods above do;
    // the active span goes to the current scope, the last event id and options to the global one.
    override fun setLevel(level: s4_2?) = scopeFor(null).setLevel(level)
    override fun setTransaction(transaction: String) = scopeFor(null).setTransaction(transaction)
    override fun setActiveSpan(span: d1_2?) = (third as u0_2).setActiveSpan(span)
    override fun setUser(user: e0_2?) = scopeFor(null).setUser(user)
    override fun setRequest(request: Request?) = scopeFor(null).setRequest(request)
    override fun setFingerprint(fingerprint: List<String>) = scopeFor(null).setFingerprint(fingerprint)
    override fun addBreadcrumb(breadcrumb: Breadcrumb) = scopeFor(null).addBreadcrumb(breadcrumb)
    override fun clearBreadcrumbs() = scopeFor(null).clearBreadcrumbs()
    override fun clearTransaction() = scopeFor(null).clearTransaction()
    override fun setTag(key: String?, value: String?) = scopeFor(null).setTag(key, value)
    override fun removeTag(key: String?) = scopeFor(null).removeTag(key)
    override fun setExtra(key: String?, value: String?) = scopeFor(null).setExtra(key, value)
    override fun removeExtra(key: String?) = scopeFor(null).removeExtra(key)
    override fun setContexts(key: String?, value: Any?) = scopeFor(null).setContexts(key, value)
    override fun setContexts(key: String?, value: Boolean?) = scopeFor(null).setContexts(key, value)
    override fun setContexts(key: String?, value: String?) = scopeFor(null).setContexts(key, value)
    override fun setContexts(key: String?, value: Number?) = scopeFor(null).setContexts(key, value)
    override fun setContexts(key: String?, value: Collection<*>?) = scopeFor(null).setContexts(key, value)
    override fun setContexts(key: String?, value: Array<Any?>?) = scopeFor(null).setContexts(key, value)
    override fun setContexts(key: String?, value: Char?) = scopeFor(null).setContexts(key, value)
    override fun removeContexts(key: String?) = scopeFor(null).removeContexts(key)
    override fun addAttachment(attachment: Attachment) = scopeFor(null).addAttachment(attachment)
    override fun clearAttachments() = scopeFor(null).clearAttachments()
    override fun addEventProcessor(eventProcessor: EventProcessor) = scopeFor(null).addEventProcessor(eventProcessor)
    override fun getLastEventId(): SentryId = (first as u0_2).getLastEventId()
    override fun bindClient(client: y0_2) = scopeFor(null).bindClient(client)
    override fun replaceOptions(options: m5_2) = (first as u0_2).replaceOptions(options)

    @Throws(IOException::class)
    override fun imageOrientation(): Int {
        val parsers = third as List<*>
        val stream = (first as InputStreamRewinder).rewindAndGet()
        return e4_2.getOrientation(parsers as List<ImageHeaderParser>, stream, second as ByteArrayPool)
    }

    fun discardedSsoCredentials(): List<String> {
        val store = first as PublicationProfileStore
        return try {
            val raw = store.getString("sso_discarded_credentials", "[]")
            Codec.json.decodeFromString(ListSerializer(String.serializer()), raw)
        } catch (e: SerializationException) {
            store.remove("sso_discarded_credentials")
            emptyList()
        }
    }

    override fun endSession(): x5_2? {
        return scopeFor(null).endSession()
    }

    fun isTokenInvalid(): Boolean {
        val store = first as PublicationProfileStore
        return store.prefs.getBoolean("token_invalid", false)
    }

    /**
     * Moves [source] to [target] through a temporary ".part" file, but only when the source
     * lies in the download directory or inside the root directory.
     */
    fun moveDownloadedFile(source: File, target: File): Boolean {
        return runCatching {
            val parent = source.parentFile ?: return false
            val canonicalParent = parent.canonicalFile ?: return false
            if (canonicalParent != (second as File).canonicalFile) {
                val root = (first as File).canonicalFile
                if (canonicalParent != root) {
                    if (!canonicalParent.path.startsWith(root.path + File.separator)) {
                        return false
                    }
                }
            }
            if (target.exists()) {
                return false
            }
            val part = File(target.parentFile, target.name + ".part")
            part.delete()
            InputStreamFactory.create(FileInputStream(source), source).use { input ->
                OutputStreamFactory.create(FileOutputStream(part), part).use { output ->
                    input.copyTo(output)
                }
            }
            val renamed = part.renameTo(target)
            if (!renamed) {
                part.delete()
            }
            renamed
        }.getOrDefault(false)
    }

    fun credentialState(): TokenState {
        val state = (third as TokenStore).getState()
        return if (state == TokenState.AVAILABLE && readToken() == null) TokenState.INVALID else state
    }

    override fun clear() {
        scopeFor(null).clear()
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): u0_2 {
        when (kind) {
            11 -> {
                val copy = ScopeComposite((first as com.google.android.gms.internal.measurement.b_2).clone())
                for (event in third as ArrayList<com.google.android.gms.internal.measurement.b_2>) {
                    (copy.third as ArrayList<Any?>).add(event.clone())
                }
                return copy
            }
            29 -> return ScopeComposite(first as u0_2, (second as u0_2).clone(), (third as u0_2).clone(), 29)
            else -> throw CloneNotSupportedException()
        }
    }

    override fun decodeBitmap(options: BitmapFactory.Options): Bitmap? {
        val stream = (first as InputStreamRewinder).rewindAndGet()
        return BitmapFactory.decodeStream(stream, null, options)
    }

    /** The signed-in user's id from the stored token; empty while no valid token is stored. */
    fun currentUserId(): String = readToken()?.userId ?: ""

    fun displayName(): String {
        val token = readToken()
        if (token != null) {
            val name = userProfile()?.name
            if (name != null) {
                return name
            }
        }
        if (credentialState() == TokenState.EMPTY) {
            return "Anonymous"
        }
        return ""
    }

    override fun stopGrowingBuffers() {
        (first as InputStreamRewinder).fixMarkLimits()
    }

    fun userProfile(): UserProfile? {
        val raw = (first as PublicationProfileStore).getString("user_info", "")
        if (raw.length > 0) {
            return Codec.json.decodeFromString(UserProfile.serializer().nullable, raw)
        }
        return null
    }

    override fun setSpanContext(throwable: Throwable, span: y5_2, transactionName: String) {
        (first as u0_2).setSpanContext(throwable, span, transactionName)
    }

    fun readToken(): Token? {
        val raw = (third as TokenStore).read()
        if (raw != null) {
            try {
                val token = Codec.json.decodeFromString(Token.serializer(), raw)
                return if (token.accessToken.isBlank() || token.userId.isBlank()) {
                    null
                } else {
                    token
                }
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    override fun addBreadcrumb(breadcrumb: Breadcrumb, hint: d0_2?) {
        scopeFor(null).addBreadcrumb(breadcrumb, hint)
    }

    fun findVerifiedArtifact(
        slot: File,
        user: String,
        resource: String,
        kind: String,
        keepOnFailure: Boolean,
    ): CachedArtifact? {
        val artifact = readArtifactRecord(slot, user, resource, kind, keepOnFailure)
        if (artifact != null) {
            val file = File(slot, artifact.filename)
            if (file.isFile && file.length() == artifact.sizeBytes) {
                return artifact
            }
        }
        return null
    }

    override fun get(): Any {
        val settings = (first as InstanceProvider<*>).get() as AppSettings
        val apiService = (second as InstanceProvider<*>).get() as ApiService
        val keyValueStore = (third as Provider<*>).get() as KeyValueStore
        return AccountRepository(settings, apiService, keyValueStore)
    }

    override fun getExtras(): Map<String, Any> {
        val map = ConcurrentHashMap<String, Any>()
        map.putAll((first as u0_2).getExtras())
        map.putAll((second as u0_2).getExtras())
        map.putAll((third as u0_2).getExtras())
        return map
    }

    override fun getSpan(): d1_2? {
        val current = (third as u0_2).getSpan()
        if (current != null) {
            return current
        }
        val isolation = (second as u0_2).getSpan()
        if (isolation != null) {
            return isolation
        }
        return (first as u0_2).getSpan()
    }

    fun parseArtifactRecord(slot: File, user: String, resource: String, kind: String, bytes: ByteArray): CachedArtifact {
        val decoded = CanonicalCodec.parseJsonMap(8192, bytes)
        if (decoded !is Map<*, *>) {
            CanonicalCodec.fail(DrmErrorCode.MALFORMED)
        }
        for (key in decoded.keys) {
            if (key !is String) {
                CanonicalCodec.fail(DrmErrorCode.MALFORMED)
            }
        }
        val fields = FieldReader(6, decoded)
        fields.requireExactKeys(
            setOf(
                "artifactId", "releaseId", "resourceId", "artifactKind", "sizeBytes", "sha256",
                "descriptorSha256", "filename",
            ),
        )
        if (fields.string("resourceId") != resource || fields.string("artifactKind") != kind) {
            CanonicalCodec.fail(DrmErrorCode.MISMATCH)
        }
        val descriptorSha256 = fields.hexString("descriptorSha256")
        val descriptorBytes = LicenseEnvelopeVault(slot, 2).read(descriptorKey(user, descriptorSha256))
            ?: CanonicalCodec.fail(DrmErrorCode.MISMATCH)
        val descriptor: DrmDescriptor
        try {
            if (sha256Hex(descriptorBytes) != descriptorSha256) {
                CanonicalCodec.fail(DrmErrorCode.MISMATCH)
            }
            descriptor = DescriptorParser.parse(CanonicalCodec.parseJsonMap(4194304, descriptorBytes))
        } catch (e: Throwable) {
            descriptorBytes.fill(0)
            throw e
        }
        val identity = descriptor.identity
        descriptorBytes.fill(0)
        if (identity.artifactId != fields.string("artifactId") ||
            identity.releaseId != fields.string("releaseId") ||
            identity.resourceId != resource ||
            identity.artifactKind != kind
        ) {
            CanonicalCodec.fail(DrmErrorCode.MISMATCH)
        }
        val filename = fields.string("filename")
        requireSafeFileName(filename)
        val sizeBytes = fields.long("sizeBytes")
        return CachedArtifact(descriptor, sizeBytes, fields.hexString("sha256"), filename, descriptorSha256)
    }

    override fun setReplayId(id: SentryId) {
        scopeFor(null).setReplayId(id)
    }

    @Throws(DrmOpenException::class)
    suspend fun acquireLicense(resource: UserResourceRef, refreshOnFailure: Boolean): Serializable {
        val fetcher = second as LicenseManager
        val result = Ref.ObjectRef<Any?>()
        result.element = fetcher(false)
        val initial = result.element
        val initiallyLicensed = initial is DrmV2LicenseResult.Licensed
        if (initial is DrmV2LicenseResult.Failed && refreshOnFailure) {
            result.element = fetcher(true)
        }
        val recovered = Ref.BooleanRef()
        if (!(first as DrmEpoch).tryCommit(resource, LicenseCommitAction(result, recovered, this, resource, 5))) {
            throw CancellationException("DRM \u5f00\u4e66\u6240\u5c5e\u8d26\u53f7\u4ee3\u6b21\u5df2\u7ed3\u675f")
        }
        val outcome = result.element
        if (outcome is DrmV2LicenseResult.Licensed) {
            return Pair(outcome, initiallyLicensed)
        }
        if (outcome is DrmV2LicenseResult.Replaced) {
            throw CancellationException("DRM \u5f00\u4e66\u5236\u54c1\u5df2\u66f4\u6362")
        }
        val failure = outcome as DrmV2LicenseResult.Failed
        val needUpgrade = failure.needUpgrade
        val failureKind = if (needUpgrade) OpenFailureKind.NEED_UPGRADE else OpenFailureKind.WDRM_V2
        val code = failure.code
        val reason = if (!recovered.element) {
            if (needUpgrade) {
                DrmFailureReason.NEED_UPGRADE
            } else if (code == 1702) {
                DrmFailureReason.LICENSE_REVOKED
            } else if (code == 1707) {
                DrmFailureReason.ARTIFACT_RETIRED
            } else {
                DrmFailureReason.LICENSE_UNAVAILABLE
            }
        } else {
            DrmFailureReason.LEGACY_RECOVERY
        }
        throw DrmOpenException(failureKind, "license", code, reason)
    }

    override fun getOptions(): m5_2 {
        return (first as u0_2).getOptions()
    }

    fun pageCounts(spineHrefs: List<String>): IntArray {
        val size = spineHrefs.size
        val counts = IntArray(size)
        for (index in 0 until size) {
            val pages = (second as Map<String, List<Page>>)[spineHrefs[index].substringBefore('#')]
            counts[index] = pages?.size ?: 1
        }
        return counts
    }

    override fun getTransaction(): f1_2? {
        val current = (third as u0_2).getTransaction()
        if (current != null) {
            return current
        }
        val isolation = (second as u0_2).getTransaction()
        if (isolation != null) {
            return isolation
        }
        return (first as u0_2).getTransaction()
    }

    fun pageForHref(href: String): Page? {
        return (third as Map<String, Page>)[href.substringBefore('#')]
    }

    @Throws(IOException::class)
    override fun imageType(): ImageHeaderParser.ImageType {
        val parsers = third as List<*>
        val stream = (first as InputStreamRewinder).rewindAndGet()
        return e4_2.getType(parsers as List<ImageHeaderParser>, stream, second as ByteArrayPool)
    }

    /** Finds the image page a chapter locator refers to, by fragment first and by progression otherwise. */
    fun pageForLocator(locator: Locator): Page? {
        val locations = locator.locations
        val href = locator.href
        val hrefString = href.toString()
        val pages = (second as Map<String, List<Page>>)[hrefString.substringBefore('#')] ?: return null
        val candidates = listOfNotNull(href.fragment) + locations.fragments
        val match = pages.firstOrNull { page ->
            candidates.any { fragment ->
                fragment == "wd-image-page-" + page.index || page.document.anchors.contains(fragment)
            }
        }
        if (match == null) {
            val index = pageIndexAt(hrefString, locations.progression ?: 0.0)
            if (index != null) {
                return pages[index]
            }
            return null
        }
        return match
    }

    fun deleteBlobs(blobs: ArrayList<AnalyticsEventBlob>) {
        val database = first as RoomDatabase
        val parentSpan = u3_2.getSpan()
        val span: d1_2? = parentSpan?.startChild("db.sql.room", "com.braintreepayments.api.core.AnalyticsEventBlobDao")
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val deleteStatement = third as SharedSQLiteStatement
            val statement = deleteStatement.acquire()
            try {
                for (blob in blobs) {
                    statement.bindLong(1, blob.id)
                    statement.executeUpdateDelete()
                }
            } finally {
                deleteStatement.release(statement)
            }
            database.setTransactionSuccessful()
            span?.setStatus(c6_2.OK)
        } finally {
            database.endTransaction()
            span?.finish()
        }
    }

    fun pageIndexAt(href: String, progression: Double): Int? {
        val pages = (second as Map<String, List<Page>>)[href.substringBefore('#')] ?: return null
        return floor(progression.coerceIn(0.0, 1.0) * pages.size + 1e-08).toInt().coerceIn(0, pages.lastIndex)
    }

    fun readArtifactRecord(
        slot: File,
        user: String,
        resource: String,
        kind: String,
        keepOnFailure: Boolean,
    ): CachedArtifact? {
        val slotFile = artifactSlot(slot, user, resource, kind)
        val bytes = slotFile.read(keepOnFailure) ?: return null
        try {
            return parseArtifactRecord(slot, user, resource, kind, bytes)
        } catch (e: Exception) {
            if (!keepOnFailure) {
                slotFile.delete()
            }
            return null
        } finally {
            bytes.fill(0)
        }
    }

    override fun getRequest(): Request? {
        val current = (third as u0_2).getRequest()
        if (current != null) {
            return current
        }
        val isolation = (second as u0_2).getRequest()
        if (isolation != null) {
            return isolation
        }
        return (first as u0_2).getRequest()
    }

    /** Runs any pending dispatch first, then posts [event] ahead of other messages. */
    fun postEvent(event: Lifecycle.Event) {
        val pending = third as Runnable?
        pending?.run()
        val registry = first as i0_2
        var dispatched = false
        // Runs at most once: either from the queue or when the next event flushes it first.
        val runnable = Runnable { if (!dispatched) { dispatched = true; registry.handleLifecycleEvent(event) } }
        third = runnable
        (second as Handler).postAtFrontOfQueue(runnable)
    }

    override fun clearSession() {
        scopeFor(null).clearSession()
    }

    @Throws(TransientStorageException::class, TokenVaultException::class)
    suspend fun awaitCredentialStorage() {
        val state = withContext(Dispatchers.IO) { (third as TokenStore).getState() }
        val invalid = TokenState.INVALID
        if (state == invalid || credentialState() == invalid) {
            throw TokenVaultException("credential storage permanently invalid")
        }
        if (state == TokenState.LOADING || state == TokenState.UNAVAILABLE) {
            throw TransientStorageException()
        }
    }

    override fun getSession(): x5_2? {
        val current = (third as u0_2).getSession()
        if (current != null) {
            return current
        }
        val isolation = (second as u0_2).getSession()
        if (isolation != null) {
            return isolation
        }
        return (first as u0_2).getSession()
    }

    fun artifactSlot(slot: File, user: String, resource: String, kind: String): vaultfile.SealedSlotFile {
        return vaultfile.SealedSlotFile(
            slot,
            first as SlotKeyProvider,
            second as String,
            user,
            "artifact:$kind:$resource",
            (third as Counter)::advance,
        )
    }

    override fun getBreadcrumbs(): Queue<Breadcrumb> {
        val list = ArrayList<Breadcrumb>()
        list.addAll((first as u0_2).getBreadcrumbs())
        list.addAll((second as u0_2).getBreadcrumbs())
        val currentScope = third as u0_2
        list.addAll(currentScope.getBreadcrumbs())
        Collections.sort(list as MutableList<Comparable<Any?>>)
        // Only the newest maxBreadcrumbs are kept, as in a full ring of that size.
        val queue: Queue<Breadcrumb> = java.util.concurrent.ConcurrentLinkedQueue(list.takeLast(currentScope.getOptions().getMaxBreadcrumbs()))
        return queue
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
    fun storeArtifactRecord(
        slot: File,
        user: String,
        descriptorBytes: ByteArray,
        sizeBytes: Long,
        sha256: String,
        filename: String,
    ) {
        val identity = DescriptorParser.parse(CanonicalCodec.parseJsonMap(4194304, descriptorBytes)).identity
        requireSafeFileName(filename)
        // Sizes must stay within the range that is exactly representable as a double.
        require(sizeBytes > 0L && sizeBytes <= 9007199254740991L)
        val pattern = Pattern.compile("")
        require(pattern.matcher(sha256).matches())
        val descriptorSha256 = sha256Hex(descriptorBytes)
        LicenseEnvelopeVault(slot, 2).write(descriptorKey(user, descriptorSha256), descriptorBytes)
        val record = CanonicalCodec.toCanonicalBytes(
            mapOf(
                "artifactId" to identity.artifactId,
                "releaseId" to identity.releaseId,
                "resourceId" to identity.resourceId,
                "artifactKind" to identity.artifactKind,
                "sizeBytes" to sizeBytes,
                "sha256" to sha256,
                "descriptorSha256" to descriptorSha256,
                "filename" to filename,
            ),
        )
        try {
            artifactSlot(slot, user, identity.resourceId, identity.artifactKind).write(record)
        } finally {
            record.fill(0)
        }
    }

    override fun getLevel(): s4_2? {
        val current = (third as u0_2).getLevel()
        if (current != null) {
            return current
        }
        val isolation = (second as u0_2).getLevel()
        if (isolation != null) {
            return isolation
        }
        return (first as u0_2).getLevel()
    }

    fun schedule(transportContext: TransportContext, attemptNumber: Int, force: Boolean) {
        val config = third as SchedulerConfig
        val context = first as Context
        val serviceComponent = ComponentName(context, JobInfoSchedulerService::class.java)
        val scheduler = context.getSystemService("jobscheduler") as JobScheduler
        // The job id is a checksum over package, backend, priority and extras.
        val checksum = Adler32()
        checksum.update(context.packageName.toByteArray(Charset.forName("UTF-8")))
        val backendName = transportContext.backendName
        checksum.update(backendName.toByteArray(Charset.forName("UTF-8")))
        val buffer = ByteBuffer.allocate(4)
        val priority = transportContext.priority
        checksum.update(buffer.putInt(PriorityMapping.toInt(priority)).array())
        val extras = transportContext.extras
        if (extras != null) {
            checksum.update(extras)
        }
        val jobId = checksum.value.toInt()
        if (!force) {
            for (info in scheduler.allPendingJobs) {
                val scheduledAttempt = info.extras.getInt("attemptNumber")
                if (info.id == jobId) {
                    if (scheduledAttempt >= attemptNumber) {
                        Logging.debug(
                            transportContext,
                            "JobInfoScheduler",
                            "Upload for context %s is already scheduled. Returning...",
                        )
                        return
                    }
                    break
                }
            }
        }
        val cursor = (second as SQLiteEventStore).getDb().rawQuery(
            "SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?",
            arrayOf(backendName, PriorityMapping.toInt(priority).toString()),
        )
        val nextRequestMs: Long = try {
            if (cursor.moveToNext()) {
                cursor.getLong(0)
            } else {
                0L
            }
        } finally {
            cursor.close()
        }
        val builder = JobInfo.Builder(jobId, serviceComponent)
        builder.setMinimumLatency(config.scheduleDelay(priority, nextRequestMs, attemptNumber))
        val flags = (config.configs[priority] as ConfigValue).flags
        if (flags.contains(Flag.NETWORK_UNMETERED)) {
            builder.setRequiredNetworkType(2)
        } else {
            builder.setRequiredNetworkType(1)
        }
        if (flags.contains(Flag.DEVICE_CHARGING)) {
            builder.setRequiresCharging(true)
        }
        if (flags.contains(Flag.DEVICE_IDLE)) {
            builder.setRequiresDeviceIdle(true)
        }
        val bundle = PersistableBundle()
        bundle.putInt("attemptNumber", attemptNumber)
        bundle.putString("backendName", backendName)
        bundle.putInt("priority", PriorityMapping.toInt(priority))
        if (extras != null) {
            bundle.putString("extras", Base64.encodeToString(extras, 0))
        }
        builder.setExtras(bundle)
        val args = arrayOf<Any?>(
            transportContext,
            jobId,
            config.scheduleDelay(priority, nextRequestMs, attemptNumber),
            nextRequestMs,
            attemptNumber,
        )
        val tag = Logging.tag("JobInfoScheduler")
        if (Log.isLoggable(tag, 3)) {
            Log.d(
                tag,
                String.format(
                    "Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d",
                    *args,
                ),
            )
        }
        scheduler.schedule(builder.build())
    }

    override fun setPropagationContext(session: TrackedSession) {
        scopeFor(null).setPropagationContext(session)
    }

    fun setCftConfig(value: String) {
        val store = first as PublicationProfileStore
        if (value.length > 0) {
            val cached = readCachedCftConfig()
            val opaqueVerifier = if (cached != null && cached.version == 4 && cached.opaqueVerifier.length > 0) {
                cached.opaqueVerifier
            } else {
                ""
            }
            if (cached != null && cached.version == 4 && cached.config == value && cached.opaqueVerifier == opaqueVerifier) {
                return
            }
            val updated = CftConfig(value, opaqueVerifier)
            val enabled = isCftLogEnabled()
            CftLogger.logWithFlag(describeCftConfig("store", 4, value, opaqueVerifier), 12, enabled)
            store.setString("cft.config", Codec.json.encodeToString(CftConfig.serializer(), updated))
            return
        }
        store.remove("cft.config")
    }

    override fun toString(): String {
        when (kind) {
            9 -> return "DrmArtifacts(resourceId=" + (first as String) + ", count=" + (second as ArrayList<*>).size + ")"
            23 -> return "QrLoginHandle(confirmToken=***, account=***)"
            28 -> {
                val builder = StringBuilder(32)
                builder.append(first as String)
                builder.append('{')
                var holder = (second as android.support.v4.media.session.r).c as android.support.v4.media.session.r?
                var separator = ""
                while (holder != null) {
                    val value = holder.b
                    builder.append(separator)
                    if (value != null && value.javaClass.isArray) {
                        val text = Arrays.deepToString(arrayOf(value))
                        builder.append(text, 1, text.length - 1)
                    } else {
                        builder.append(value)
                    }
                    holder = holder.c as android.support.v4.media.session.r?
                    separator = ", "
                }
                return builder.append('}').toString()
            }
            else -> return super.toString()
        }
    }

    override fun getReplayId(): SentryId {
        val current = (third as u0_2).getReplayId()
        val empty = SentryId.EMPTY_ID
        if (empty != current) {
            return current
        }
        val isolation = (second as u0_2).getReplayId()
        if (empty != isolation) {
            return isolation
        }
        return (first as u0_2).getReplayId()
    }

    fun setCftOpaqueVerifier(value: String) {
        var verifier = value
        if (verifier.length == 0) {
            verifier = ""
        }
        val cached = readCachedCftConfig()
        val config = if (cached != null && cached.version == 4) {
            cached.config
        } else {
            cftConfigOrDefault()
        }
        if (cached != null && cached.version == 4 && cached.config == config && cached.opaqueVerifier == verifier) {
            return
        }
        val updated = CftConfig(config, verifier)
        val store = first as PublicationProfileStore
        store.setString("cft.config", Codec.json.encodeToString(CftConfig.serializer(), updated))
    }

    override fun getPropagationContext(): TrackedSession {
        return scopeFor(null).getPropagationContext()
    }

    fun setRandomUrl(url: String) {
        val store = first as PublicationProfileStore
        if (url.length == 0) {
            store.remove("cft.random_url")
            return
        }
        if (cachedRandomUrl() != url) {
            // Cached for one hour.
            val cached = CachedString(Clock.System.now().epochSeconds + 3600, url)
            store.setString("cft.random_url", Codec.json.encodeToString(CachedString.serializer(), cached))
        }
    }

    fun setTokenInvalid(invalid: Boolean) {
        val store = first as PublicationProfileStore
        if (invalid) {
            store.setBoolean("token_invalid", invalid)
            return
        }
        store.remove("token_invalid")
    }

    override fun setScreen(transaction: String?) {
        scopeFor(null).setScreen(transaction)
    }

    fun setUserProfile(profile: UserProfile?) {
        val store = first as PublicationProfileStore
        if (profile != null) {
            store.setString("user_info", Codec.json.encodeToString(UserProfile.serializer(), profile))
            return
        }
        store.remove("user_info")
    }

    override fun getClient(): y0_2 {
        val current = (third as u0_2).getClient()
        if (!isNoOpClient(current)) {
            return current
        }
        val isolation = (second as u0_2).getClient()
        if (!isNoOpClient(isolation)) {
            return isolation
        }
        return (first as u0_2).getClient()
    }

    fun setToken(token: Token?) {
        val store = third as TokenStore
        AppLog.info("update userToken, present=" + (token != null), "Prefs")
        if (token != null) {
            store.write(Codec.json.encodeToString(Token.serializer(), token))
            return
        }
        store.clear()
    }

    override fun getTags(): Map<String, String> {
        val map = ConcurrentHashMap<String, String>()
        map.putAll((first as u0_2).getTags())
        map.putAll((second as u0_2).getTags())
        map.putAll((third as u0_2).getTags())
        return map
    }

    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    constructor() {
        kind = 11
        first = com.google.android.gms.internal.measurement.b_2("", 0L, null)
        second = com.google.android.gms.internal.measurement.b_2("", 0L, null)
        third = ArrayList<Any?>()
    }

    constructor(event: com.google.android.gms.internal.measurement.b_2) {
        kind = 11
        first = event
        second = event.clone()
        third = ArrayList<Any?>()
    }

    constructor(epoch: DrmEpoch, fetcher: LicenseManager, messageSource: com.stripe.android.uicore.text.l) {
        kind = 14
        first = epoch
        second = fetcher
        third = messageSource
    }

    constructor(chapters: List<Pair<String, List<PageInfo>>>) {
        kind = 17
        val pages = ArrayList<Page>()
        for ((chapterHref, images) in chapters) {
            require(images.isNotEmpty()) { "\u7ae0\u8282\u6ca1\u6709\u53ef\u663e\u793a\u56fe\u9875" }
            val chapterPages = images.mapIndexed { index, image ->
                val separator = if (chapterHref.contains('?')) '&' else '?'
                Page(chapterHref, chapterHref + separator + "wd-image-page=" + index, index, images.size, image)
            }
            pages.addAll(chapterPages)
        }
        first = pages
        second = pages.groupBy { it.sourceHref }
        third = pages.associateBy { it.href }
    }

    constructor(owner: GraphicsContext) {
        kind = 24
        first = StateCell(0)
        second = StateLambda(14)
        third = MultiTaskRunnable(22, this, owner)
    }

    constructor(
        handler: Handler,
        context: Context,
        config: CaptchaSettings,
        internalConfig: CaptchaInternalSettings,
        listener: CaptchaStateListener,
        verifier: CaptchaVerifier,
        webView: HCaptchaWebView,
    ) {
        kind = 2
        first = config
        second = verifier
        third = webView
        val jsInterface = CaptchaJsBridge(handler, config, listener)
        val deviceBridge = DeviceInfoBridge(context)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.cacheMode = -1
        settings.setGeolocationEnabled(false)
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        webView.webViewClient = CaptchaWebClient(this, handler, verifier)
        webView.webChromeClient = CaptchaChromeClient()
        webView.setBackgroundColor(0)
        if (config.disableHardwareAcceleration) {
            webView.setLayerType(1, null)
        }
        webView.addJavascriptInterface(jsInterface, "JSInterface")
        webView.addJavascriptInterface(deviceBridge, "")
        webView.loadDataWithBaseURL(config.host, internalConfig.htmlProvider.invoke() as String, "text/html", "UTF-8", null)
    }

    constructor(provider: j0_2) {
        kind = 5
        first = i0_2(provider)
        second = Handler(Looper.getMainLooper())
    }

    constructor(database: AnalyticsDatabase) {
        kind = 0
        first = database
        second = BlobInsertAdapter(database, 7)
        third = DeleteBlobStatement(database, 1)
    }

    constructor(confirmToken: String, account: QrLoginAccount, owner: UserScope) {
        kind = 23
        first = confirmToken
        second = account
        third = owner
    }

    internal constructor(vault: LicenseVault, artifact: () -> Any?, advance: () -> Unit) {
        kind = 13
        first = vault
        second = artifact
        third = advance
    }

    constructor(service: ExecutorService) {
        kind = 21
        second = Handler(Looper.getMainLooper())
        third = java.util.concurrent.Executor { command -> (second as Handler).post(command) }
        first = SerialExecutorImpl(service)
    }

    constructor(identity: DeviceIdentity, owner: UserScope, lock: io.sentry.util.m) {
        kind = 25
        first = identity
        second = owner
        third = lock
    }

    constructor(stream: InputStream, parsers: ArrayList<*>, pool: ByteArrayPool) {
        kind = 8
        Require.checkNotNull(pool, "Argument must not be null")
        second = pool
        Require.checkNotNull(parsers, "Argument must not be null")
        third = parsers
        first = InputStreamRewinder(stream, pool)
    }

    constructor(resourceId: String, artifacts: ArrayList<*>, catalog: ArtifactCatalog) {
        kind = 9
        first = resourceId
        second = artifacts
        third = catalog
    }

    constructor(builder: NotificationBuilder) {
        kind = 26
        third = Bundle()
        second = builder
        val context = builder.context
        var people = builder.people
        val persons = builder.persons
        val invisibleActions = builder.invisibleActions
        if (Build.VERSION.SDK_INT >= 26) {
            first = Api26Notifications.createBuilder(context, builder.channelId)
        } else {
            first = Notification.Builder(context)
        }
        val notificationBuilder = first as Notification.Builder
        val notification = builder.notification
        notificationBuilder.setWhen(notification.`when`).setSmallIcon(notification.icon, notification.iconLevel)
            .setContent(notification.contentView)
            .setTicker(notification.tickerText, null).setVibrate(notification.vibrate)
            .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
            .setOngoing((notification.flags and 2) != 0).setOnlyAlertOnce((notification.flags and 8) != 0)
            .setAutoCancel((notification.flags and 0x10) != 0).setDefaults(notification.defaults)
            .setContentTitle(builder.contentTitle)
            .setContentText(builder.contentText).setContentInfo(null).setContentIntent(builder.contentIntent)
            .setDeleteIntent(notification.deleteIntent)
            .setFullScreenIntent(null, (notification.flags and 0x80) != 0).setNumber(0).setProgress(0, 0, false)
        notificationBuilder.setLargeIcon(null as Icon?)
        notificationBuilder.setSubText(builder.subText).setUsesChronometer(false).setPriority(builder.priority)
        for (action in builder.actions as ArrayList<NotificationAction>) {
            if (action.icon == null) {
                val iconRes = action.iconRes
                if (iconRes != 0) {
                    action.icon = IconCompat.b(null, "", iconRes)
                }
            }
            val icon = action.icon
            val allowGeneratedReplies = action.allowGeneratedReplies
            val actionExtras = action.extras
            var platformIcon: Icon? = null
            if (icon != null) {
                if (icon.a == -1) {
                    // Already a platform icon: used as is, without applying the tint.
                    platformIcon = icon.b as Icon
                } else {
                    val created: Icon = when (icon.a) {
                        1 -> Icon.createWithBitmap(icon.b as Bitmap)
                        2 -> {
                            val type = icon.a
                            val resPackage: String?
                            if (type == -1) {
                                val platformIconObject = icon.b
                                if (Build.VERSION.SDK_INT >= 28) {
                                    resPackage = IconPackageResolver.resolve(platformIconObject)
                                } else {
                                    resPackage = try {
                                        platformIconObject.javaClass.getMethod("getResPackage")
                                            .invoke(platformIconObject) as String
                                    } catch (e: IllegalAccessException) {
                                        io.sentry.android.core.n_2.c("IconCompat", "Unable to get icon package", e)
                                        null
                                    } catch (e: InvocationTargetException) {
                                        io.sentry.android.core.n_2.c("IconCompat", "Unable to get icon package", e)
                                        null
                                    } catch (e: NoSuchMethodException) {
                                        io.sentry.android.core.n_2.c("IconCompat", "Unable to get icon package", e)
                                        null
                                    }
                                }
                            } else {
                                if (type != 2) {
                                    throw IllegalStateException("called getResPackage() on $icon")
                                }
                                val resPackageName = icon.j
                                resPackage = if (resPackageName != null && !TextUtils.isEmpty(resPackageName)) {
                                    icon.j
                                } else {
                                    (icon.b as String).split(":")[0]
                                }
                            }
                            Icon.createWithResource(resPackage, icon.e)
                        }
                        3 -> Icon.createWithData(icon.b as ByteArray, icon.e, icon.f)
                        4 -> Icon.createWithContentUri(icon.b as String)
                        5 -> if (Build.VERSION.SDK_INT >= 26) {
                            IconApi26.createWithAdaptiveBitmap(icon.b as Bitmap)
                        } else {
                            Icon.createWithBitmap(IconCompat.a(icon.b as Bitmap))
                        }
                        6 -> {
                            if (Build.VERSION.SDK_INT < 30) {
                                throw IllegalArgumentException(
                                    "Context is required to resolve the file uri of the icon: " + icon.d(),
                                )
                            }
                            IconApi30.createWithAdaptiveBitmapContentUri(icon.d())
                        }
                        else -> throw IllegalArgumentException("Unknown type")
                    }
                    val tintList = icon.g
                    if (tintList != null) {
                        created.setTintList(tintList)
                    }
                    val tintMode = icon.h
                    if (tintMode != IconCompat.k) {
                        created.setTintMode(tintMode)
                    }
                    platformIcon = created
                }
            }
            val actionBuilder = Notification.Action.Builder(platformIcon, action.title, action.actionIntent)
            val remoteInputs = action.remoteInputs
            if (remoteInputs != null) {
                val length = remoteInputs.size
                val inputs = arrayOfNulls<RemoteInput>(length)
                if (remoteInputs.size > 0) {
                    throw NullPointerException()
                }
                for (index in 0 until length) {
                    actionBuilder.addRemoteInput(inputs[index]!!)
                }
            }
            val actionBundle = if (actionExtras != null) {
                Bundle(actionExtras)
            } else {
                Bundle()
            }
            actionBundle.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies)
            val sdk = Build.VERSION.SDK_INT
            actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies)
            actionBundle.putInt("android.support.action.semanticAction", 0)
            if (sdk >= 28) {
                Api28Notifications.applySemanticAction(actionBuilder)
            }
            if (sdk >= 29) {
                Api29Notifications.applyContextual(actionBuilder)
            }
            if (sdk >= 31) {
                Api31Notifications.applyAuthenticationRequired(actionBuilder)
            }
            actionBundle.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface)
            actionBuilder.addExtras(actionBundle)
            notificationBuilder.addAction(actionBuilder.build())
        }
        val extras = builder.extras
        if (extras != null) {
            (third as Bundle).putAll(extras)
        }
        notificationBuilder.setShowWhen(builder.showWhen)
        notificationBuilder.setLocalOnly(builder.localOnly)
        notificationBuilder.setGroup(null)
        notificationBuilder.setSortKey(null)
        notificationBuilder.setGroupSummary(false)
        notificationBuilder.setCategory(builder.category)
        notificationBuilder.setColor(0)
        notificationBuilder.setVisibility(builder.visibility)
        notificationBuilder.setPublicVersion(null)
        notificationBuilder.setSound(notification.sound, notification.audioAttributes)
        if (Build.VERSION.SDK_INT < 28) {
            val personUris: ArrayList<String>?
            if (persons == null) {
                personUris = null
            } else {
                personUris = ArrayList(persons.size)
                val iterator = persons.iterator()
                if (iterator.hasNext()) {
                    throw Helpers.unexpectedElement(iterator)
                }
            }
            if (personUris != null) {
                if (people == null) {
                    people = personUris
                } else {
                    val merged = ArraySet<String>(people.size + personUris.size)
                    merged.addAll(personUris)
                    merged.addAll(people)
                    people = ArrayList(merged)
                }
            }
        }
        if (people != null && !people.isEmpty()) {
            for (person in people) {
                notificationBuilder.addPerson(person)
            }
        }
        if (invisibleActions.size > 0) {
            if (builder.extras == null) {
                builder.extras = Bundle()
            }
            var carExtensions = builder.extras!!.getBundle("android.car.EXTENSIONS")
            if (carExtensions == null) {
                carExtensions = Bundle()
            }
            val carExtensionsCopy = Bundle(carExtensions)
            val actionsBundle = Bundle()
            for (index in 0 until invisibleActions.size) {
                val key = index.toString()
                val action = invisibleActions[index] as NotificationAction
                val actionBundle = Bundle()
                if (action.icon == null) {
                    val iconRes = action.iconRes
                    if (iconRes != 0) {
                        action.icon = IconCompat.b(null, "", iconRes)
                    }
                }
                val icon = action.icon
                val actionExtras = action.extras
                actionBundle.putInt("icon", icon?.c() ?: 0)
                actionBundle.putCharSequence("title", action.title)
                actionBundle.putParcelable("actionIntent", action.actionIntent)
                val extrasCopy = if (actionExtras != null) {
                    Bundle(actionExtras)
                } else {
                    Bundle()
                }
                extrasCopy.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies)
                actionBundle.putBundle("extras", extrasCopy)
                val remoteInputs = action.remoteInputs
                val remoteInputBundles: Array<Bundle?>?
                if (remoteInputs == null) {
                    remoteInputBundles = null
                } else {
                    remoteInputBundles = arrayOfNulls(remoteInputs.size)
                    if (remoteInputs.size > 0) {
                        throw NullPointerException()
                    }
                }
                actionBundle.putParcelableArray("remoteInputs", remoteInputBundles)
                actionBundle.putBoolean("showsUserInterface", action.showsUserInterface)
                actionBundle.putInt("semanticAction", 0)
                actionsBundle.putBundle(key, actionBundle)
            }
            carExtensions.putBundle("invisible_actions", actionsBundle)
            carExtensionsCopy.putBundle("invisible_actions", actionsBundle)
            if (builder.extras == null) {
                builder.extras = Bundle()
            }
            builder.extras!!.putBundle("android.car.EXTENSIONS", carExtensions)
            (third as Bundle).putBundle("android.car.EXTENSIONS", carExtensionsCopy)
        }
        val sdk = Build.VERSION.SDK_INT
        notificationBuilder.setExtras(builder.extras)
        notificationBuilder.setRemoteInputHistory(null)
        if (sdk >= 26) {
            Api26Notifications.applyBadgeIconType(notificationBuilder)
            Api26Notifications.applySettingsText(notificationBuilder)
            Api26Notifications.applyShortcutId(notificationBuilder)
            Api26Notifications.applyTimeout(notificationBuilder)
            Api26Notifications.applyGroupAlertBehavior(notificationBuilder)
            if (!TextUtils.isEmpty(builder.channelId)) {
                notificationBuilder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
            }
        }
        if (sdk >= 28) {
            val iterator = persons.iterator()
            if (iterator.hasNext()) {
                throw Helpers.unexpectedElement(iterator)
            }
        }
        if (sdk >= 29) {
            Api29Notifications.applySystemContextualActions(notificationBuilder, builder.allowSystemGeneratedContextualActions)
            Api29Notifications.applyBubbleMetadata(notificationBuilder)
        }
        if (sdk >= 36) {
            Api36Notifications.applyDefaults(notificationBuilder)
        }
    }

    constructor(classifierDescriptor: ClassifierDeclaration, arguments: List<*>, outer: ScopeComposite?) {
        kind = 7
        first = classifierDescriptor
        second = arguments
        third = outer
    }

    constructor(decision: SyncDecision, continuation: CancellableContinuation<*>, scope: CoroutineScope) {
        kind = 19
        first = decision
        second = continuation
        third = scope
    }

    constructor(recorder: EventRecorder, name: String) {
        kind = 3
        first = recorder
        second = name
        third = AtomicBoolean(false)
    }

    constructor(className: String) {
        kind = 28
        second = android.support.v4.media.session.r(11, false)
        third = second
        first = className
    }

    constructor(context: Context, root: File) {
        kind = 12
        first = root
        second = File(context.filesDir, "download")
        third = lazy(com.stripe.android.view.a_2(6, this))
    }
}
