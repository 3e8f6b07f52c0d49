// Members of io.sentry.android.sqlite.SdkRepository that nothing in the app builds or calls, moved out unchanged so the rest
// of the class compiles (see build/excluded.txt). They need library internals or classes that exist nowhere in the
// project: Play measurement (kinds 14, 20), URL-connection config (17), the Sentry SQLite span helper and its
// toString list (kinds 0 and 2; only the Sentry library copy io/sentry/android/sqlite/g_2.java builds it), a Readium
// publication renderer (28), zxing DataMatrix and ECI decoding (19, 12), kotlin-reflect Java type resolution (21),
// a pager text lookup (11), Glide factory pools, InputContentInfo, a date-picker wheel listener, the LocaleList cache,
// a callback registry and the Google datatransport scheduler provider get() (kind 25, which
// analytics/TransportBuilder.java builds; every class get() needs exists nowhere), and z, the auth center's external
// (Google) login: nothing calls it, and the credential it reads (id token, user id, name, email, avatar as b..f)
// exists nowhere (AuthCenterRequests is an object without those fields).
// Kind 26 (constructor(trackers, callback), I, K, m) is WorkManager 2.7's WorkConstraintsTrackerImpl: its controllers
// and trackers (x7, n6, y7, w7, r7, xx) exist nowhere, work-runtime 2.9.1 has another API
// (WorkConstraintsTracker(trackers).areAllConstraintsMet(spec)), the constraint callbacks it registers itself for are
// not in the class, and its one builder, app/task/DispatchRunnable.kt, is a copy of WorkManager's own
// ConstraintTrackingWorker that reads that worker's private members.
// Old class header: class SdkRepository : tb.a_2, s4.c_2, qe.q0_2, r1.d_2, ug.b_2, ug.a_2, v4.g_2, xc.b_2
package io.sentry.android.sqlite

import android.content.ClipDescription
import android.content.Context
import android.database.CrossProcessCursor
import android.net.Uri
import android.os.Bundle
import android.os.LocaleList
import android.os.SystemClock
import android.util.Log
import app.ui.h2_2
import app.entity.AuthAnonymousTokenResponse
import app.entity.AuthExternalLoginResponse
import app.entity.AuthInternalLoginResponse
import app.entity.AuthLoginResponse
import app.entity.AuthLogoutResponse
import app.entity.AuthProfileInfoResponse
import app.entity.AuthTokenMigrateResponse
import app.entity.AuthTokenRefreshResponse
import app.entity.QrLoginConfirmData
import app.entity.QrLoginScanData
import app.entity.Token
import app.entity.q1_2
import app.image.SdkConfig
import api.entity.ApiResponse
import api.entity.ErrorDetail
import h.TextAndRequestHelpers
import io.sentry.c6_2
import io.sentry.d1_2
import io.sentry.k1_2
import io.sentry.q3_2
import io.sentry.q4_2
import io.sentry.w0_2
import kotlin.jvm.internal.Reflection as c0_2
import app.sync3.RequestHeaderFactory
import app.contact.ErrorMapper
import account.store.UserDbCache
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import app.error.ApiException
import w.f0_2
import app.network2.AuthAnonymousTokenRequest
import app.network2.AuthDeviceInfo
import app.network2.AuthLogoutRequest
import app.network2.AuthTokenMigrateRequest
import app.network2.AuthTokenRefreshRequest
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import app.network2.AuthCenterRequests
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import io.ktor.client.request.header
import io.ktor.http.contentType
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import kotlin.reflect.javaType

private class SdkRepositoryPending {
    /**
     * d starts at -1, which P reads as "nothing reported yet".
     */
    constructor(context: Context, service: qe.f1_2) {
        kind = 14
        d = AtomicLong(-1L)
        val options = rd.n_2("measurement:api")
        c = td.b_2(context, td.b_2.k, options, pd.h_2.c)
        b = service
    }

    constructor(url: String?, headers: Map<*, *>?, body: ByteArray?) {
        kind = 17
        c = url
        b = body
        d = headers
    }

    /**
     * For kind 2, b and d both start at the same head node. Q appends after d, so b stays the head
     * and d is always the last node.
     */
    constructor(name: String?, kind: Int) {
        this.kind = kind
        when (kind) {
            2 -> {
                val head = io.sentry.util.LogWriterSetup(1, false)
                b = head
                d = head
                c = name
            }
            else -> {
                val hub = q3_2.a
                b = hub
                c = name
                d = pa.b_2(27, hub.j())
                q4_2.d().a("SQLite")
            }
        }
    }

    /**
     * The layout defaults to REFLOWABLE when the publication gives none.
     */
    constructor(publication: i00.j0_2) {
        kind = 28
        val renderer = wz.c_2()
        b = publication
        c = renderer
        val layout = publication.a.b.E
        d = layout ?: i00.r.REFLOWABLE
    }

    @Throws(li.f_2::class)
    constructor(rawMatrix: pi.b_2) {
        kind = 19
        val height = rawMatrix.b
        // Height must be even and between 8 and 144. For example, 10 passes, while 9 and 146
        // throw. Width only has to be even, and the pair must then match one of the 48 versions.
        if (height < 8 || height > 144 || (height and 1) != 0) {
            throw li.f_2.a()
        }
        val width = rawMatrix.a
        if ((width and 1) != 0) {
            throw li.f_2.a()
        }
        val versions = ti.e_2.h
        var version: ti.e_2? = null
        for (index in 0 until 48) {
            val candidate = versions[index]
            if (candidate.b == height && candidate.c == width) {
                version = candidate
                break
            }
        }
        if (version == null) {
            throw li.f_2.a()
        }
        d = version
        if (rawMatrix.b != version.b) {
            throw IllegalArgumentException("Dimension of bitMatrix must match the version size")
        }
        val regionRows = version.d
        val regionColumns = version.e
        val regionCountVertical = version.b / regionRows
        val regionCountHorizontal = version.c / regionColumns
        // Copy the data regions without their alignment borders
        val dataMatrix = pi.b_2(regionCountHorizontal * regionColumns, regionCountVertical * regionRows)
        for (regionRow in 0 until regionCountVertical) {
            val regionRowOffset = regionRow * regionRows
            for (regionColumn in 0 until regionCountHorizontal) {
                val regionColumnOffset = regionColumn * regionColumns
                for (row in 0 until regionRows) {
                    // Each data region has a one-module border on every side, so the raw index
                    // skips border rows. With regionRows 8, regionRow 1 and row 0, readRow is 10 *
                    // 1 + 1 + 0 = 11 and writeRow is 8. Columns use the same mapping.
                    val readRow = (regionRows + 2) * regionRow + 1 + row
                    val writeRow = regionRowOffset + row
                    for (column in 0 until regionColumns) {
                        if (rawMatrix.b((regionColumns + 2) * regionColumn + 1 + column, readRow)) {
                            dataMatrix.h(regionColumnOffset + column, writeRow)
                        }
                    }
                }
            }
        }
        b = dataMatrix
        // c is an empty matrix of the same size as b. E marks every module it reads in c.
        c = pi.b_2(dataMatrix.a, dataMatrix.b)
    }

    constructor(capacity: Int) {
        kind = 12
        d = StandardCharsets.ISO_8859_1
        b = StringBuilder(capacity)
    }

    constructor(resolver: a8.i_2, typeParameterResolver: su.e_2) {
        kind = 21
        b = resolver
        c = typeParameterResolver
        val erasure = uu.f_2()
        d = io.sentry.internal.debugmeta.c_2(erasure)
    }

    constructor(analytics: ip.m) {
        kind = 20
        c = Any()
        b = analytics
    }

    /**
     * Kind 29 leaves every field null. Kinds not listed get the default trio of objects.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
        when (kind) {
            4 -> {
                b = f0_2()
            }
            6 -> {
                d = tx.d0_2(13)
            }
            9 -> {
                b = WeakHashMap<Any?, Any?>()
                c = WeakHashMap<Any?, Any?>()
                d = WeakHashMap<Any?, Any?>()
            }
            12 -> {
                d = StandardCharsets.ISO_8859_1
                b = StringBuilder()
            }
            18 -> {
                b = LinkedHashSet<Any?>()
                c = LinkedHashMap<Any?, Any?>()
                d = jw.c_2.a
            }
            29 -> {
            }
            else -> {
                b = androidx.recyclerview.widget.f2_2(16)
                c = f0_2()
                d = tx.d0_2(13)
            }
        }
    }

    constructor(owner: fy.g_2, pagerState: l0.b_2) {
        kind = 11
        b = owner
        c = pagerState
        d = s1.s()
    }

    // Runs the query inside a span; cursor results are wrapped instead of traced here.
    fun C(sql: String, operation: Function0<*>): Any? {
        val stackTraceFactory = d as pa.b_2
        val databaseName = c as String?
        val hub = b as w0_2
        // The start time is taken before the query runs, so the span created afterwards still
        // covers the whole query.
        val startTimestamp = hub.j().getDateProvider().b()
        var span: d1_2? = null
        try {
            val result = operation.invoke()
            // A cursor result gets no span here. It is returned wrapped, with this instance and
            // the sql.
            if (result is CrossProcessCursor) {
                return d_2(result, this, sql)
            }
            // hub.h() may return null, and then no span is recorded at all.
            span = hub.h()?.l("db.sql.query", sql, startTimestamp, k1_2.SENTRY)
            span?.v()?.i = "auto.db.sqlite"
            span?.a(c6_2.OK)
            return result
        } catch (e: Throwable) {
            // On failure the span records INTERNAL_ERROR and the throwable, and the original
            // exception is rethrown unchanged.
            span = hub.h()?.l("db.sql.query", sql, startTimestamp, k1_2.SENTRY)
            span?.v()?.i = "auto.db.sqlite"
            span?.a(c6_2.INTERNAL_ERROR)
            span?.h(e)
            throw e
        } finally {
            // The span is finished on both success and failure. A call stack is attached only when
            // blocked_main_thread is true.
            if (span != null) {
                val isMainThread = hub.j().getThreadChecker().c()
                span.n(isMainThread, "blocked_main_thread")
                if (isMainThread) {
                    span.n(stackTraceFactory.B(), "call_stack")
                }
                // A null database name is reported as "in-memory".
                if (databaseName != null) {
                    span.n("sqlite", "db.system")
                    span.n(databaseName, "db.name")
                } else {
                    span.n("in-memory", "db.system")
                }
                span.m()
            }
        }
    }

    // Wraps coordinates that fall outside the matrix before reading the module.
    fun E(row: Int, column: Int, numRows: Int, numColumns: Int): Boolean {
        var currentRow = row
        var currentColumn = column
        if (currentRow < 0) {
            currentRow += numRows
            // A row wrapped from above also shifts the column by 4 - ((numRows + 4) and 7). With
            // numRows 12 this is 4 - (16 and 7) = 4, and with numRows 14 it is 4 - 2 = 2.
            currentColumn += 4 - ((numRows + 4) and 7)
        }
        if (currentColumn < 0) {
            currentColumn += numColumns
            // The column wrap is checked after the row wrap. A row it pushes past numRows is
            // folded back below, but the column is not checked again.
            currentRow += 4 - ((numColumns + 4) and 7)
        }
        if (currentRow >= numRows) {
            currentRow -= numRows
        }
        (c as pi.b_2).h(currentColumn, currentRow)
        return (b as pi.b_2).b(currentColumn, currentRow)
    }

    /**
     * Packs eight modules into one int, with (row - 2, column - 2) as the highest bit and (row,
     * column) as the lowest. If only (row, column) is set the result is 1, and if only the first
     * module is set it is 128.
     */
    fun F(row: Int, column: Int, numRows: Int, numColumns: Int): Int {
        var currentByte = 0
        if (E(row - 2, column - 2, numRows, numColumns)) {
            currentByte = currentByte or 1
        }
        currentByte = currentByte shl 1
        if (E(row - 2, column - 1, numRows, numColumns)) {
            currentByte = currentByte or 1
        }
        currentByte = currentByte shl 1
        if (E(row - 1, column - 2, numRows, numColumns)) {
            currentByte = currentByte or 1
        }
        currentByte = currentByte shl 1
        if (E(row - 1, column - 1, numRows, numColumns)) {
            currentByte = currentByte or 1
        }
        currentByte = currentByte shl 1
        if (E(row - 1, column, numRows, numColumns)) {
            currentByte = currentByte or 1
        }
        currentByte = currentByte shl 1
        if (E(row, column - 2, numRows, numColumns)) {
            currentByte = currentByte or 1
        }
        currentByte = currentByte shl 1
        if (E(row, column - 1, numRows, numColumns)) {
            currentByte = currentByte or 1
        }
        currentByte = currentByte shl 1
        if (E(row, column, numRows, numColumns)) {
            currentByte = currentByte or 1
        }
        return currentByte
    }

    fun M(arrayType: hu.h_2, attr: uu.a_2, isVararg: Boolean): wv.d1_2 {
        val resolver = b as a8.i_2
        val components = resolver.a as su.a_2
        val isForAnnotationParameter = attr.d
        val componentType = arrayType.b
        val primitiveComponent = componentType as? hu.y_2
        val primitiveType: yt.k_2?
        if (primitiveComponent != null && primitiveComponent.a != Void.TYPE) {
            primitiveType = nv.c_2.get(primitiveComponent.a.getName()).getPrimitiveType()
        } else {
            primitiveType = null
        }
        val annotations = su.c_2(resolver, arrayType, true)
        if (primitiveType != null) {
            val primitiveArray = components.o.d().q(primitiveType)
            val annotated = c9.a_2.K(
                primitiveArray,
                cu.k_2(arrayOf<cu.j_2>(primitiveArray.getAnnotations(), annotations))
            ) as wv.d0_2
            // Annotation parameters get a single non-flexible type. Other uses get a flexible pair
            // whose upper bound has B0_2(true) applied.
            if (isForAnnotationParameter) {
                return annotated
            }
            return wv.c_2.f(annotated, annotated.B0_2(true))
        }
        val componentKotlinType = N(componentType, zg.t1_2.t(kotlin.reflect.jvm.internal.impl.types.TypeUsage.COMMON, isForAnnotationParameter, null, 6))
        // A vararg annotation parameter uses OUT_VARIANCE, and any other uses INVARIANT.
        if (isForAnnotationParameter) {
            val variance = if (isVararg) kotlin.reflect.jvm.internal.impl.types.Variance.OUT_VARIANCE else kotlin.reflect.jvm.internal.impl.types.Variance.INVARIANT
            return components.o.d().i(variance, componentKotlinType, annotations)
        }
        return wv.c_2.f(
            components.o.d().i(kotlin.reflect.jvm.internal.impl.types.Variance.INVARIANT, componentKotlinType, annotations),
            components.o.d().i(kotlin.reflect.jvm.internal.impl.types.Variance.OUT_VARIANCE, componentKotlinType, annotations).B0_2(true)
        )
    }

    fun N(javaType: wu.d_2?, attr: uu.a_2): wv.z_2 {
        val components = (b as a8.i_2).a as su.a_2
        if (javaType is hu.y_2) {
            val type = javaType.a
            var primitiveType: yt.k_2? = null
            if (type != Void.TYPE) {
                primitiveType = nv.c_2.get(type.getName()).getPrimitiveType()
            }
            if (primitiveType != null) {
                return components.o.d().s(primitiveType)
            }
            return components.o.d().w()
        }
        if (javaType is hu.p_2) {
            // Types become flexible unless used for an annotation parameter or as a supertype.
            val allowFlexible = !attr.d && attr.a != kotlin.reflect.jvm.internal.impl.types.TypeUsage.SUPERTYPE
            val reflectType = javaType.a
            val isRaw = javaType.d()
            if (!isRaw && !allowFlexible) {
                return n(javaType, attr, null)
                    ?: yv.l.c(kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind.UNRESOLVED_JAVA_CLASS, reflectType.toString())
            }
            // The lower bound is resolved first and passed in for the upper bound. If either one
            // is null, an unresolved-class error type is returned.
            val lower = n(javaType, attr.b(kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeFlexibility.FLEXIBLE_LOWER_BOUND), null)
                ?: return yv.l.c(kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind.UNRESOLVED_JAVA_CLASS, reflectType.toString())
            val upper = n(javaType, attr.b(kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeFlexibility.FLEXIBLE_UPPER_BOUND), lower)
                ?: return yv.l.c(kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind.UNRESOLVED_JAVA_CLASS, reflectType.toString())
            // Raw types build uu.i_2 instead of wv.c_2.f.
            if (isRaw) {
                return uu.i_2(lower, upper)
            }
            return wv.c_2.f(lower, upper)
        }
        if (javaType is hu.h_2) {
            return M(javaType, attr, false)
        }
        // A wildcard resolves to its bound, and one without a bound resolves to o(). A null type
        // also gives o().
        if (javaType is hu.d0_2) {
            val bound = javaType.c()
            if (bound != null) {
                return N(bound, attr)
            }
            return components.o.d().o()
        }
        if (javaType != null) {
            throw UnsupportedOperationException("Unsupported type: $javaType")
        }
        return components.o.d().o()
    }

    /**
     * The callback d is removed from the list stored under c. The list is written back only if
     * something remains in it.
     */
    fun O() {
        val registry = b as f0_2
        val key = c as String
        val callbacks = registry.k(key) as MutableList<Any?>?
        callbacks?.remove(d as Function0<*>)
        if (callbacks != null && !callbacks.isEmpty()) {
            registry.m(key, callbacks)
        }
    }

    @Synchronized
    fun P(statusCode: Int, detailCode: Int, startMillis: Long, endMillis: Long) {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val lastReported = d as AtomicLong
        // Reports at most once per 1,800,000 ms, which is 30 minutes of elapsedRealtime, and -1
        // means nothing has been reported. If the last report was at 1,000,000 and now is
        // 2,500,000, the gap is 1,500,000 and nothing is sent. This method does not change the
        // stored time itself.
        if (lastReported.get() == -1L || elapsedRealtime - lastReported.get() > 1800000L) {
            (c as td.b_2)
                .c(
                    rd.m(
                        0,
                        Arrays.asList(
                            rd.j_2(36301, statusCode, 0, startMillis, endMillis, null, null, 0, detailCode)
                        )
                    )
                )
                .j(androidx.recyclerview.widget.d_2(this, elapsedRealtime, 6))
        }
    }

    /**
     * The new node is linked after the current tail and then becomes the tail. Names and values
     * may be null.
     */
    fun Q(value: Any?, name: String?) {
        val holder = io.sentry.util.LogWriterSetup(1, false)
        (d as io.sentry.util.LogWriterSetup).storeHolder = holder
        d = holder
        holder.hasher = value
        holder.processName = name
    }

    /**
     * Sets the flag on a b_2 instance to true before c resets it and d takes it back. f sets the
     * flag to false again on the way out.
     */
    override fun a(instance: Any?): Boolean {
        if (instance is qb.b_2) {
            instance.a().a = true
        }
        (c as qb.c_2).f(instance)
        return (d as s4.e_2).a(instance)
    }

    override fun b(): Uri {
        return b as Uri
    }

    override fun c() {
    }

    override fun d(): Uri {
        return d as Uri
    }

    override fun e(url: String?, status: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?) {
        (d as qe.x3_2).t(true, status, error, body, c as String, b as ArrayList<*>)
    }

    /**
     * A null from d means nothing is left to reuse, so a new instance is made through b. The log
     * line appears only at VERBOSE.
     */
    override fun f(): Any? {
        var instance: Any? = (d as s4.e_2).f()
        if (instance == null) {
            val created = (b as qb.a_2).create()
            instance = created
            if (Log.isLoggable("FactoryPools", 2)) {
                Log.v("FactoryPools", "Created new " + created.javaClass.toString())
            }
        }
        if (instance is qb.b_2) {
            instance.a().a = false
        }
        return instance
    }

    override fun g(): Any? {
        return null
    }

    /**
     * Builds a new vc.p_2 on every call from the three providers.
     */
    override fun get(): Any {
        val clock = ag.f_2(6)
        val uptimeClock = tx.d0_2(5)
        val scheduler = (b as an.s1_2).get() as ad.d_2
        val uploader = (c as androidx.appcompat.widget.n3_2).get() as bd.k_2
        val initializer = (d as xx.c_2).get() as a8.i_2
        return vc.p_2(clock, uptimeClock, scheduler, uploader, initializer)
    }

    override fun getDescription(): ClipDescription {
        return c as ClipDescription
    }

    override fun h(bundle: Bundle?) {
        synchronized(c!!) {
            val logger = tg.b_2.a
            logger.c("Logging event _ae to Firebase Analytics with params $bundle")
            // The latch is created before the event is logged, so a callback to u that arrives
            // while h is still running finds it.
            d = CountDownLatch(1)
            (b as ip.m).h(bundle)
            logger.c("Awaiting app exception callback from Analytics...")
            try {
                // Waits at most 500 ms. A timeout is only logged, and h returns either way.
                if ((d as CountDownLatch).await(500, TimeUnit.MILLISECONDS)) {
                    logger.c("App exception callback received from Analytics listener.")
                } else {
                    logger.d(null, "Timeout exceeded while awaiting app exception callback from Analytics listener.")
                }
            } catch (e: InterruptedException) {
                io.sentry.android.core.AppLog.error(
                    "FirebaseCrashlytics",
                    "Interrupted while awaiting app exception callback from Analytics listener.",
                    null
                )
            }
            // Clearing the latch makes a later "_ae" callback in u do nothing.
            d = null
        }
    }

    /**
     * Only the low 8 bits are kept, so each char stands for one byte. For example, 0x141 is stored
     * as 0x41. s relies on this when it encodes back to bytes.
     */
    fun k(value: Char) {
        (b as StringBuilder).append((value.code and 0xff).toChar())
    }

    @Throws(li.f_2::class)
    fun l(value: Int) {
        // Pending bytes are flushed with the old charset before d changes, so bytes read earlier
        // are never decoded with the new one. An unknown ECI value throws li.f_2.a(), and the
        // charset stays unchanged.
        s()
        val characterSetECIByValue = com.google.zxing.common.CharacterSetECI.getCharacterSetECIByValue(value)
            ?: throw li.f_2.a()
        d = characterSetECIByValue.getCharset()
    }

    fun n(javaType: hu.p_2, attr: uu.a_2, lowerBound: wv.d0_2?): wv.d0_2? {
        val howThisTypeIsUsed = attr.a
        val flexibility = attr.b
        val isForAnnotationParameter = attr.d
        val resolver = b as a8.i_2
        val components = resolver.a as su.a_2
        val typeAttributes = lowerBound?.H() ?: wv.c_2.G(su.c_2(resolver, javaType, false))
        val classifier = javaType.b
            ?: throw UnsupportedOperationException("Type not found: " + javaType.a)
        val constructor: wv.p0_2?
        if (classifier is hu.n_2) {
            val fqName = classifier.c()
                ?: throw AssertionError("Class type should have a FQ name: $classifier")
            var classDescriptor: bu.f_2?
            if (isForAnnotationParameter && fqName == uu.d_2.a) {
                val reflectionTypes = components.p
                val property = yt.m.e[0]
                val name = fv.f_2.e(k7.i_2.g(property.getName()))
                val found = ((reflectionTypes.b as kotlin.Lazy<*>).getValue() as pv.o_2).g(name, kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation.FROM_REFLECTION)
                classDescriptor = found as? bu.f_2
                if (classDescriptor == null) {
                    classDescriptor = reflectionTypes.a.J(fv.b_2(yt.o_2.i, name), iy.d_2.y(1))
                }
            } else {
                classDescriptor = au.e_2.c(fqName, components.o.d())
                // Classes listed in au.d_2.k may be swapped through au.e_2.b.
                if (classDescriptor != null && au.d_2.k.containsKey(iv.d_2.f(classDescriptor))) {
                    if (flexibility != kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeFlexibility.FLEXIBLE_LOWER_BOUND && howThisTypeIsUsed != kotlin.reflect.jvm.internal.impl.types.TypeUsage.SUPERTYPE) {
                        val lastArgument = ws.q_2.z0(javaType.c()) as wu.d_2?
                        val wildcard = lastArgument as? hu.d0_2
                        if (wildcard != null && wildcard.c() != null) {
                            val upperBounds = wildcard.a.getUpperBounds()
                            // In other uses, the swap happens only for a bounded last wildcard
                            // whose upper bound is Object, when the read-only class's last
                            // parameter has a variance other than OUT_VARIANCE.
                            if (ws.n_2.d0(upperBounds) == Any::class.java) {
                                val readOnlyFqName = au.d_2.h(iv.d_2.f(classDescriptor))
                                    ?: throw IllegalArgumentException(
                                        "Given class $classDescriptor is not a read-only collection"
                                    )
                                val readOnlyClass = mv.d_2.e(classDescriptor).j(readOnlyFqName)
                                val readOnlyParameters = readOnlyClass.i().getParameters()
                                val lastParameter = ws.q_2.z0(readOnlyParameters) as bu.v0_2?
                                if (lastParameter != null) {
                                    val variance = lastParameter.F()
                                    if (variance != null && variance != kotlin.reflect.jvm.internal.impl.types.Variance.OUT_VARIANCE) {
                                        classDescriptor = au.e_2.b(classDescriptor)
                                    }
                                }
                            }
                        }
                    } else {
                        // A lower flexible bound or supertype use always swaps through au.e_2.b.
                        classDescriptor = au.e_2.b(classDescriptor)
                    }
                }
            }
            // If lookup by name finds nothing, the Java resolver is asked. It throws if it was
            // never set.
            if (classDescriptor == null) {
                val javaResolver = components.k.b as ip.r?
                    ?: throw UninitializedPropertyAccessException("lateinit property resolver has not been initialized")
                classDescriptor = javaResolver.q(classifier)
            }
            constructor = classDescriptor?.i()
                ?: throw UnsupportedOperationException("Type not found: " + javaType.a)
        } else {
            if (classifier !is hu.b0_2) {
                throw IllegalStateException("Unknown classifier kind: $classifier")
            }
            val typeParameter = (c as su.e_2).e(classifier)
            constructor = typeParameter?.i()
        }
        // A type-parameter classifier may resolve to nothing, and the caller then gets null.
        if (constructor == null) {
            return null
        }
        // The type is non-nullable for a lower flexible bound, an annotation parameter, or
        // supertype use.
        val isNullable = !(flexibility == kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeFlexibility.FLEXIBLE_LOWER_BOUND ||
            isForAnnotationParameter ||
            howThisTypeIsUsed == kotlin.reflect.jvm.internal.impl.types.TypeUsage.SUPERTYPE)
        // For the upper bound of a non-raw type, the lower bound is reused through B0_2(true) when
        // both share the same constructor.
        if (lowerBound != null && lowerBound.Q() == constructor && !javaType.d() && isNullable) {
            return lowerBound.B0_2(true)
        }
        // Type arguments are erased for raw types. They are also erased when no arguments are
        // written but the constructor has parameters.
        var eraseTypeArguments = true
        if (!javaType.d()) {
            if (javaType.c().isEmpty()) {
                if (constructor.getParameters().isEmpty()) {
                    eraseTypeArguments = false
                }
            } else {
                eraseTypeArguments = false
            }
        }
        val parameters = constructor.getParameters() as List<bu.v0_2>
        val arguments: List<*>
        if (eraseTypeArguments) {
            val projections = ArrayList<Any?>(parameters.collectionSizeOrDefault(10))
            arguments = projections
            for (parameter in parameters) {
                val projection: wv.s0_2
                if (c9.a_2.z(parameter, null, attr.e)) {
                    projection = b1_2.k(parameter, attr)
                } else {
                    val erasedUpperBound = wv.b0_2(components.a, uu.c_2(this, parameter, attr, constructor, javaType))
                    projection = uu.f_2.a(
                        parameter,
                        uu.a_2.a(attr, null, javaType.d(), null, null, 59),
                        d as io.sentry.internal.debugmeta.c_2,
                        erasedUpperBound
                    )
                }
                projections.add(projection)
            }
        } else if (parameters.size == javaType.c().size) {
            // Arguments are mapped by index only when their count matches the parameters.
            // Otherwise each parameter gets an error type.
            val indexedArguments = ws.q_2.d1(javaType.c())
            val projections = ArrayList<Any?>(indexedArguments.collectionSizeOrDefault(10))
            for (indexed in indexedArguments) {
                val indexedArgument = indexed as ws.b0_2
                val index = indexedArgument.a
                val typeArgument = indexedArgument.b as wu.d_2
                val parameter = parameters[index]!!
                val argumentAttr = zg.t1_2.t(kotlin.reflect.jvm.internal.impl.types.TypeUsage.COMMON, false, null, 7)
                val projection: wv.s0_2
                if (typeArgument is hu.d0_2) {
                    val bound = typeArgument.c()
                    val upperBounds = typeArgument.a.getUpperBounds()
                    // A wildcard whose upper bound is not Object projects as OUT_VARIANCE, and any
                    // other wildcard as IN_VARIANCE.
                    val variance = if (ws.n_2.d0(upperBounds) != Any::class.java) {
                        kotlin.reflect.jvm.internal.impl.types.Variance.OUT_VARIANCE
                    } else {
                        kotlin.reflect.jvm.internal.impl.types.Variance.IN_VARIANCE
                    }
                    // A wildcard without a bound, or with a variance that conflicts with a
                    // non-invariant parameter, gets b1_2.k instead.
                    if (bound != null && (parameter.F() == kotlin.reflect.jvm.internal.impl.types.Variance.INVARIANT || variance == parameter.F())) {
                        if (typeArgument.c() == null) {
                            throw IllegalArgumentException("Nullability annotations on unbounded wildcards aren't supported")
                        }
                        var nullabilityAnnotation: cu.c_2? = null
                        search@ for (item in su.c_2(resolver, typeArgument, false)) {
                            val annotation = item as cu.c_2
                            for (annotationName in pu.q_2.b) {
                                if (annotation.a() == annotationName) {
                                    nullabilityAnnotation = annotation
                                    break@search
                                }
                            }
                        }
                        // The bound is resolved for COMMON use, and a nullability annotation found
                        // on the wildcard is merged into its annotations.
                        var boundType = N(bound, zg.t1_2.t(kotlin.reflect.jvm.internal.impl.types.TypeUsage.COMMON, false, null, 7))
                        if (nullabilityAnnotation != null) {
                            val merged = ws.q_2.I0(boundType.getAnnotations(), nullabilityAnnotation)
                            boundType = c9.a_2.K(boundType, if (merged.isEmpty()) cu.i_2.a else cu.k_2(0, merged))
                        }
                        projection = c9.a_2.q(boundType, variance, parameter)
                    } else {
                        projection = b1_2.k(parameter, argumentAttr)
                    }
                } else {
                    val variance = kotlin.reflect.jvm.internal.impl.types.Variance.INVARIANT
                    val argumentType = N(typeArgument, argumentAttr)
                    projection = wv.i0_2(argumentType, variance)
                }
                projections.add(projection)
            }
            arguments = ws.q_2.X0(projections)
        } else {
            val projections = ArrayList<Any?>(parameters.collectionSizeOrDefault(10))
            for (parameter in parameters) {
                val errorType = yv.l.c(
                    kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind.MISSED_TYPE_ARGUMENT_FOR_TYPE_PARAMETER,
                    (parameter as bu.l).getName().b()
                )
                projections.add(wv.i0_2(errorType))
            }
            arguments = ws.q_2.X0(projections)
        }
        return wv.c_2.w(arguments, typeAttributes, constructor, isNullable)
    }

    override fun o(index: Int) {
        val picker = d as ka.e_2
        val year = index + picker.i
        picker.o = year
        var currentItem = picker.c.getCurrentItem()
        val startYear = picker.i
        val endYear = picker.j
        // The month adapter shrinks to the allowed range. It covers months k to l when the start
        // and end year are the same, k to 12 in the start year, 1 to l in the end year, and 1 to
        // 12 otherwise.
        if (startYear == endYear) {
            picker.c.setAdapter(h2_2(picker.k, picker.l, 1))
            // The selection is clamped to the last month when the new adapter is shorter.
            if (currentItem > picker.c.getAdapter().a() - 1) {
                currentItem = picker.c.getAdapter().a() - 1
                picker.c.setCurrentItem(currentItem)
            }
            val startMonth = picker.k
            val month = currentItem + startMonth
            val endMonth = picker.l
            // Only the first allowed month starts at day m, and only the last ends at day n. With
            // k = 3, item 0 is month 3 and gets days m to 31.
            if (startMonth == endMonth) {
                ka.e_2.a(picker, year, month, picker.m, picker.n, b as List<*>, c as List<*>)
                return
            }
            if (month == startMonth) {
                ka.e_2.a(picker, year, month, picker.m, 31, b as List<*>, c as List<*>)
                return
            }
            if (month == endMonth) {
                ka.e_2.a(picker, year, month, 1, picker.n, b as List<*>, c as List<*>)
                return
            }
            ka.e_2.a(picker, year, month, 1, 31, b as List<*>, c as List<*>)
            return
        }
        if (year == startYear) {
            picker.c.setAdapter(h2_2(picker.k, 12, 1))
            if (currentItem > picker.c.getAdapter().a() - 1) {
                currentItem = picker.c.getAdapter().a() - 1
                picker.c.setCurrentItem(currentItem)
            }
            val startMonth = picker.k
            val month = currentItem + startMonth
            if (month == startMonth) {
                ka.e_2.a(picker, year, month, picker.m, 31, b as List<*>, c as List<*>)
                return
            }
            ka.e_2.a(picker, year, month, 1, 31, b as List<*>, c as List<*>)
            return
        }
        if (year == endYear) {
            picker.c.setAdapter(h2_2(1, picker.l, 1))
            if (currentItem > picker.c.getAdapter().a() - 1) {
                currentItem = picker.c.getAdapter().a() - 1
                picker.c.setCurrentItem(currentItem)
            }
            val month = currentItem + 1
            if (month == picker.l) {
                ka.e_2.a(picker, year, month, 1, picker.n, b as List<*>, c as List<*>)
                return
            }
            ka.e_2.a(picker, year, month, 1, 31, b as List<*>, c as List<*>)
            return
        }
        // Middle years always have twelve months, so the selection needs no clamping.
        picker.c.setAdapter(h2_2(1, 12, 1))
        ka.e_2.a(picker, year, picker.c.getCurrentItem() + 1, 1, 31, b as List<*>, c as List<*>)
    }

    suspend fun r(): Any? {
        val visiblePages = (c as l0.x_2).k().a as Iterable<*>
        val pageIndices = ArrayList<Int>(visiblePages.collectionSizeOrDefault(10))
        for (page in visiblePages) {
            pageIndices.add((page as l0.f_2).a)
        }
        val candidates = ArrayList<Pair<Int, mz.p0_2>>()
        for (pageIndex in pageIndices) {
            // Pages with no source are skipped, and the order of the visible pages is kept.
            val source = (d as s1.s).get(pageIndex) as mz.p0_2?
            val candidate = if (source != null) Pair(pageIndex, source) else null
            if (candidate != null) {
                candidates.add(candidate)
            }
        }
        var found: Pair<Int, mz.q0_2>? = null
        // The first page whose lookup returns a result wins. With none, r returns null.
        for (candidate in candidates) {
            val pageIndex = candidate.first
            val source = candidate.second
            val result = tw.d0_2.N(yw.n_2.a, iq.m(source, null, 21)) as mz.q0_2?
            if (result != null) {
                found = Pair(pageIndex, result)
                break
            }
        }
        if (found == null) {
            return null
        }
        val pageIndex = found.first
        val result = found.second
        val entry = ((b as fy.g_2).c as oz.k_2).a.get(pageIndex) as oz.j_2
        val text = result.a
        return bz.s(text, result.d, oz.p_2(entry.a, entry.b, text, bz.y_2(text, result.b, result.c)))
    }

    fun s() {
        val charset = d as Charset
        val latin1 = StandardCharsets.ISO_8859_1
        // With Latin-1 as the current charset, the pending chars are already the decoded text, so
        // the builder is moved or appended as it is.
        if (charset == latin1) {
            if ((b as StringBuilder).length > 0) {
                val result = c as StringBuilder?
                if (result == null) {
                    c = b as StringBuilder
                    b = StringBuilder()
                    return
                }
                result.append(b as StringBuilder)
                b = StringBuilder()
                return
            }
        } else if ((b as StringBuilder).length > 0) {
            // For a charset other than Latin-1, the pending chars are first turned back into bytes
            // with Latin-1. This gives back the exact bytes, because k stored each byte as a char
            // from 0 to 255. Only then are they decoded with the current charset. For example, a
            // pending 0xC3 0xA9 pair becomes one char when d is UTF-8.
            val bytes = (b as StringBuilder).toString().toByteArray(latin1)
            b = StringBuilder()
            val result = c as StringBuilder?
            if (result == null) {
                c = StringBuilder(String(bytes, d as Charset))
                return
            }
            result.append(String(bytes, d as Charset))
        }
    }

    override fun toString(): String {
        when (kind) {
            2 -> {
                val builder = StringBuilder(32)
                builder.append(c as String?)
                builder.append('{')
                // The walk starts at the node after b, so the head node itself is never printed.
                var entry = (b as io.sentry.util.LogWriterSetup).storeHolder as io.sentry.util.LogWriterSetup?
                var separator = ""
                while (entry != null) {
                    val value = entry.hasher
                    builder.append(separator)
                    val name = entry.processName as String?
                    if (name != null) {
                        builder.append(name)
                        builder.append('=')
                    }
                    // An array is wrapped in a one-element array for deepToString, and the outer
                    // brackets are cut off. For example, an int array of 1 and 2 prints as "[1,
                    // 2]".
                    if (value != null && value.javaClass.isArray) {
                        val text = Arrays.deepToString(arrayOf(value))
                        builder.append(text, 1, text.length - 1)
                    } else {
                        builder.append(value)
                    }
                    entry = entry.storeHolder as io.sentry.util.LogWriterSetup?
                    separator = ", "
                }
                return builder.append('}').toString()
            }
            // Pending bytes are flushed first. If nothing was ever decoded the result is "".
            12 -> {
                s()
                val result = c as StringBuilder?
                return result?.toString() ?: ""
            }
            17 -> {
                return String.format("<UrlConnectionConfigure url=%s headers=%s>", c as String?, d as Map<*, *>?)
            }
            else -> {
                return super.toString()
            }
        }
    }

    /**
     * Counts down only for the "_ae" event, and only while h has a latch set.
     */
    override fun u(name: String?, params: Bundle?) {
        val latch = d as CountDownLatch?
        if (latch != null && "_ae" == name) {
            latch.countDown()
        }
    }

    fun v(): m3.b_2 {
        val locales = LocaleList.getDefault()
        val cached: m3.b_2?
        synchronized(d as tx.d0_2) {
            // The cache is rebuilt when the default LocaleList is a different instance. This
            // compares identity, not equal contents.
            cached = c as m3.b_2?
            if (cached == null || locales !== b as LocaleList?) {
                val size = locales.size()
                val wrapped = ArrayList<m3.a_2>(size)
                for (index in 0 until size) {
                    wrapped.add(m3.a_2(locales.get(index)))
                }
                val created = m3.b_2(wrapped)
                b = locales
                c = created
                return created
            }
        }
        return cached
    }

    @Throws(ApiException::class)
    suspend fun z(
        credential: AuthCenterRequests,
        map: LinkedHashMap<*, *>,
        deviceInfo: AuthDeviceInfo
    ): Any? {
        val appState = b as SdkConfig
        val client = (c as () -> HttpClient)()
        val requestBuilder = RequestBuilder()
        TextAndRequestHelpers.takeUrlFrom(appState.authServerHost, "/auth/login/external", requestBuilder.url)
        requestBuilder.header("X-WS-SkipSessionHeaders", "1")
        applyHeaders(this, requestBuilder, map)
        requestBuilder.contentType(ContentType.Application.Json)
        val body = LinkedHashMap<String, JsonElement>()
        body["appId"] = JsonPrimitive(appState.environment.getAppId())
        body["clientId"] = JsonPrimitive((d as RequestHeaderFactory).getClientId())
        body["provider"] = JsonPrimitive("google")
        body["providerIdToken"] = JsonPrimitive(credential.d as String)
        // providerUserId is sent only when present.
        val providerUserId = credential.b as String?
        if (providerUserId != null) {
            body["providerUserId"] = JsonPrimitive(providerUserId)
        }
        val profile = LinkedHashMap<String, JsonElement>()
        val name = credential.c as String?
        if (name != null) {
            TextAndRequestHelpers.putJsonString(name, "element", profile, "name")
        }
        val email = credential.e as String?
        if (email != null) {
            TextAndRequestHelpers.putJsonString(email, "element", profile, "email")
        }
        val avatar = credential.f as String?
        if (avatar != null) {
            TextAndRequestHelpers.putJsonString(avatar, "element", profile, "avatar")
        }
        val profileObject = JsonObject(profile)
        // providerProfile is sent only when at least one of name, email or avatar exists.
        if (!profileObject.isEmpty()) {
            body["providerProfile"] = profileObject
        }
        body["deviceInfo"] = app.api.ApiHolder.json.encodeToJsonElement(AuthDeviceInfo.serializer(), deviceInfo)
        requestBuilder.setBody(JsonObject(body))
        val response = com.google.android.gms.internal.play_billing.g0_2
            .y(requestBuilder, HttpMethod.Post, requestBuilder, client).execute() as HttpResponse
        return readAuthResponse(
            response,
            ApiResponse.Companion.serializer(AuthExternalLoginResponse.Companion.serializer()) as kotlinx.serialization.DeserializationStrategy<*>
        )
    }

    /**
     * One network tracker feeds four controllers. d is the lock for I, K and m.
     */
    constructor(trackers: xx.c_2, callback: w7.b_2) {
        kind = 26
        val batteryTracker = trackers.b as n6.v_2
        val batteryChargingController = x7.a_2(batteryTracker, 0)
        val storageTracker = trackers.c as y7.a_2
        val storageController = x7.a_2(storageTracker, 1)
        val idleTracker = trackers.e as n6.v_2
        val idleController = x7.a_2(idleTracker, 4)
        val networkTracker = trackers.d as n6.v_2
        val networkController = x7.a_2(networkTracker, 2)
        val secondNetworkController = x7.a_2(networkTracker, 3)
        val notRoamingController = x7.d_2(networkTracker)
        val controllers = arrayOf<x7.b_2>(
            batteryChargingController,
            storageController,
            idleController,
            networkController,
            secondNetworkController,
            notRoamingController,
            x7.c_2(networkTracker)
        )
        b = callback
        c = controllers
        d = Any()
    }

    fun I(workSpecs: Collection<*>) {
        // Throws if d is null. Only kind 26 sets d to the lock object shared with K and m.
        synchronized(d!!) {
            for (controller in c as Array<x7.b_2>) {
                // First pass clears e on every controller that has one. During c(workSpecs), every
                // e is therefore null.
                if (controller.e != null) {
                    controller.e = null
                    controller.d(null, controller.d)
                }
            }
            for (controller in c as Array<x7.b_2>) {
                controller.c(workSpecs)
            }
            // Third pass sets e back to this, and calls d only where e actually changes.
            for (controller in c as Array<x7.b_2>) {
                if (controller.e != this) {
                    controller.e = this
                    controller.d(this, controller.d)
                }
            }
        }
    }

    fun K() {
        synchronized(d!!) {
            for (controller in c as Array<x7.b_2>) {
                // Controllers with an empty list are skipped, so controller.a is notified only
                // when something was cleared.
                val matchingWorkSpecs = controller.b
                if (!matchingWorkSpecs.isEmpty()) {
                    matchingWorkSpecs.clear()
                    controller.a.d(controller)
                }
            }
        }
    }

    fun m(workSpecId: String): Boolean {
        synchronized(d!!) {
            var constrainingController: x7.b_2? = null
            for (controller in c as Array<x7.b_2>) {
                val currentValue = controller.d
                // A controller constrains the work only if its current value is non-null, passes
                // b, and its list contains the id. The first match is logged.
                if (currentValue != null && controller.b(currentValue) && controller.c.contains(workSpecId)) {
                    constrainingController = controller
                    break
                }
            }
            if (constrainingController != null) {
                r7.n_2.d().a(
                    w7.c_2.a,
                    "Work " + workSpecId + " constrained by " + constrainingController.javaClass.getSimpleName()
                )
            }
            // True means no controller constrains this work spec.
            return constrainingController == null
        }
    }
}
