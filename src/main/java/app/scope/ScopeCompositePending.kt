// Members of app.scope.ScopeComposite that nothing in the app builds or calls, moved out unchanged so the rest
// of the class compiles (see build/excluded.txt). They need library internals or classes that exist nowhere in the
// project: the AndroidX notification builder, Google datatransport JobInfoScheduler, hCaptcha web view setup, the
// Braintree analytics DAO, Play measurement events, a Compose state holder, a Dagger factory, an event recorder,
// a device-identity holder, the Sentry 8 combined scope (kind 29, written against io.sentry.ScopeBridge) and the DRM v2 artifact/licence records (DescriptorParser, CachedArtifact,
// DrmV2LicenseResult, DrmEpoch, SlotKeyProvider, SealedSlotFile ...).
// The artifact-record members (findVerifiedArtifact, storeArtifactRecord) are the store that
// app/drm/migration/SwitchingFunction0 kind 3 (built nowhere) calls as findCommitted/insertDescriptor.
package app.scope

import android.app.Notification
import android.app.RemoteInput
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.collection.ArraySet
import androidx.core.graphics.drawable.IconCompat
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import app.diagnostics2.OperationResult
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
import com.braintreepayments.api.core.AnalyticsDatabase
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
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
import compat.IconApi26
import compat.api30.IconApi30
import compose.StateLambda
import compose.state.StateCell
import config.AppSettings
import javax.inject.Provider as Factory
import javax.inject.Provider
import drmerror.OpenFailureKind
import fields.FieldReader
import androidx.compose.ui.graphics.GraphicsContext
import identity.DeviceIdentity
import app.di.provider.InstanceProvider
import io.sentry.SpanStatus as c6_2
import io.sentry.ISpan as d1_2
import io.sentry.Sentry as u3_2
import java.io.File
import java.io.IOException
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
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import java.util.zip.Adler32
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.jvm.internal.Ref
import network.ApiService
import notification.Api26Notifications
import notification.Api28Notifications
import notification.Api29Notifications
import notification.Api31Notifications
import notification.Api36Notifications
import notification.NotificationAction
import notification.NotificationBuilder
import persistence.SQLiteEventStore
import repository.AccountRepository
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
import shared.BlobInsertAdapter
import shared.DeleteBlobStatement
import io.sentry.util.EventProcessorUtils as SafeLists
import io.sentry.ScopeType
import io.sentry.Hint as d0_2
import io.sentry.ITransaction as f1_2
import io.sentry.Scope.IWithPropagationContext as h3_2
import io.sentry.Scope.IWithTransaction as j3_2
import io.sentry.SentryEvent as l4_2
import io.sentry.SentryOptions as m5_2
import io.sentry.protocol.User as e0_2
import io.sentry.SentryLevel as s4_2
import io.sentry.IScope as u0_2
import io.sentry.Session as x5_2
import io.sentry.ISentryClient as y0_2
import io.sentry.ISpan as y5_2
import io.sentry.Attachment
import io.sentry.Breadcrumb
import io.sentry.EventProcessor
import io.sentry.internal.eventprocessor.EventProcessorAndOrder
import io.sentry.protocol.Request
import io.sentry.protocol.SentryId
import java.util.Collections
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import io.sentry.ScopeBridge
import io.sentry.PropagationContext as TrackedSession

/** Members of ScopeComposite that nothing in the app calls; moved out unchanged: they need the libraries' internals named above. */
// Old header: class ScopeComposite : Factory<Any>, ImageReader, Tagged, ScopeBridge {
private abstract class ScopeCompositePending : Factory<Any>, ScopeBridge {
    /**
     * Set only by a constructor and never changed afterwards. It decides which role first, second
     * and third play. Methods cast these fields to the types their role needs without checking
     * kind, so calling a method on an object built for another role throws ClassCastException
     * wherever a field's type does not match.
     */
    @JvmField
    val kind: Int

    /**
     * Its content depends on kind: kind 0 the Room database, 2 the captcha settings, 3 the event
     * recorder, 9 the resource id, 11 an event, 13 the licence vault, 14 the DRM epoch, 24 a state
     * cell, 25 the device identity and 26 the platform Notification.Builder. schedule, get and
     * artifactSlot read it as other types.
     */
    @JvmField
    var first: Any? = null

    /**
     * Per kind: 0 the blob insert adapter, 2 the captcha verifier, 3 the recorder name, 9 the
     * artifact list, 11 a clone of first, 13 the artifact lambda, 14 the licence fetcher, 24 a
     * state lambda, 25 the owning user scope and 26 the app-side notification builder.
     */
    @JvmField
    var second: Any? = null

    /**
     * Per kind: 0 the delete statement, 2 the web view, 3 the once-only finish flag, 9 the
     * artifact catalog, 11 a list of further events, 13 the advance callback, 14 the message
     * source, 24 a task runnable and 26 the extras Bundle collected while building.
     */
    @JvmField
    var third: Any? = null

    /**
     * Static helpers called by both the artifact-record write path and the read path. A record
     * that storeArtifactRecord writes is therefore keyed and checked the same way when
     * parseArtifactRecord reads it back.
     */
    companion object {
        @JvmStatic
        fun requireSafeFileName(name: String) {
            val pattern = Pattern.compile("")
            // require throws IllegalArgumentException unless the whole name matches the pattern.
            // "." and ".." are refused outright, so the name can never be the slot directory
            // itself or its parent once it is joined as File(slot, name).
            require(pattern.matcher(name).matches() && name != "." && name != "..")
        }

        @JvmStatic
        fun descriptorKey(user: String, descriptorSha256: String): String {
            // The key is the descriptor's own SHA-256 hex prefixed with descriptor: and scoped to
            // the user. For example, user u1 and hash ab12… give scopedKey("u1",
            // "descriptor:ab12…"). Identical descriptor bytes of one user therefore map to a
            // single vault entry.
            return WdrmFileUtils.scopedKey(user, "descriptor:$descriptorSha256")
        }

        @JvmStatic
        fun sha256Hex(bytes: ByteArray): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
            // Each byte becomes two lower-case hex digits, so a 32-byte digest gives 64
            // characters. A negative byte such as -1 formats as ff and not with a sign, because
            // the formatter treats a Byte argument to %x as unsigned.
            return digest.joinToString("") { "%02x".format(it) }
        }
    }

    fun shouldRetry(exception: CaptchaError): Boolean {
        val config = first as CaptchaSettings
        // first is read as the captcha settings of kind 2.
        val retryPredicate = config.retryPredicate
        // With no retry predicate configured, every error is final. Otherwise the predicate
        // receives the settings and the error, and its Boolean answer decides; a non-Boolean
        // answer throws ClassCastException at the cast.
        if (retryPredicate != null) {
            return retryPredicate.invoke(config, exception) as Boolean
        }
        return false
    }

    /** Records [result] once; later calls are ignored. */
    fun finish(result: OperationResult = OperationResult.SUCCESS, function: () -> Unit = EmptyCallback(3)) {
        // third is the once-only flag set by the kind 3 constructor. The first call wins the
        // compare-and-set and records; every later call returns without recording, even with a
        // different result. The record goes to first under the name in second, with the result's
        // kind and level and a CompletionTask that wraps the result, this object and function.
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

    /**
     * Returns every analytics blob row stored for sessionId, in whatever order the cursor yields
     * them, since the query has no ORDER BY. An unknown session gives an empty list.
     */
    fun getBlobsForSession(sessionId: String): ArrayList<AnalyticsEventBlob> {
        val database = first as RoomDatabase
        val parentSpan = u3_2.getSpan()
        // A Room child span is opened only when Sentry has an active span. Otherwise span stays
        // null and the later span calls are skipped.
        val span: d1_2? = parentSpan?.startChild("db.sql.room", "com.braintreepayments.api.core.AnalyticsEventBlobDao")
        val query = RoomSQLiteQuery.acquire("SELECT * FROM analytics_event_blob WHERE sessionId = ?", 1)
        query.bindString(1, sessionId)
        // This is Room's guard for blocking DAO calls: it throws instead of querying when called
        // inside a suspending transaction.
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        val blobs: ArrayList<AnalyticsEventBlob>
        try {
            val idIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "")
            // Column indexes are looked up once, before the loop, so a missing column throws at
            // once rather than on each row.
            val jsonIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "json_string")
            val sessionIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "sessionId")
            // The list is sized to the cursor's row count, so it does not have to grow while it is
            // filled.
            blobs = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idIndex)
                val json = cursor.getString(jsonIndex)
                val session = cursor.getString(sessionIndex)
                // The blob constructor takes the columns in the order json, id, session, not in
                // column order.
                blobs.add(AnalyticsEventBlob(json, id, session))
            }
        } finally {
            // The finally closes the cursor, ends the span and hands the query back to Room on
            // both success and failure. The query object must not be touched after release.
            cursor.close()
            span?.finish()
            query.release()
        }
        return blobs
    }

    fun findVerifiedArtifact(
        slot: File,
        user: String,
        resource: String,
        kind: String,
        keepOnFailure: Boolean,
    ): CachedArtifact? {
        // A null from readArtifactRecord (no record, or one that failed its checks) gives null
        // here too. keepOnFailure is passed through, so a failing record is deleted unless it is
        // true.
        val artifact = readArtifactRecord(slot, user, resource, kind, keepOnFailure)
        if (artifact != null) {
            val file = File(slot, artifact.filename)
            // The artifact counts as present only when its file in slot is a regular file whose
            // length equals the recorded sizeBytes. For example, a record of 1048576 bytes over a
            // 1048000-byte file gives null. The sha256 is not recomputed here; it travels in the
            // returned record.
            if (file.isFile && file.length() == artifact.sizeBytes) {
                return artifact
            }
        }
        return null
    }

    override fun get(): Any {
        // Each call builds a new AccountRepository from the current values of the three providers.
        // Nothing is cached here, so whether instances are shared depends only on those providers.
        val settings = (first as InstanceProvider<*>).get() as AppSettings
        val apiService = (second as InstanceProvider<*>).get() as ApiService
        val keyValueStore = (third as Provider<*>).get() as KeyValueStore
        return AccountRepository(settings, apiService, keyValueStore)
    }

    fun parseArtifactRecord(slot: File, user: String, resource: String, kind: String, bytes: ByteArray): CachedArtifact {
        // The record must decode to a map whose keys are all strings; anything else fails as
        // MALFORMED.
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
        // The key set must be exactly these eight names, so a record with a missing or an extra
        // field is refused.
        fields.requireExactKeys(
            setOf(
                "artifactId", "releaseId", "resourceId", "artifactKind", "sizeBytes", "sha256",
                "descriptorSha256", "filename",
            ),
        )
        // The record is checked against the caller's resource and kind before its descriptor is
        // loaded. A record reached through the wrong slot name therefore fails as MISMATCH without
        // touching the vault.
        if (fields.string("resourceId") != resource || fields.string("artifactKind") != kind) {
            CanonicalCodec.fail(DrmErrorCode.MISMATCH)
        }
        val descriptorSha256 = fields.hexString("descriptorSha256")
        // The descriptor is fetched from the vault by the hash that the record names; when no
        // entry is stored, the result is MISMATCH.
        val descriptorBytes = LicenseEnvelopeVault(slot, 2).read(descriptorKey(user, descriptorSha256))
            ?: CanonicalCodec.fail(DrmErrorCode.MISMATCH)
        val descriptor: DrmDescriptor
        try {
            // The stored bytes must hash back to the hex they are keyed by, so a descriptor entry
            // that differs from its key is refused before it is parsed.
            if (sha256Hex(descriptorBytes) != descriptorSha256) {
                CanonicalCodec.fail(DrmErrorCode.MISMATCH)
            }
            descriptor = DescriptorParser.parse(CanonicalCodec.parseJsonMap(4194304, descriptorBytes))
        } catch (e: Throwable) {
            // The plaintext descriptor is wiped on every path: here when hashing or parsing
            // throws, and just below once identity has been taken on success.
            descriptorBytes.fill(0)
            throw e
        }
        val identity = descriptor.identity
        descriptorBytes.fill(0)
        // The parsed identity must agree with the record's artifactId and releaseId and with the
        // caller's resource and kind. For example, a record claiming release r2 over a descriptor
        // of release r1 fails as MISMATCH.
        if (identity.artifactId != fields.string("artifactId") ||
            identity.releaseId != fields.string("releaseId") ||
            identity.resourceId != resource ||
            identity.artifactKind != kind
        ) {
            CanonicalCodec.fail(DrmErrorCode.MISMATCH)
        }
        val filename = fields.string("filename")
        // The filename is checked on read just as on write, before findVerifiedArtifact joins it
        // to slot.
        requireSafeFileName(filename)
        val sizeBytes = fields.long("sizeBytes")
        return CachedArtifact(descriptor, sizeBytes, fields.hexString("sha256"), filename, descriptorSha256)
    }

    @Throws(DrmOpenException::class)
    suspend fun acquireLicense(resource: UserResourceRef, refreshOnFailure: Boolean): Serializable {
        val fetcher = second as LicenseManager
        val result = Ref.ObjectRef<Any?>()
        // The first fetch passes false. Only a Failed result with refreshOnFailure set triggers a
        // second fetch with true, and that result replaces the first one in the ref.
        result.element = fetcher(false)
        val initial = result.element
        // This records whether the first fetch, before any refresh, was already Licensed; it
        // becomes the second value of the returned pair.
        val initiallyLicensed = initial is DrmV2LicenseResult.Licensed
        if (initial is DrmV2LicenseResult.Failed && refreshOnFailure) {
            result.element = fetcher(true)
        }
        val recovered = Ref.BooleanRef()
        // The result and recovered refs are handed to the commit action and read only after
        // tryCommit returns, so whatever values the action leaves in them decide the outcome. A
        // false from tryCommit ends the open with CancellationException before the result is
        // examined.
        if (!(first as DrmEpoch).tryCommit(resource, LicenseCommitAction(result, recovered, this, resource, 5))) {
            throw CancellationException("DRM \u5f00\u4e66\u6240\u5c5e\u8d26\u53f7\u4ee3\u6b21\u5df2\u7ed3\u675f")
        }
        val outcome = result.element
        // The result is returned as Pair(licence, initiallyLicensed); Pair is Serializable, which
        // fits the declared return type.
        if (outcome is DrmV2LicenseResult.Licensed) {
            return Pair(outcome, initiallyLicensed)
        }
        // Replaced is reported as a cancellation, not as a licence failure.
        if (outcome is DrmV2LicenseResult.Replaced) {
            throw CancellationException("DRM \u5f00\u4e66\u5236\u54c1\u5df2\u66f4\u6362")
        }
        // Any other outcome must be Failed; anything else throws ClassCastException at this cast.
        val failure = outcome as DrmV2LicenseResult.Failed
        val needUpgrade = failure.needUpgrade
        val failureKind = if (needUpgrade) OpenFailureKind.NEED_UPGRADE else OpenFailureKind.WDRM_V2
        val code = failure.code
        // The reason is chosen in this order: recovered wins over everything and gives
        // LEGACY_RECOVERY; otherwise needUpgrade, then code 1702 for revoked, code 1707 for
        // retired, and anything else for unavailable. For example, needUpgrade false, code 1707
        // and not recovered give kind WDRM_V2 with reason ARTIFACT_RETIRED.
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
        // The failure kind follows needUpgrade alone, even when recovered has changed the reason.
        throw DrmOpenException(failureKind, "license", code, reason)
    }

    fun deleteBlobs(blobs: ArrayList<AnalyticsEventBlob>) {
        val database = first as RoomDatabase
        val parentSpan = u3_2.getSpan()
        val span: d1_2? = parentSpan?.startChild("db.sql.room", "com.braintreepayments.api.core.AnalyticsEventBlobDao")
        database.assertNotSuspendingTransaction()
        // All deletes run in one transaction. setTransactionSuccessful is reached only after every
        // row has been deleted, so a throw partway through leaves endTransaction to roll all of
        // them back. An empty list still opens and commits an empty transaction.
        database.beginTransaction()
        try {
            val deleteStatement = third as SharedSQLiteStatement
            // One compiled statement is acquired and rebound to each blob's id in turn. It is
            // released in its own finally, before the transaction ends.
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
            // The span is marked OK only on the success path, but it is finished either way.
            span?.setStatus(c6_2.OK)
        } finally {
            database.endTransaction()
            span?.finish()
        }
    }

    fun readArtifactRecord(
        slot: File,
        user: String,
        resource: String,
        kind: String,
        keepOnFailure: Boolean,
    ): CachedArtifact? {
        // The slot is named from user, resource and kind through artifactSlot, the same naming
        // that storeArtifactRecord writes with.
        val slotFile = artifactSlot(slot, user, resource, kind)
        // A slot whose read gives null yields null here. keepOnFailure is passed to the slot's
        // read as well.
        val bytes = slotFile.read(keepOnFailure) ?: return null
        try {
            return parseArtifactRecord(slot, user, resource, kind, bytes)
        } catch (e: Exception) {
            // Any Exception from parsing counts as a bad record: the slot is deleted unless
            // keepOnFailure is set, and null is returned either way. Errors are not caught and
            // propagate.
            if (!keepOnFailure) {
                slotFile.delete()
            }
            return null
        } finally {
            // The decrypted record bytes are zeroed whether parsing returns a record, returns null
            // or throws.
            bytes.fill(0)
        }
    }

    fun artifactSlot(slot: File, user: String, resource: String, kind: String): vaultfile.SealedSlotFile {
        // The sealed slot is built from first as the key provider, second as a String, the user, a
        // name of the form artifact:kind:resource and third's advance as a callback. For example,
        // kind epub and resource r1 give artifact:epub:r1. Reads and writes both go through here,
        // so they agree on the name.
        return vaultfile.SealedSlotFile(
            slot,
            first as SlotKeyProvider,
            second as String,
            user,
            "artifact:$kind:$resource",
            (third as Counter)::advance,
        )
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
        // Parsing the descriptor first both validates it and yields the identity that names the
        // slot. A descriptor that fails to parse stops the store before anything is written.
        val identity = DescriptorParser.parse(CanonicalCodec.parseJsonMap(4194304, descriptorBytes)).identity
        requireSafeFileName(filename)
        // Sizes must stay within the range that is exactly representable as a double.
        require(sizeBytes > 0L && sizeBytes <= 9007199254740991L)
        val pattern = Pattern.compile("")
        // The filename, size and hash are all validated before the first write.
        require(pattern.matcher(sha256).matches())
        // The vault key comes from the bytes' own hash, the same value that parseArtifactRecord
        // checks the bytes against on read.
        val descriptorSha256 = sha256Hex(descriptorBytes)
        // The descriptor is written before the record, so by the time a record sits in its slot,
        // the descriptor it names has already been written.
        LicenseEnvelopeVault(slot, 2).write(descriptorKey(user, descriptorSha256), descriptorBytes)
        // The record holds exactly the eight fields that parseArtifactRecord demands, encoded in
        // canonical form.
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
            // The slot is named from the descriptor's resourceId and artifactKind, so
            // readArtifactRecord finds it when called with those values. The record bytes are
            // zeroed whether the write succeeds or throws.
            artifactSlot(slot, user, identity.resourceId, identity.artifactKind).write(record)
        } finally {
            record.fill(0)
        }
    }

    fun schedule(transportContext: TransportContext, attemptNumber: Int, force: Boolean) {
        // Reads third as the scheduler config, first as the Context and second as the event store.
        // The job it builds runs JobInfoSchedulerService.
        val config = third as SchedulerConfig
        val context = first as Context
        val serviceComponent = ComponentName(context, JobInfoSchedulerService::class.java)
        val scheduler = context.getSystemService("jobscheduler") as JobScheduler
        // The job id is a checksum over package, backend, priority and extras.
        val checksum = Adler32()
        // Bytes are fed in this order: package name, backend name, the priority as a 4-byte
        // big-endian int (ByteBuffer's default order), then the extras when present. For example,
        // a priority mapping to 2 adds 00 00 00 02. The same context always yields the same id.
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
        // The checksum's 32-bit value is narrowed to Int, so the job id can be negative.
        val jobId = checksum.value.toInt()
        // Unless forced, a pending job with the same id and an attempt number at least as high
        // makes this call return without rescheduling. A pending job with a lower attempt falls
        // through and is replaced. For example, with attempt 2 pending, a request for attempt 1 is
        // skipped and a request for attempt 3 is rescheduled.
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
        // The backend's next allowed request time comes from its transport_contexts row; with no
        // row it is 0.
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
        // The minimum latency comes from the config for this priority, the next request time and
        // the attempt number.
        builder.setMinimumLatency(config.scheduleDelay(priority, nextRequestMs, attemptNumber))
        val flags = (config.configs[priority] as ConfigValue).flags
        // JobInfo's network type 2 is unmetered and 1 is any network. The charging and idle
        // requirements are added only when their flags are set.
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
        // The extras carry the attempt, backend, priority and Base64-encoded extras. The attempt
        // number stored here is what the pending-job check above reads back on a later call.
        bundle.putInt("attemptNumber", attemptNumber)
        bundle.putString("backendName", backendName)
        bundle.putInt("priority", PriorityMapping.toInt(priority))
        if (extras != null) {
            bundle.putString("extras", Base64.encodeToString(extras, 0))
        }
        builder.setExtras(bundle)
        // The delay is computed a second time, with the same arguments, only for the log message.
        val args = arrayOf<Any?>(
            transportContext,
            jobId,
            config.scheduleDelay(priority, nextRequestMs, attemptNumber),
            nextRequestMs,
            attemptNumber,
        )
        val tag = Logging.tag("JobInfoScheduler")
        // The message is logged only when the tag is loggable at DEBUG, level 3.
        if (Log.isLoggable(tag, 3)) {
            Log.d(
                tag,
                String.format(
                    "Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d",
                    *args,
                ),
            )
        }
        // Scheduling with an id that is already pending replaces that job in JobScheduler.
        scheduler.schedule(builder.build())
    }

    /**
     * Kind 11 built from two new events made with the same constructor arguments, with an empty
     * list of further events in third.
     */
    constructor() {
        kind = 11
        first = com.google.android.gms.internal.measurement.b_2("", 0L, null)
        second = com.google.android.gms.internal.measurement.b_2("", 0L, null)
        third = ArrayList<Any?>()
    }

    /**
     * Kind 11 around an existing event: first is the event itself, second holds event.clone() and
     * third starts empty.
     */
    constructor(event: com.google.android.gms.internal.measurement.b_2) {
        kind = 11
        first = event
        second = event.clone()
        third = ArrayList<Any?>()
    }

    /**
     * Kind 14, used by acquireLicense: first is the epoch it commits through, second the fetcher
     * it calls.
     */
    constructor(epoch: DrmEpoch, fetcher: LicenseManager, messageSource: com.stripe.android.uicore.text.l) {
        kind = 14
        first = epoch
        second = fetcher
        third = messageSource
    }

    /**
     * Kind 24: third is a runnable that is given this object while the constructor is still
     * running.
     */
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
        // Kind 2, used by shouldRetry: first is the settings, second the verifier, third the web
        // view this constructor configures.
        kind = 2
        first = config
        second = verifier
        third = webView
        val jsInterface = CaptchaJsBridge(handler, config, listener)
        val deviceBridge = DeviceInfoBridge(context)
        val settings = webView.settings
        // JavaScript is on for the captcha page, while geolocation, file access and content access
        // are off. Cache mode -1 is WebSettings' default caching.
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.cacheMode = -1
        settings.setGeolocationEnabled(false)
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        // The clients and both JavaScript interfaces are installed before the page is loaded,
        // because a JavaScript interface becomes visible to a page only from the next load.
        webView.webViewClient = CaptchaWebClient(this, handler, verifier)
        webView.webChromeClient = CaptchaChromeClient()
        // Color 0 is fully transparent, so whatever lies behind the web view shows through.
        webView.setBackgroundColor(0)
        // Layer type 1 is software rendering, chosen when the settings turn hardware acceleration
        // off.
        if (config.disableHardwareAcceleration) {
            webView.setLayerType(1, null)
        }
        webView.addJavascriptInterface(jsInterface, "JSInterface")
        webView.addJavascriptInterface(deviceBridge, "")
        // The HTML comes from the internal settings' provider and is loaded with config.host as
        // base URL, so the page's origin is that host.
        webView.loadDataWithBaseURL(config.host, internalConfig.htmlProvider.invoke() as String, "text/html", "UTF-8", null)
    }

    /**
     * Kind 0, used by getBlobsForSession and deleteBlobs: first is the database and third the
     * delete statement that deleteBlobs rebinds for each blob.
     */
    constructor(database: AnalyticsDatabase) {
        kind = 0
        first = database
        second = BlobInsertAdapter(database, 7)
        third = DeleteBlobStatement(database, 1)
    }

    /**
     * Kind 13: first is the vault, second the artifact lambda, third the advance callback.
     */
    internal constructor(vault: LicenseVault, artifact: () -> Any?, advance: () -> Unit) {
        kind = 13
        first = vault
        second = artifact
        third = advance
    }

    /**
     * Kind 25: first is the device identity, second the owning user scope, third the lock object.
     */
    constructor(identity: DeviceIdentity, owner: UserScope, lock: io.sentry.util.LogWriterSetup) {
        kind = 25
        first = identity
        second = owner
        third = lock
    }

    /**
     * Kind 9: toString reports first and the size of second.
     */
    constructor(resourceId: String, artifacts: ArrayList<*>, catalog: ArtifactCatalog) {
        kind = 9
        first = resourceId
        second = artifacts
        third = catalog
    }

    constructor(builder: NotificationBuilder) {
        kind = 26
        // third starts as an empty Bundle that collects the builder's extras and the car
        // extensions below.
        third = Bundle()
        second = builder
        val context = builder.context
        var people = builder.people
        val persons = builder.persons
        val invisibleActions = builder.invisibleActions
        // From API 26 the platform builder is created with the channel id; older platform builders
        // have no channel.
        if (Build.VERSION.SDK_INT >= 26) {
            first = Api26Notifications.createBuilder(context, builder.channelId)
        } else {
            first = Notification.Builder(context)
        }
        val notificationBuilder = first as Notification.Builder
        val notification = builder.notification
        // Flag bits of the template notification are mapped as 2 ongoing, 8 only-alert-once, 0x10
        // auto-cancel and 0x80 the high-priority argument of the full-screen call. Content info,
        // full-screen intent, number and progress are set to fixed empty values and not copied.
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
        // Each action becomes a platform Notification.Action. An action with no icon but a nonzero
        // icon resource first gets an icon created from that resource, and the icon is stored back
        // on the action.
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
                // The conversion branches on the icon's field a: -1 reuses the held platform Icon
                // untinted; values 1 to 6 each pick a platform factory, with 5 falling back to a
                // plain bitmap icon below API 26 and 6 throwing below API 30; any other value
                // throws IllegalArgumentException.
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
                                        io.sentry.android.core.AppLog.error("IconCompat", "Unable to get icon package", e)
                                        null
                                    } catch (e: InvocationTargetException) {
                                        io.sentry.android.core.AppLog.error("IconCompat", "Unable to get icon package", e)
                                        null
                                    } catch (e: NoSuchMethodException) {
                                        io.sentry.android.core.AppLog.error("IconCompat", "Unable to get icon package", e)
                                        null
                                    }
                                }
                            } else {
                                if (type != 2) {
                                    throw IllegalStateException("called getResPackage() on $icon")
                                }
                                val resPackageName = icon.j
                                // The resource package is the icon's j when that is non-empty.
                                // Otherwise it is the text before the first colon of b, so
                                // pkg:drawable/x gives pkg.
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
                    // The tint list and tint mode are applied only to icons converted here. The
                    // mode is set only when it differs from IconCompat.k.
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
            // The action's extras are copied into a new Bundle, so the keys written below do not
            // alter the action's own extras.
            val actionBundle = if (actionExtras != null) {
                Bundle(actionExtras)
            } else {
                Bundle()
            }
            // allowGeneratedReplies goes both into the platform action and into the extras under
            // the support key. The semantic action is recorded as 0.
            actionBundle.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies)
            val sdk = Build.VERSION.SDK_INT
            actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies)
            actionBundle.putInt("android.support.action.semanticAction", 0)
            // Version-specific setters run only on the API levels that have them: 28, 29 and 31.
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
        // The group, sort key, group summary, color and public version are set to fixed empty
        // values. Sound and its audio attributes come from the template notification.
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
            // Below API 28, person URIs are merged with people through an ArraySet, person URIs
            // first, so a duplicate appears once. When people is null, the person URIs are used
            // alone.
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
        // Each person string is added with addPerson; a null or empty people list adds none.
        if (people != null && !people.isEmpty()) {
            for (person in people) {
                notificationBuilder.addPerson(person)
            }
        }
        // Invisible actions are stored as bundles under android.car.EXTENSIONS and then
        // invisible_actions, keyed by index as the strings 0, 1 and so on. Each bundle holds icon,
        // title, intent, extras, remote inputs, showsUserInterface and semantic action 0.
        if (invisibleActions.size > 0) {
            if (builder.extras == null) {
                builder.extras = Bundle()
            }
            var carExtensions = builder.extras!!.getBundle("android.car.EXTENSIONS")
            if (carExtensions == null) {
                carExtensions = Bundle()
            }
            // The copy is taken before invisible_actions is added, then both bundles get the same
            // actions bundle. The original goes back into builder.extras and the copy into third.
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
        // builder.extras, now holding any car extensions, is set on the platform builder. It was
        // replaced with a new Bundle only when it was null and invisible actions existed.
        notificationBuilder.setExtras(builder.extras)
        notificationBuilder.setRemoteInputHistory(null)
        if (sdk >= 26) {
            Api26Notifications.applyBadgeIconType(notificationBuilder)
            Api26Notifications.applySettingsText(notificationBuilder)
            Api26Notifications.applyShortcutId(notificationBuilder)
            Api26Notifications.applyTimeout(notificationBuilder)
            Api26Notifications.applyGroupAlertBehavior(notificationBuilder)
            // On API 26 and later with a channel id, sound, defaults, lights and vibration are
            // cleared on the notification itself, because the channel's settings apply there.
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
        // API 29 adds the system contextual-actions choice and the bubble metadata; API 36 adds
        // its own defaults.
        if (sdk >= 29) {
            Api29Notifications.applySystemContextualActions(notificationBuilder, builder.allowSystemGeneratedContextualActions)
            Api29Notifications.applyBubbleMetadata(notificationBuilder)
        }
        if (sdk >= 36) {
            Api36Notifications.applyDefaults(notificationBuilder)
        }
    }

    constructor(recorder: EventRecorder, name: String) {
        // Kind 3, used by finish: first is the recorder, second the name and third a fresh flag,
        // so each object records at most once.
        kind = 3
        first = recorder
        second = name
        third = AtomicBoolean(false)
    }

    // Branch of ScopeComposite.clone() for kind 11 (Play measurement).
    override fun clone(): u0_2 {
        when (kind) {
            11 -> {
                // The copy is built from first's clone, so the copy's second is a clone of that
                // clone and not of this object's second. Each event in third is added to the
                // copy's list as its clone.
                val copy = ScopeComposite((first as com.google.android.gms.internal.measurement.b_2).clone())
                for (event in third as ArrayList<com.google.android.gms.internal.measurement.b_2>) {
                    (copy.third as ArrayList<Any?>).add(event.clone())
                }
                return copy
            }
        }
    }

    // Branch of ScopeComposite.toString() for kind 9 (DRM v2 artifacts).
    override fun toString(): String {
        when (kind) {
            // For example, resource r1 with three artifacts gives DrmArtifacts(resourceId=r1,
            // count=3).
            9 -> return "DrmArtifacts(resourceId=" + (first as String) + ", count=" + (second as ArrayList<*>).size + ")"
        }
    }
}

/** The Sentry combined-scope role of ScopeComposite (kind 29): nothing in the app builds it; moved out unchanged: it needs Sentry 8's scope API. */
// Old header: class ScopeComposite : ImageReader, Tagged, ScopeBridge {
private abstract class ScopeCompositeSentryPending(
    @JvmField var first: Any?,
    @JvmField var second: Any?,
    @JvmField var third: Any?,
    @JvmField val kind: Int,
) : ScopeBridge() {
    /**
     * first is the global scope, second the isolation scope and third the current scope, as
     * scopeFor names them. The processors of all three are pooled and sorted by their order. Since
     * Collections.sort is stable, processors with equal order keep global before isolation before
     * current.
     */
    override fun getEventProcessorsWithOrder(): List<EventProcessorAndOrder> {
        val list = CopyOnWriteArrayList<EventProcessorAndOrder>()
        list.addAll((first as u0_2).getEventProcessorsWithOrder())
        list.addAll((second as u0_2).getEventProcessorsWithOrder())
        list.addAll((third as u0_2).getEventProcessorsWithOrder())
        Collections.sort(list as MutableList<Comparable<Any?>>)
        return list
    }

    /**
     * Attachments are concatenated global, isolation, current, with no de-duplication.
     */
    override fun getAttachments(): List<Attachment> {
        val list = CopyOnWriteArrayList<Attachment>()
        list.addAll((first as u0_2).getAttachments())
        list.addAll((second as u0_2).getAttachments())
        list.addAll((third as u0_2).getAttachments())
        return list
    }

    /**
     * The trace context is assigned by the global scope alone.
     */
    override fun assignTraceContext(event: l4_2) {
        (first as u0_2).assignTraceContext(event)
    }

    override fun getContexts(): io.sentry.protocol.Contexts {
        val globalScope = first as u0_2
        // Contexts come back as one combined view over the three scopes, given the default scope
        // type from the global options.
        return io.sentry.CombinedContextsView(
            globalScope.getContexts(),
            (second as u0_2).getContexts(),
            (third as u0_2).getContexts(),
            globalScope.getOptions().getDefaultScopeType(),
        )
    }

    /**
     * Propagation-context access goes to the default write scope chosen by scopeFor(null).
     */
    override fun withPropagationContext(callback: h3_2): TrackedSession {
        return scopeFor(null).withPropagationContext(callback)
    }

    /**
     * Single values resolve the current scope first, then isolation, then global, and the first
     * non-null value wins. For example, a name set only on the isolation and global scopes returns
     * the isolation one. getUser, getScreen, getLevel, getRequest, getSpan, getSession and
     * getTransaction follow the same order.
     */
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

    /**
     * The last event id is written to all three scopes, while getLastEventId reads it from the
     * global scope only.
     */
    override fun setLastEventId(id: SentryId) {
        (first as u0_2).setLastEventId(id)
        (second as u0_2).setLastEventId(id)
        (third as u0_2).setLastEventId(id)
    }

    override fun setTransaction(transaction: f1_2?) {
        scopeFor(null).setTransaction(transaction)
    }

    /**
     * An empty fingerprint list counts as unset, so a scope's empty list falls through to the next
     * scope.
     */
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
        // This is the same merged and sorted list as getEventProcessorsWithOrder, with the order
        // wrappers removed.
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

    /**
     * An explicit type selects its scope: CURRENT, ISOLATION and GLOBAL give that scope, and
     * COMBINED gives this object. Null or any other type falls to the global options' default
     * scope type, and an unlisted default answers with the current scope. For example,
     * scopeFor(null) with default ISOLATION returns second.
     */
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
    override fun setScreen(screen: String?) = scopeFor(null).setScreen(screen)
    /**
     * The active span is always set on the current scope, whatever the default scope type is.
     */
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
    /**
     * Options are replaced on the global scope, the same scope that getOptions reads.
     */
    override fun replaceOptions(options: m5_2) = (first as u0_2).replaceOptions(options)

    override fun endSession(): x5_2? {
        return scopeFor(null).endSession()
    }

    /**
     * Only the default write scope is cleared, not all three.
     */
    override fun clear() {
        scopeFor(null).clear()
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): u0_2 {
        when (kind) {
            // The clone shares the same global scope object and holds clones of the isolation and
            // current scopes. Any kind other than 29 throws CloneNotSupportedException.
            29 -> return ScopeComposite(first as u0_2, (second as u0_2).clone(), (third as u0_2).clone(), 29)
            else -> throw CloneNotSupportedException()
        }
    }

    /**
     * Span context for a throwable is recorded on the global scope only.
     */
    override fun setSpanContext(throwable: Throwable, span: y5_2, transactionName: String) {
        (first as u0_2).setSpanContext(throwable, span, transactionName)
    }

    override fun addBreadcrumb(breadcrumb: Breadcrumb, hint: d0_2?) {
        scopeFor(null).addBreadcrumb(breadcrumb, hint)
    }

    /**
     * Maps are filled global, isolation, current, so for a key set in several scopes the later
     * write wins. For example, env set to prod on the global scope and dev on the current scope
     * reads dev.
     */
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

    override fun setReplayId(id: SentryId) {
        scopeFor(null).setReplayId(id)
    }

    override fun getOptions(): m5_2 {
        return (first as u0_2).getOptions()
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

    override fun clearSession() {
        scopeFor(null).clearSession()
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

    override fun getBreadcrumbs(): Queue<Breadcrumb> {
        // Breadcrumbs of all three scopes are pooled and sorted by Breadcrumb's own ordering. The
        // limit comes from the current scope's options: 60, 30 and 20 crumbs with a limit of 100
        // keep the last 100 of the sorted 110.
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

    override fun setPropagationContext(context: TrackedSession) {
        scopeFor(null).setPropagationContext(context)
    }

    override fun getReplayId(): SentryId {
        val current = (third as u0_2).getReplayId()
        // EMPTY_ID counts as unset, so the first scope holding a real replay id wins.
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

    override fun getPropagationContext(): TrackedSession {
        return scopeFor(null).getPropagationContext()
    }

    override fun setTransaction(transaction: String) {
        scopeFor(null).setTransaction(transaction)
    }

    override fun getClient(): y0_2 {
        val current = (third as u0_2).getClient()
        // A no-op client counts as unset, but the global scope's client is returned even when it
        // is no-op too.
        if (!isNoOpClient(current)) {
            return current
        }
        val isolation = (second as u0_2).getClient()
        if (!isNoOpClient(isolation)) {
            return isolation
        }
        return (first as u0_2).getClient()
    }

    /**
     * Tags merge the same way as getExtras: the current scope overrides isolation, which overrides
     * global.
     */
    override fun getTags(): Map<String, String> {
        val map = ConcurrentHashMap<String, String>()
        map.putAll((first as u0_2).getTags())
        map.putAll((second as u0_2).getTags())
        map.putAll((third as u0_2).getTags())
        return map
    }
}
