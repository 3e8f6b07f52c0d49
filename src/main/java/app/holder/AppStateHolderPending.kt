// Members of app.holder.AppStateHolder that nothing in the app builds or calls, moved out unchanged so the rest
// of the class compiles (see build/excluded.txt). They need library internals or classes that exist nowhere in the
// project: the OkHttp dispatcher (kind 28), Glide active resources (kind 23), the Play measurement script
// interpreter, a Readium HTTP request builder and navigator setup, kotlinx-metadata flag delegates and annotation
// visitors, a Dagger provider, Realm query, Compose decay animation, the AndroidX ViewModelProvider lookup, the
// WorkManager SystemIdInfo DAO, kotlin-reflect type resolution, an SSO error-dialog dismiss listener, and the
// licence-envelope vault (seal/open: needs SealedBox and ByteArrays, which exist nowhere; DrmDispatchTask calls a
// sealLicense with another signature), and the profile loader (loadVerifiedProfile, fetchProfile,
// retryWithRefreshedRequest, requireCurrentRequest: SessionCoordinator fills the four slots for it, but nothing calls
// these and ShelfRepository takes a LicenseStore in that place; they need ProfileRequest, ProfileSession,
// ProfileRequests, AuthCodes, RefreshedRequestAction and RequestContext, which exist nowhere).
// Old class header: class AppStateHolder : DeletableQuery, DismissListener, ValueFactory, ArgumentVisitor
package app.holder

import app.store.ActionCoroutine
import android.app.Application
import android.os.Bundle
import androidx.appcompat.widget.n3_2
import androidx.lifecycle.ViewModel as n1_2
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.Factory as q1_2
import androidx.lifecycle.ViewModelStore as t1_2
import androidx.work.impl.WorkDatabase_Impl
import app.entity.AuthProfileInfoResponse
import app.entity.UserProfile
import arrays.ByteArrays
import app.image.SdkConfig
import authflow.AuthCodes
import authflow.RefreshedRequestAction
import app.dispatchers.AppDispatchers
import base.AppGraph
import app.tts4.BaseActivity
import bits.BitField
import cache.DecaySpec
import cache.EngineResourceHolder
import cache.ResourceListener
import cache.ResourceRef
import cachekey.CacheKey
import calls.QueuedCall
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.measurement.e1_2
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.measurement.l4_2
import com.google.android.gms.internal.measurement.x9_2
import com.google.android.gms.internal.measurement.y3_2
import com.google.android.gms.internal.measurement.y5_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.BookLicenseRef
import com.pelnetec.talnenia.drm.DrmCipher
import com.pelnetec.talnenia.drm.KeyMaterial
import com.pelnetec.talnenia.drm.LicenseEnvelopeVault
import com.pelnetec.talnenia.drm.LicenseVault
import com.pelnetec.talnenia.drm.SealedBox
import com.pelnetec.talnenia.drm.WdrmFileUtils
import constants.AnnotationConstant
import constants.ClassLiteral
import content.ContentIndex
import coreapp.AppServices
import credentials.LoginOptions
import descriptors.AnnotationInfo
import dialogs.DialogHost
import dialogs.Lazies
import enums.EntryArray
import enums.EntryList
import epoch.EpochSource
import androidx.lifecycle.viewmodel.CreationExtras as ExtrasBase
import androidx.lifecycle.viewmodel.MutableCreationExtras as MutableExtras
import app.error.ApiException
import features.FeatureService
import features.FeatureTracker
import flags.FlagHolder
import fling.FlingConstants
import fling.FlingSpline
import headers.HeaderValues
import holders.InstanceHolder
import http.HttpRequestSpec
import http.RequestMethod
import httputil.HttpUtil
import httputil.NamedThreadFactory
import inject.ValueFactory
import app.support.ValueProvider
import io.github.zentelin.krdb.internal.interop.LongPointerWrapper
import io.github.zentelin.krdb.internal.interop.realm_value_t
import io.github.zentelin.krdb.internal.interop.realmcJNI
import io.sentry.Sentry
import io.sentry.SpanStatus
import java.io.InterruptedIOException
import java.lang.ref.ReferenceQueue
import java.util.ArrayDeque
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import jobs.Jobs
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import lazyvals.LazyValue
import limits.CountLimiter
import loading.LoadingDialog
import locks.ProviderLock
import app.logging.EventLogger as AppLog
import metadata.ArgumentVisitor
import metadata.ArrayArgumentVisitor
import names.ClassIdentifier
import names.Identifier
import navigation.LinkEntry
import navigation.NavigatorListener
import navigation.NavigatorSetup
import navigation.PositionIndex
import navigation.StartLocation
import navigator.NavigatorHost
import navigator.NavigatorInput
import navigator.NavigatorOptions
import navigator.NavigatorState
import api.entity.ErrorDetail as ApiError
import api.entity.ApiResponse
import org.readium.r2.shared.publication.services.PositionsService
import physics.FlingCalculator
import profilereq.ProfileRequest
import profilereq.ProfileRequests
import profilereq.ProfileSession
import proto.ProtoEnumSet
import protolite.NumberedEnum
import providers.Source
import publication.BookLink
import publication.BookPublication
import ranges.LongSpan
import readerutil.Success
import readerutil.UrlRef
import realm.DeletableQuery
import realm.RealmEntity
import realm.RealmOwner
import roomdb.BoundQuery
import roomdb.SqlDatabase
import schema.SchemaMediator
import script.RequestContext
import script.ScriptScope
import app.sync3.RequestHeaderFactory
import sso.DismissListener
import sso.LoginCounter
import sso.LoginTask
import sso.SsoLazyInit
import storage.StorageGateway
import sync.SyncStore
import tasks.ReferenceTask
import threading.TaskContext
import threads.BackgroundThreadFactory
import typeinfo.ObjectLinks
import typeinfo.PropertyRef
import typeinfo.TypeClass
import typeresolve.ResolverContext
import typeresolve.TypeParameterResolver
import vectors.FloatVector

private class AppStateHolderPending {
    companion object {
        @JvmStatic
        fun createNavigatorState(holder: AppStateHolder, input: NavigatorInput): NavigatorState {
            val options = NavigatorOptions()
            return NavigatorState(input, (holder.second as BookPublication).manifest.metadata, options)
        }
    }

    /**
     * Moves calls from the ready deque (second) to the running deque (third) under the lock, then
     * starts them outside it, so executor handoff and failure callbacks never run while this
     * monitor is held.
     */
    fun promoteReadyCalls() {
        val executableCalls = ArrayList<QueuedCall>()
        synchronized(this) {
            val iterator = (second as ArrayDeque<QueuedCall>).iterator()
            while (iterator.hasNext()) {
                val asyncCall = iterator.next()
                // At most 64 async calls run at once; once the cap is hit, the remaining ready
                // calls stay queued in order.
                if ((third as ArrayDeque<QueuedCall>).size >= 64) {
                    break
                }
                // At most 5 calls per host run at once. The count is raised here and lowered only
                // in finishQueuedCall, so every promoted call must reach finishQueuedCall exactly
                // once.
                if (asyncCall.hostCallCount.get() < 5) {
                    iterator.remove()
                    asyncCall.hostCallCount.incrementAndGet()
                    executableCalls.add(asyncCall)
                    (third as ArrayDeque<QueuedCall>).add(asyncCall)
                }
            }
            synchronized(this) {
                (third as ArrayDeque<*>).size
                (fourth as ArrayDeque<*>).size
            }
        }
        val size = executableCalls.size
        for (i in 0 until size) {
            val asyncCall = executableCalls[i]
            val service = executorService()
            val call = asyncCall.call
            try {
                try {
                    (service as ThreadPoolExecutor).execute(asyncCall)
                    // A call that was handed off finishes itself later, so it must skip the
                    // finishQueuedCall below.
                    continue
                } catch (e: RejectedExecutionException) {
                    val ioe = InterruptedIOException("executor rejected")
                    ioe.initCause(e)
                    call.noMoreExchanges(ioe)
                    asyncCall.callback.onFailure(call, ioe)
                }
            } catch (t: Throwable) {
                // If execute or the failure callback throws, the slot is still released before
                // rethrowing, or the running count would stay inflated for good.
                call.client.dispatcher.finishQueuedCall(asyncCall)
                throw t
            }
            // A rejected call releases its slot here, which also promotes the next ready call.
            call.client.dispatcher.finishQueuedCall(asyncCall)
        }
    }

    /**
     * Returns null for an empty file id, user id or license, and for any failure, which is logged
     * by exception class name only. Every buffer is wiped in finally, on success too.
     */
    @Synchronized
    fun seal(fileId: String, license: ByteArray, extra: ByteArray?, version: Long): BookLicenseRef? {
        val userId = (fourth as () -> String).invoke()
        var ref: BookLicenseRef? = null
        if (fileId.isEmpty() || userId.isEmpty() || license.isEmpty()) {
            return null
        }
        val key = WdrmFileUtils.licenseKey(userId, fileId)
        val wrapKey = WdrmFileUtils.deriveKey(third as String, 1, userId, fileId)
        var plain: ByteArray? = null
        var sealed: SealedBox? = null
        var stored: ByteArray? = null
        try {
            plain = WdrmFileUtils.encodeLicense(license, extra, version)
            sealed = (second as DrmCipher).seal(plain, wrapKey)
            // A sealed result must carry a 12-byte IV and at least 16 bytes of ciphertext, the GCM
            // tag length. Anything else is treated as a failed seal and nothing is stored.
            if (sealed.iv.size != 12) {
                throw IllegalArgumentException("invalid license IV size")
            }
            if (sealed.ciphertext.size < 16) {
                throw IllegalArgumentException("invalid license GCM ciphertext")
            }
            stored = WdrmFileUtils.encodeEnvelope(sealed)
            (first as LicenseEnvelopeVault).writeEnvelope(key, stored)
            ref = BookLicenseRef(key)
        } catch (e: Throwable) {
            AppLog.warn("license vault seal failed: " + e::class.simpleName, "AndroidLicenseVault")
        } finally {
            ByteArrays.wipe(wrapKey)
            if (sealed != null) {
                ByteArrays.wipe(sealed.iv)
                ByteArrays.wipe(sealed.ciphertext)
            }
            if (stored != null) {
                ByteArrays.wipe(stored)
            }
            if (plain != null) {
                ByteArrays.wipe(plain)
            }
        }
        return ref
    }

    fun setRange(range: LongSpan) {
        var start = range.first
        if (start < 0L) {
            start = 0L
        }
        // A negative start becomes 0. An end below the start leaves the range open. Example:
        // 100..199 gives "bytes=100-199", 10..9 gives "bytes=10-". An earlier Range header is
        // replaced.
        val prefix = "$start-"
        val end = range.last
        val value = if (end >= start) prefix + end else prefix
        val values = arrayOf("bytes=$value")
        (third as LinkedHashMap<String, Any?>)["Range"] = HeaderValues.of(values)
    }

    fun setValue(owner: FlagHolder, property: PropertyRef, value: Enum<*>) {
        val storage = first as kotlin.jvm.internal.q_2
        val field = (fourth as ArrayList<BitField>)[value.ordinal]
        val current = (storage.get(owner) as Number).toInt()
        // Clears the field's bits, then adds the new bits. Example: width 2, offset 3, current
        // 127, bits 1 gives mask 3, cleared 127 & ~24 = 103, result 103 + 8 = 111. field.bits must
        // fit in width, since a larger value carries into neighbouring bits.
        val mask = (1 shl field.width) - 1
        val offset = field.offset
        storage.t(owner, (current and (mask shl offset).inv()) + (field.bits shl offset))
    }

    @Synchronized
    fun open(ref: BookLicenseRef, fileId: String, block: (KeyMaterial) -> Any?): Any? {
        // Defaults to dropping an envelope that cannot be opened.
        return open(ref, fileId, true, block)
    }

    fun evaluate(scope: ScriptScope, vararg statements: y3_2): com.google.android.gms.internal.measurement.n_2 {
        var result = com.google.android.gms.internal.measurement.n_2.a0
        // Only the last statement's result is returned. With no statements, the initial default
        // comes back.
        for (statement in statements) {
            result = b4_2.N(statement)
            com.bumptech.glide.e_2.v0(third as ScriptScope)
            if (result is com.google.android.gms.internal.measurement.o_2
                || result is com.google.android.gms.internal.measurement.m
            ) {
                result = (first as com.google.android.gms.internal.measurement.t_2).c(scope, result)
            }
        }
        return result
    }

    @Synchronized
    fun activate(key: CacheKey, resource: EngineResourceHolder) {
        val ref = ResourceRef(key, resource, third as ReferenceQueue<Any>)
        val previous = (second as HashMap<CacheKey, ResourceRef>).put(key, ref)
        if (previous != null) {
            // The replaced ref loses its resource before it is cleared. cleanupReference then sees
            // a null resource and does not release it a second time.
            previous.resource = null
            previous.clear()
        }
    }

    fun build(): HttpRequestSpec {
        return HttpRequestSpec(
            first as UrlRef,
            second as RequestMethod,
            (third as LinkedHashMap<String, Any?>).toMap(),
            fourth as Bundle
        )
    }

    override fun visitEnd() {
        (second as n3_2).c()
        ((third as ScriptScope).items as ArrayList<Any?>).add(
            AnnotationConstant((fourth as ArrayList<*>).single() as AnnotationInfo)
        )
    }

    override fun onDismiss(confirmed: Boolean) {
        val activity = (second as DialogHost).activity
        // compareAndSet runs first, so any first dismissal, confirmed or not, uses up the single
        // chance. The error handler fires at most once, and only while the activity is still
        // alive.
        if ((first as AtomicBoolean).compareAndSet(false, true) && confirmed &&
            !activity.isFinishing && !activity.isDestroyed
        ) {
            (third as (Throwable) -> Any?).invoke(fourth as Throwable)
        }
    }

    override fun visit(name: Identifier?, value: Any?) {
        (first as n3_2).e(name, value)
    }

    override fun visitEnum(name: Identifier?, enumClass: ClassIdentifier?, entryName: Identifier?) {
        (first as n3_2).f(name, enumClass, entryName)
    }

    override fun visitClassLiteral(name: Identifier?, literal: ClassLiteral?) {
        (first as n3_2).g(name, literal)
    }

    override fun get(): Any {
        val services = (first as InstanceHolder).value as AppServices
        val gateway = (second as Source).get() as StorageGateway
        val taskContext = (third as Source).get() as TaskContext
        val tracker = (fourth as ValueProvider).get() as FeatureTracker
        return FeatureService(services, gateway, taskContext, tracker)
    }

    override fun visitAnnotation(classId: ClassIdentifier?, name: Identifier?): ArgumentVisitor? {
        return (first as n3_2).h(classId, name)
    }

    /**
     * Non-cacheable refs and refs already emptied by activate are only dropped from the map. The
     * listener is called outside the lock.
     */
    fun cleanupReference(ref: ResourceRef) {
        val resource = synchronized(this) {
            (second as HashMap<CacheKey, ResourceRef>).remove(ref.key)
            if (!ref.isCacheable) {
                return
            }
            ref.resource ?: return
        }
        val holder = EngineResourceHolder(resource, true, false, ref.key, fourth as ResourceListener)
        (fourth as ResourceListener).onReleased(ref.key, holder)
    }

    override fun visitArray(name: Identifier?): ArrayArgumentVisitor? {
        return (first as n3_2).j(name)
    }

    suspend fun createNavigatorSetup(
        host: NavigatorHost,
        initialLocation: StartLocation?,
        readingOrder: List<BookLink>,
        positionsService: PositionsService
    ): Success {
        val publication = second as BookPublication
        val readingOrderEntries = readingOrder.map { LinkEntry(BookLink.normalized(it, null, 3), it.mediaType) }
        val positions = positionsService.p0() as Iterable<List<*>>
        val positionCounts = positions.map { it.size }
        val manifest = publication.manifest
        // Links outside the given reading order, including manifest reading-order items not passed
        // in, are indexed separately.
        val otherLinks = (manifest.resources + manifest.readingOrder) - readingOrder.toSet()
        val otherEntries = otherLinks.map { LinkEntry(BookLink.normalized(it, null, 3), it.mediaType) }
        val positionIndex = PositionIndex(positionCounts, readingOrderEntries)
        val container = publication.container
        val baseUrl = publication.baseUrl()
        val contentIndex = ContentIndex(positionIndex, baseUrl, otherEntries, container)
        val startLocation = initialLocation
            ?: StartLocation(readingOrderEntries[0].link, null, null, null, null, 30)
        val setup = NavigatorSetup(
            first as Application,
            contentIndex,
            host,
            startLocation,
            fourth as NavigatorListener,
            com.bumptech.glide.e_2.V(publication)
        )
        return Success(setup)
    }

    @Synchronized
    fun executorService(): ExecutorService {
        if (first == null) {
            val unit = TimeUnit.SECONDS
            val queue = SynchronousQueue<Runnable>()
            val name = HttpUtil.clientName + " Dispatcher"
            val threadFactory = NamedThreadFactory(name, false)
            first = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, unit, queue, threadFactory)
        }
        return first as ThreadPoolExecutor
    }

    override fun delete() {
        // Deletes the first match only. With no match it does nothing.
        val entity = findFirst()
        if (entity != null) {
            val reference = entity.objectReference()
            reference?.delete()
        }
    }

    fun findFirst(): RealmEntity? {
        val queryPointer = second as LongPointerWrapper
        val value = realm_value_t()
        val found = booleanArrayOf(false)
        val pointer = queryPointer.ptr
        realmcJNI.realm_query_find_first(pointer, value.a, value, found)
        val link: io.github.zentelin.krdb.internal.interop.p_2?
        if (!found[0]) {
            link = null
        } else {
            // Only a link can become an object; any other value type (not 10) is an error rather
            // than a null result.
            if (realmcJNI.realm_value_t_type_get(value.a, value) != 10) {
                throw IllegalStateException(
                    ("Query did not return link but " + realmcJNI.realm_value_t_type_get(value.a, value)).toString()
                )
            }
            link = io.github.zentelin.krdb.internal.interop.y_2.a(value)
        }
        if (link == null) {
            return null
        }
        return ObjectLinks.toObject(link, third as TypeClass, fourth as SchemaMediator, first as RealmOwner)
    }

    /**
     * The deque removal happens under the lock and promotion after it. A call that is not in
     * flight means a double finish, and throws AssertionError.
     */
    fun finishCall(calls: ArrayDeque<Any?>, call: Any?) {
        synchronized(this) {
            if (!calls.remove(call)) {
                throw AssertionError("Call wasn't in-flight!")
            }
        }
        promoteReadyCalls()
    }

    fun finishQueuedCall(asyncCall: QueuedCall) {
        // The host count drops before the call leaves the running deque, so the promotion
        // triggered by finishCall already sees the freed host slot.
        asyncCall.hostCallCount.decrementAndGet()
        finishCall(third as ArrayDeque<Any?>, asyncCall)
    }

    fun getSystemIdInfo(id: WorkGenerationId): SystemIdRecord? {
        val workSpecId = id.workSpecId
        val generation = id.generation
        val database: SqlDatabase = first as WorkDatabase_Impl
        val parentSpan = Sentry.getSpan()
        var record: SystemIdRecord? = null
        val span = if (parentSpan != null) {
            parentSpan.startChild("db.sql.room", "androidx.work.impl.model.SystemIdInfoDao")
        } else {
            null
        }
        val query = BoundQuery.acquire(2, "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
        // A null id binds SQL NULL. Since "= NULL" matches no row, the result is then null.
        if (workSpecId == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, workSpecId)
        }
        query.bindLong(generation.toLong(), 2)
        database.assertNotMainThread()
        val cursor = database.query(query)
        try {
            val workSpecIdColumn = l4_2.n(cursor, "work_spec_id")
            val generationColumn = l4_2.n(cursor, "generation")
            val systemIdColumn = l4_2.n(cursor, "system_id")
            // Only the first row is read.
            if (cursor.moveToFirst()) {
                val specId = if (!cursor.isNull(workSpecIdColumn)) cursor.getString(workSpecIdColumn) else null
                val generationValue = cursor.getInt(generationColumn)
                val systemId = cursor.getInt(systemIdColumn)
                record = SystemIdRecord(specId, generationValue, systemId)
            }
        } finally {
            cursor.close()
            span?.finish()
            query.release()
        }
        return record
    }

    fun targetValue(initialValue: FloatVector, initialVelocity: FloatVector): FloatVector {
        // The output vector is allocated once and reused, so each call overwrites the vector the
        // previous call returned.
        if (fourth == null) {
            fourth = initialValue.newVector()
        }
        val size = (fourth as FloatVector).size()
        for (i in 0 until size) {
            val targetVector = fourth as FloatVector
            val spec = first as DecaySpec
            val value = initialValue.valueAt(i)
            val velocity = initialVelocity.valueAt(i)
            val calculator = spec.calculator as FlingCalculator
            val deceleration = calculator.splineDeceleration(velocity)
            val rate = FlingConstants.decelerationRate
            val scale = calculator.friction * calculator.physicalCoefficient
            val distance = (Math.exp(rate / (rate - 1.0) * deceleration) * scale).toFloat()
            // The distance takes the sign of the velocity. A zero velocity leaves the target equal
            // to the start value.
            targetVector.set(Math.signum(velocity) * distance + value, i)
        }
        return fourth as FloatVector
    }

    fun getValue(owner: Any?, property: PropertyRef): Enum<*> {
        val entries = third as EntryList
        // The stored int is mapped to its enum, whose number then indexes the entries.
        val number = ((second as ProtoEnumSet).forNumber(
            ((first as kotlin.jvm.internal.q_2).get(owner) as Number).toInt()
        ) as NumberedEnum).number
        return (entries as EntryArray).get(number) as Enum<*>
    }

    fun velocityAt(playTimeNanos: Long, initialValue: FloatVector, initialVelocity: FloatVector): FloatVector {
        // Reused like targetValue's vector; callers must copy the result before calling again.
        if (third == null) {
            third = initialValue.newVector()
        }
        val size = (third as FloatVector).size()
        for (i in 0 until size) {
            val velocityVector = third as FloatVector
            val spec = first as DecaySpec
            val velocity = initialVelocity.valueAt(i)
            // Integer division: 16,666,667 ns becomes 16 ms.
            val playTimeMillis = playTimeNanos / 1000000L
            val fling = (spec.calculator as FlingCalculator).flingInfo(velocity)
            val duration = fling.duration
            val coefficient = FlingSpline.position(
                if (duration > 0L) playTimeMillis.toFloat() / duration else 1.0f
            ).velocityCoefficient
            // Distance over duration in milliseconds, times 1000, gives velocity per second.
            velocityVector.set(Math.signum(fling.velocity) * coefficient * fling.distance / duration * 1000.0f, i)
        }
        return third as FloatVector
    }

    fun getViewModel(key: String, modelClass: kotlin.reflect.KClass<out n1_2>): n1_2 {
        // Calls on one instance are serialized by its own lock object, so two lookups for the same
        // key cannot both create a model.
        return synchronized(fourth as ProviderLock) {
            val store = first as t1_2
            val existing = store[key]
            if (modelClass.isInstance(existing)) {
                val factory = second as q1_2
                // A saved-state factory attaches its handle to the model again when it has a lifecycle.
                if (factory is ViewModelProvider.OnRequeryFactory) {
                    factory.onRequery(existing!!)
                }
                existing as n1_2
            } else {
                // The key goes into a copy, which leaves the shared default extras unchanged.
                val extras = MutableExtras(third as ExtrasBase)
                extras[ViewModelProvider.VIEW_MODEL_KEY] = key
                val factory = second as q1_2
                // Falls back to older create overloads when the factory does not implement the
                // newer one, which the JVM reports as AbstractMethodError.
                val created: n1_2 = try {
                    factory.create(modelClass, extras)
                } catch (e: AbstractMethodError) {
                    try {
                        factory.create(modelClass.java, extras)
                    } catch (e2: AbstractMethodError) {
                        factory.create(modelClass.java)
                    }
                }
                // A model stored under the key with a different type is cleared once it is
                // replaced (ViewModelStore.put clears the previous one).
                (first as t1_2).put(key, created)
                created
            }
        }
    }

    fun insertSystemIdInfo(info: SystemIdRecord) {
        val database: SqlDatabase = first as WorkDatabase_Impl
        val parentSpan = Sentry.getSpan()
        val span = if (parentSpan != null) {
            parentSpan.startChild("db.sql.room", "androidx.work.impl.model.SystemIdInfoDao")
        } else {
            null
        }
        database.assertNotMainThread()
        // endTransaction rolls back unless setTransactionSuccessful ran, so a failed insert leaves
        // no row, and the span gets OK only on success.
        database.beginTransaction()
        try {
            (second as SystemIdInsertAdapter).insert(info)
            database.setTransactionSuccessful()
            span?.setStatus(SpanStatus.OK)
        } finally {
            database.endTransaction()
            span?.finish()
        }
    }

    @Synchronized
    fun open(ref: BookLicenseRef, fileId: String, removeOnFailure: Boolean, block: (KeyMaterial) -> Any?): Any? {
        val userId = (fourth as () -> String).invoke()
        if (userId.isEmpty() || fileId.isEmpty()) {
            return null
        }
        val key = WdrmFileUtils.licenseKey(userId, fileId)
        if (ref.opaqueId != key) {
            return null
        }
        val stored = (first as LicenseEnvelopeVault).readEnvelope(key) ?: return null
        val wrapKey = WdrmFileUtils.deriveKey(third as String, 1, userId, fileId)
        var envelope: SealedBox? = null
        var opened: ByteArray? = null
        var material: KeyMaterial? = null
        try {
            val openedMaterial: KeyMaterial
            try {
                val decoded = WdrmFileUtils.decodeEnvelope(stored)
                    ?: throw IllegalStateException("malformed license envelope")
                envelope = decoded
                val plain = (second as DrmCipher).open(decoded, wrapKey)
                opened = plain
                openedMaterial = WdrmFileUtils.decodeKeyMaterial(plain)
                    ?: throw IllegalStateException("malformed license payload")
            } catch (e: Throwable) {
                // A broken envelope is dropped from the vault so it is not tried again.
                if (removeOnFailure) {
                    (first as LicenseEnvelopeVault).deleteEnvelope(key)
                }
                AppLog.warn("license vault open failed: " + e::class.simpleName, "AndroidLicenseVault")
                return null
            }
            material = openedMaterial
            // The block runs under this monitor, and the key material is wiped once it returns.
            // The block must not keep contentKey or extraKey past the call.
            return block.invoke(openedMaterial)
        } finally {
            // The bytes returned by the vault are wiped too, so get must hand out a copy.
            ByteArrays.wipe(stored)
            ByteArrays.wipe(wrapKey)
            if (envelope != null) {
                ByteArrays.wipe(envelope.iv)
                ByteArrays.wipe(envelope.ciphertext)
            }
            if (opened != null) {
                ByteArrays.wipe(opened)
            }
            if (material != null) {
                ByteArrays.wipe(material.contentKey)
                val extraKey = material.extraKey
                if (extraKey != null) {
                    ByteArrays.wipe(extraKey)
                }
            }
        }
    }

    constructor(url: UrlRef, method: RequestMethod, headers: LinkedHashMap<String, Any?>, extras: Bundle) {
        first = url
        second = method
        third = headers
        fourth = extras
        url.uri.buildUpon()
    }

    constructor(kind: Int) {
        when (kind) {
            23 -> {
                // The single background thread runs a task over the reference queue, so cleared
                // resource refs are handled off the caller's thread.
                val executor: Executor = Executors.newSingleThreadExecutor(BackgroundThreadFactory(1))
                second = HashMap<CacheKey, ResourceRef>()
                third = ReferenceQueue<Any>()
                first = executor
                executor.execute(ReferenceTask(11, this))
            }
            28 -> {
                // Ready calls, running async calls and running sync calls, in that order.
                second = ArrayDeque<QueuedCall>()
                third = ArrayDeque<QueuedCall>()
                fourth = ArrayDeque<QueuedCall>()
            }
            else -> {
                val interpreter = com.google.android.gms.internal.measurement.t_2(0)
                first = interpreter
                val scope = ScriptScope(null, interpreter)
                third = scope
                second = scope.child()
                val registry = y5_2(1)
                fourth = registry
                scope.define("require", x9_2(registry))
                (registry.a as HashMap<String, Any?>).put("internal.platform", e1_2.a)
                scope.define("runtime.counter", com.google.android.gms.internal.measurement.g_2(0.0))
            }
        }
    }

    constructor(
        epoch: EpochSource,
        store: SyncStore,
        element: com.stripe.android.ui.core.elements.c_2,
        vault: LicenseVault
    ) {
        first = epoch
        second = store
        third = element
        fourth = vault
    }

    constructor(storage: kotlin.jvm.internal.q_2, protoSet: ProtoEnumSet, entries: EntryList, fields: ArrayList<BitField>) {
        first = storage
        second = protoSet
        third = entries
        fourth = fields
    }

    constructor(store: t1_2, factory: q1_2, defaultExtras: ExtrasBase) {
        first = store
        second = factory
        third = defaultExtras
        fourth = ProviderLock()
    }

    constructor(context: ResolverContext, typeParameterResolver: TypeParameterResolver, lazyValue: LazyValue) {
        first = context
        second = typeParameterResolver
        third = lazyValue
        fourth = io.sentry.android.sqlite.SdkRepository(this, typeParameterResolver)
    }

    constructor(spec: DecaySpec) {
        first = spec
    }

    constructor(options: io.sentry.android.core.a0_2) {
        first = options
        second = null
        third = null
        fourth = null
    }

    suspend fun retryWithRefreshedRequest(request: ProfileRequest, session: ProfileSession): Any? {
        val refresher: ActionCoroutine? = (first as SdkConfig).requestRefresher
        // With no refresher, the action receives a null request.
        val refreshed: ProfileRequest? = if (refresher == null) {
            null
        } else {
            refresher.invoke(request) as ProfileRequest?
        }
        return session.runAction(RefreshedRequestAction(refreshed, this, request))
    }

    @Throws(ApiException::class)
    suspend fun fetchProfile(request: ProfileRequest, session: ProfileSession): ApiResponse<*> {
        session.ensureActive()
        coroutineContext.ensureActive()
        val signer = fourth as RequestHeaderFactory
        val requestId = request.requestId
        val deviceId = (first as SdkConfig).userSettings.deviceId()
        val params = signer.buildHeaders(requestId, deviceId, RequestContext.current(), (first as SdkConfig).channel)
        val response = try {
            val client = second as io.sentry.android.sqlite.SdkRepository
            client.fetchProfileInfo(params) as ApiResponse<*>
        } catch (e: Exception) {
            // If the session or coroutine was cancelled while the request ran, that cancellation
            // is thrown in place of the request's own exception.
            session.ensureActive()
            coroutineContext.ensureActive()
            throw e
        }
        coroutineContext.ensureActive()
        session.ensureActive()
        return response
    }

    fun requireCurrentRequest(): ProfileRequest {
        val store = (first as SdkConfig).userSettings
        val token = store.currentToken()
        // A missing or failed token ends the load as cancellation, not as an API error, so callers
        // treat a credential change like a cancelled job.
        if (token == null || !e4_2.q(token)) {
            throw CancellationException("profile credentials changed")
        }
        return ProfileRequests.create(store, token.id)
            ?: throw CancellationException("profile request superseded")
    }

    /**
     * Runs the request at most twice: once, and again with a refreshed request if the first answer
     * is a re-auth code and the refresher produced one.
     */
    @Throws(ApiException::class)
    suspend fun loadVerifiedProfile(session: ProfileSession): UserProfile {
        session.ensureActive()
        // third is the token provider's suspending getAccessToken (see SessionCoordinator).
        (third as suspend () -> Any?).invoke()
        coroutineContext.ensureActive()
        val lock = ProfileRequests.lock
        // The lock covers only marking the session started and reading the current credentials. It
        // is not held during the network calls.
        lock.lock()
        val initialRequest = try {
            session.markStarted()
            requireCurrentRequest()
        } finally {
            lock.unlock()
        }
        var request = initialRequest
        var response = fetchProfile(request, session)
        if (AuthCodes.reauthCodes.contains(response.errno)) {
            val refreshed = retryWithRefreshedRequest(request, session) as ProfileRequest?
            if (refreshed != null) {
                request = refreshed
                response = fetchProfile(refreshed, session)
            }
        }
        val code = response.errno
        // Both 0 and 200 count as success.
        if (code != 0 && code != 200) {
            val reauth = AuthCodes.reauthCodes.contains(code)
            if (reauth) {
                // A re-auth failure on a request whose credentials have since been replaced ends
                // as cancellation rather than an error. Otherwise it is reported as 401, while
                // ApiError keeps the server code.
                if (!ProfileRequests.isCurrent(request, (first as SdkConfig).userSettings, session)) {
                    throw CancellationException("profile request superseded")
                }
            }
            val message = response.msg
            throw ApiException(if (reauth) 401 else code, message, ApiError(code, message, null))
        }
        val data = response.data as AuthProfileInfoResponse?
            ?: throw ApiException(500, "\u8ba4\u8bc1\u8d44\u6599\u4e0d\u5b8c\u6574", null)
        val expectedUserId = session.userId
        val profile = data.profile
        val profileUserId = profile?.userId
        // The profile must carry a non-blank user id equal to the session's. A missing or
        // mismatched profile is rejected with 500.
        if (profileUserId == null || profileUserId.isBlank() || profile?.userId != expectedUserId) {
            throw ApiException(
                500,
                "\u8ba4\u8bc1\u8d44\u6599\u8d26\u53f7\u4e0d\u5339\u914d\u6216\u8d44\u6599\u4e0d\u5b8c\u6574",
                null
            )
        }
        return requireNotNull(profile)
    }
}
