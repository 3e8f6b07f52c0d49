package app.speech

import app.holder.j_2
import app.analytics.s1_2
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import media.source.z_2
import com.alipay.android.phone.mrpc.core.aa_2
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService
import com.alipay.tscenter.biz.rpc.report.general.DataReportService
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.BookLicenseRef
import com.pelnetec.talnenia.drm.LicenseManager
import com.pelnetec.talnenia.drm.LicenseProvider
import app.image.f_2
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.internal.debugmeta.IDebugMetaLoader
import kotlin.jvm.internal.Reflection as c0_2
import app.sync3.h1_2
import org.readium.r2.navigator.R2WebView
import t4.c2_2
import t4.j1_2
import t4.k1_2
import t4.l1_2
import t4.m1_2
import t4.n1_2
import t4.o1_2
import t4.p1_2
import t4.q1_2
import t4.v0_2
import t4.z0_2
import app.network2.f3_2
import app.network2.q2
import app.network2.x2
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.Collections
import java.util.Properties
import kotlin.coroutines.coroutineContext
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import kotlin.reflect.javaType
import androidx.recyclerview.widget.f2_2
import io.sentry.android.core.AppLog
import tts.TtsAudioResult
import java.util.concurrent.atomic.AtomicBoolean
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse

/** Members of SpeechServiceHub that nothing in the app builds or calls; moved out unchanged: they need the internals of
 * WorkManager, Sentry, Google transport, protobuf, Glide, appcompat, AndroidX core and Ktor, or classes that exist nowhere. */
// Old header: class SpeechServiceHub : cb.q_2, LicenseProvider, j9.e_2, g1.g_2, ILogger, IDebugMetaLoader, n.a_2, t4.w_2, pu.y_2, r1.i_2 {
private class SpeechServiceHubPending : cb.q_2, j9.e_2, g1.g_2, ILogger, IDebugMetaLoader, n.a_2, t4.w_2, pu.y_2, r1.i_2 {
    val kind: Int
    var primary: Any? = null
    var secondary: Any? = null

    constructor(context: Context, kind: Int) {
        this.kind = kind
        this.primary = context
        this.secondary = null
    }

    constructor(context: Context, gateway: String) {
        this.kind = 0
        this.primary = null
        this.secondary = null
        val config = aa_2()
        config.a(gateway)
        val rpcFactory = com.alipay.android.phone.mrpc.core.h_2(context)
        // Both services are built from the same config, so they share one gateway.
        this.primary = rpcFactory.a(BugTrackMessageService::class.java, config) as BugTrackMessageService
        this.secondary = rpcFactory.a(DataReportService::class.java, config) as DataReportService
    }

    constructor(secondary: Any?, flag: Boolean, primary: Any?, kind: Int) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    constructor(p0: Function1<*, *>) {
        this.kind = 25
        this.primary = p0
        this.secondary = ConcurrentHashMap<Any, Any>()
    }

    constructor(context: Context, logger: ILogger) {
        this.kind = 12
        val applicationContext = context.applicationContext
        // applicationContext can be null, and then the given context is kept. Holding the
        // application context avoids keeping a shorter-lived one.
        this.primary = applicationContext ?: context
        this.secondary = logger
    }

    constructor(p0: nm.a_2) {
        this.kind = 9
        this.primary = p0
        this.secondary = o1.a_2(0)
    }

    constructor(p0: Map<*, *>) {
        this.kind = 19
        this.primary = p0
        this.secondary = vv.k_2("Java nullability annotation states").c(au.p_2(16, this))
    }

    constructor(p0: R2WebView) {
        this.kind = 24
        this.secondary = p0
        this.primary = Rect()
    }

    constructor(fields: gv.m) {
        this.kind = 10
        val iterator = (fields.a.a.entries as androidx.datastore.preferences.protobuf.h1_2).iterator()
        this.primary = iterator
        // With no entries secondary stays null and writeMapEntries writes nothing.
        if (iterator.hasNext()) {
            this.secondary = iterator.next() as Map.Entry<*, *>
        }
    }

    constructor(p0: ViewPager) {
        this.kind = 17
        this.secondary = p0
        this.primary = Rect()
    }

    fun getUserNickname(): String? {
        val user: en.k4_2? = ((primary as m0.c_2).b as h1_2).a.h_3.f0()
        if (user != null) {
            val name = user.e
            // An empty name or the literal "Anonymous" counts the same as having no user.
            if (name != null && name.length > 0 && name != "Anonymous") {
                return name
            }
        }
        return null
    }

    // ---- kind 22 : tokens keyed by generational work id ----

    fun removeByWorkSpecId(workSpecId: String): List<*> {
        synchronized(primary!!) {
            val tokens = secondary as LinkedHashMap<Any?, Any?>
            val matched = LinkedHashMap<Any?, Any?>()
            for ((k, v) in tokens) {
                if ((k as j_2).a == workSpecId) matched[k] = v
            }
            // Matches are collected first and removed afterwards, because removing from a
            // LinkedHashMap while iterating it throws ConcurrentModificationException.
            for (k in matched.keys) (secondary as LinkedHashMap<Any?, Any?>).remove(k)
            return ws.q_2.X0(matched.values)
        }
    }

    fun removeEntry(key: j_2): s7.j_2? {
        synchronized(primary!!) { return (secondary as LinkedHashMap<Any?, Any?>).remove(key) as s7.j_2? }
    }

    fun getOrCreateEntry(
        key: j_2,
    ): s7.j_2 {
        // Lookup and insert share one lock, so concurrent callers for the same key receive the
        // same entry.
        synchronized(primary!!) {
            val map = secondary as LinkedHashMap<Any?, Any?>
            var entry = map[key]
            if (entry == null) {
                entry = s7.j_2(key)
                map[key] = entry
            }
            return entry as s7.j_2
        }
    }

    fun containsKey2(key: j_2): Boolean {
        synchronized(primary!!) { return (secondary as LinkedHashMap<Any?, Any?>).containsKey(key) }
    }

    fun startQrLoginTrace(stage: an.o0_2): a8.m? {
        val recorder = primary as zm.r
        val clock = secondary as xh.n_2
        // enabled is read from the wrapped recorder when recorder is a zm.d0_2. A disabled target
        // yields no span and no event.
        val target = if (recorder is zm.d0_2) recorder.a else recorder
        val span = if (!target.enabled) {
            null
        } else {
            // The id is formatted as at least eight lowercase hex digits, zero-padded: 255 becomes
            // "000000ff".
            dy.n_2(String.format("%08x", pt.e_2.b.b()), clock.d(), clock, target)
        }
        if (span == null) {
            return null
        }
        dy.n_2.e(span, "app.auth.qr_login_started", zm.o_2.EVENT, zm.p_2.INFO, a1.j0_2(4, stage), 8)
        return a8.m(span, stage)
    }

    suspend fun requestTtsAudio(
        text: ByteArray?,
        pod: Int,
    ): TtsAudioResult {
        val element = coroutineContext[ho.k_2.h]
        element?.p0()
        val api = ((primary as m0.c_2).b as h1_2).a
        val now = System.currentTimeMillis()
        // Without a usable nickname no request is sent. The caller gets status 200 with an errno
        // 527 body, so status alone does not show the failure.
        if (getUserNickname() == null) {
            return TtsAudioResult(
                200,
                cs.e_2.a.toString(),
                null,
                "{\"errno\":527,\"msg\":\"login required\"}".encodeToByteArray(),
                null,
                null,
                false,
            )
        }
        val engine = ((secondary as dz.r).b as f_2).i
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        h.TextAndRequestHelpers.takeUrlFrom(jw.r.Y0(api.l(), '/'), "/v1/speech/tts/synthesize", builder.url)
        builder.header("X-WS-TraceId", xx.d_2.f())
        val audioOk = cs.e_2.a
        builder.header("Accept", "audio/mpeg, $audioOk")
        builder.header("Cache-Control", "no-store")
        builder.header("Content-Type", audioOk.toString())
        val bodyClass = ByteArray::class.java
        if (text == null) {
            @OptIn(io.ktor.utils.io.InternalAPI::class) builder.body = es.a_2.a
            val bodyType = c0_2.typeOf(bodyClass)
            h.TextAndRequestHelpers.setBodyType(c0_2.a, bodyClass, @OptIn(ExperimentalStdlibApi::class) bodyType.javaType, bodyType, builder)
        } else if ((text as Any) is es.d_2) {
            @OptIn(io.ktor.utils.io.InternalAPI::class) builder.body = text
            @OptIn(io.ktor.utils.io.InternalAPI::class) builder.bodyType = null
        } else {
            @OptIn(io.ktor.utils.io.InternalAPI::class) builder.body = text
            val bodyType = c0_2.typeOf(bodyClass)
            h.TextAndRequestHelpers.setBodyType(c0_2.a, bodyClass, @OptIn(ExperimentalStdlibApi::class) bodyType.javaType, bodyType, builder)
        }
        val result = HttpStatement(builder, engine).execute { response: HttpResponse ->
            readTtsResponse(this, response, now, pod)
        } as TtsAudioResult
        element?.p0()
        return result
    }

    // ---- kind 10 : writes extension fields below a field number ----

    fun writeMapEntries(stopField: Int, output: bn.m) {
        var entry = secondary as Map.Entry<gv.n_2, Any?>?
        val iterator = primary as Iterator<*>
        while (entry != null) {
            val field = entry.key
            // Entries must arrive in ascending field number. The entry at or above stopField stays
            // in secondary, and the next call resumes there. With fields 1, 3 and 7 and stopField
            // 5, fields 1 and 3 are written and 7 waits.
            if (field.a >= stopField) return
            val value: Any? = entry.value
            val type: gv.k0_2 = field.b
            val number = field.a
            if (field.c) {
                // Each element of a repeated field gets its own tag.
                for (element in value as List<*>) {
                    if (type == gv.k0_2.GROUP) {
                        // A group is framed by a start-group tag (wire type 3) and an end-group
                        // tag (wire type 4) with the same field number.
                        output.I(number, 3)
                        (element as gv.a_2).d(output)
                        output.I(number, 4)
                    } else {
                        output.I(number, type.getWireType())
                        gv.i_2.k(output, type, element)
                    }
                }
            } else if (type == gv.k0_2.GROUP) {
                output.I(number, 3)
                (value as gv.a_2).d(output)
                output.I(number, 4)
            } else {
                output.I(number, type.getWireType())
                gv.i_2.k(output, type, value)
            }
            entry = if (iterator.hasNext()) iterator.next() as Map.Entry<gv.n_2, Any?>? else null
            // secondary holds the next unwritten entry, or null once the iterator is exhausted.
            secondary = entry
        }
    }

    // Local license first; the remote source is asked only when none verifies.
    override suspend fun resolveLicense(key: String): BookLicenseRef? {
        val remote = secondary as s1_2
        val store = primary as a8.i_2
        // An empty key returns null without asking either source.
        if (key.length == 0) {
            return null
        }
        val local: BookLicenseRef? = if (key.length != 0) {
            val secret = (store.d as () -> Any?).invoke() as String
            // An empty stored secret skips the local check and falls through to the remote source.
            if (secret.length != 0) {
                val ref = BookLicenseRef(LicenseManager.deriveLicenseKey(secret, key))
                // Only a result of exactly true accepts the derived key. A false or null result
                // counts as no local license.
                if (store.H(ref, key, com.stripe.android.uicore.text.l(11)) == true) ref else null
            } else {
                null
            }
        } else {
            null
        }
        if (local != null) {
            return local
        }
        return remote.m(key)
    }

    override fun cancel() {
        // compareAndSet(0, 1) succeeds only on the first call, and it sets the flag to 1. The
        // callback therefore runs only once. The flag starts at 0.
        if ((secondary as o1.a_2).compareAndSet(0, 1)) {
            (primary as nm.a_2).invoke()
        }
    }

    override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {
        // With no wrapped logger, every message is dropped.
        val logger = secondary as ILogger?
        if (logger != null && isEnabled(level)) {
            logger.log(level, throwable, message, *args)
        }
    }

    override fun log(level: SentryLevel, message: String, throwable: Throwable?) {
        val logger = secondary as ILogger?
        if (logger != null && isEnabled(level)) {
            logger.log(level, message, throwable)
        }
    }

    override fun f(mode: n.b_2, menu: Menu): Boolean {
        return (primary as n.a_2).f(mode, menu)
    }

    override fun g() {
        val stream = primary as z_2
        synchronized(stream) {
            stream.c = stream.a.size
        }
    }

    override fun h(bitmap: Bitmap?, pool: wa.a_2) {
        val streamException: IOException? = (secondary as pb.f_2).b
        if (streamException != null) {
            if (bitmap != null) {
                // The bitmap goes back to the pool before the stored stream error is rethrown, so
                // it is not lost.
                pool.b(bitmap)
            }
            throw streamException
        }
    }

    override fun log(level: SentryLevel, message: String, vararg args: Any?) {
        val logger = secondary as ILogger?
        if (logger != null && isEnabled(level)) {
            logger.log(level, message, *args)
        }
    }

    fun getFactory(str: String): CctBackendFactory? {
        // The name map is built on first use and kept, even when empty, so the metadata is read
        // only once.
        if (secondary == null) {
            secondary = getBackendFactoryNames()
        }
        val name = (secondary as Map<*, *>)[str] as String?
        if (name != null) {
            try {
                val factoryClass =
                    Class.forName(name).asSubclass(
                        CctBackendFactory::class.java
                    )
                val constructor = factoryClass.getDeclaredConstructor()
                return constructor.newInstance()
            } catch (e: ClassNotFoundException) {
                AppLog.warn("BackendRegistry", "Class $name is not found.", e)
            } catch (e: IllegalAccessException) {
                AppLog.warn("BackendRegistry", "Could not instantiate $name.", e)
            } catch (e: InstantiationException) {
                AppLog.warn("BackendRegistry", "Could not instantiate $name.", e)
            } catch (e: NoSuchMethodException) {
                AppLog.warn("BackendRegistry", "Could not instantiate $name", e)
            } catch (e: InvocationTargetException) {
                AppLog.warn("BackendRegistry", "Could not instantiate $name", e)
            }
        }
        // Every failure is logged and yields null; no exception reaches the caller.
        return null
    }

    override fun loadDebugMeta(): List<Properties>? {
        val logger = secondary as ILogger
        val file = "sentry-debug-meta.properties"
        val assets: AssetManager = (primary as Context).assets
        try {
            BufferedInputStream(assets.open(file)).use { input ->
                val props = Properties()
                props.load(input)

                return Collections.singletonList(props)
            }
        } catch (e: FileNotFoundException) {
            logger.log(
                SentryLevel.INFO,
                "%s file was not found.",
                file,
            )
        } catch (e: IOException) {
            logger.log(
                SentryLevel.ERROR,
                "Error getting Proguard UUIDs.",
                e,
            )
        } catch (e: RuntimeException) {
            // Properties.load throws IllegalArgumentException, a RuntimeException, for a malformed
            // escape.
            logger.log(
                SentryLevel.ERROR,
                e,
                "%s file is malformed.",
                file,
            )
        }

        // A missing, unreadable or malformed file yields null instead of a list.
        return null
    }

    // Limits each inset side to the smallest value any child consumed.
    override fun onApplyWindowInsets(view: View, insets: c2_2): c2_2 {
        when (kind) {
            17 -> {
                val container: ViewGroup = secondary as ViewPager
                var applied = v0_2.j(view, insets)
                // Insets that are already consumed are returned unchanged, and the children are
                // not visited.
                if (!applied.a.s()) {
                    val rect = primary as Rect
                    rect.left = applied.b()
                    rect.top = applied.d()
                    rect.right = applied.c()
                    rect.bottom = applied.a()
                    val childCount = container.childCount
                    // Each child receives the full insets, and the rectangle keeps the smallest
                    // value per side. With an own top of 80 and children returning 80 and 0, top
                    // becomes 0.
                    for (i in 0 until childCount) {
                        val childInsets = v0_2.c(container.getChildAt(i), applied)
                        rect.left = Math.min(childInsets.b(), rect.left)
                        rect.top = Math.min(childInsets.d(), rect.top)
                        rect.right = Math.min(childInsets.c(), rect.right)
                        rect.bottom = Math.min(childInsets.a(), rect.bottom)
                    }
                    applied = applied.f(rect.left, rect.top, rect.right, rect.bottom)
                }
                return applied
            }
            else -> {
                val container: ViewGroup = secondary as R2WebView
                var applied = v0_2.j(view, insets)
                val impl = applied.a
                if (!impl.s()) {
                    val rect = primary as Rect
                    val own: l4.b_2 = impl.i(519)
                    rect.left = own.a
                    rect.top = own.b
                    rect.right = own.c
                    rect.bottom = own.d
                    val childCount = container.childCount
                    for (i in 0 until childCount) {
                        val childInsets: l4.b_2 = v0_2.c(container.getChildAt(i), applied).a.i(519)
                        rect.left = Math.min(childInsets.a, rect.left)
                        rect.top = Math.min(childInsets.b, rect.top)
                        rect.right = Math.min(childInsets.c, rect.right)
                        rect.bottom = Math.min(childInsets.d, rect.bottom)
                    }
                    val sdk = Build.VERSION.SDK_INT
                    // The builder class follows the running API level. Every branch receives the
                    // same type mask and rectangle.
                    val builder: q1_2 = if (sdk >= 36) {
                        p1_2(applied)
                    } else if (sdk >= 35) {
                        o1_2(applied)
                    } else if (sdk >= 34) {
                        n1_2(applied)
                    } else if (sdk >= 31) {
                        m1_2(applied)
                    } else if (sdk >= 30) {
                        l1_2(applied)
                    } else if (sdk >= 29) {
                        k1_2(applied)
                    } else {
                        j1_2(applied)
                    }
                    builder.d(519, l4.b_2.c(rect.left, rect.top, rect.right, rect.bottom))
                    applied = builder.b()
                }
                return applied
            }
        }
    }

    override fun p(mode: n.b_2, menu: Menu): Boolean {
        val view = (secondary as k.y_2).A
        view.requestApplyInsets()
        return (primary as n.a_2).p(mode, menu)
    }

    override fun isEnabled(level: SentryLevel?): Boolean {
        val options = primary as SentryOptions
        val diagnosticLevel = options.diagnosticLevel
        if (level == null) {
            return false
        }
        // A null level is never logged. Any other level needs debug mode on and a level at or
        // above diagnosticLevel in enum order.
        return options.isDebug && level.ordinal >= diagnosticLevel.ordinal
    }

    // ---- kind 25 : per-class cache filled by the factory ----

    fun getOrCreateInstance(clazz: Class<*>): Any? {
        val map = secondary as ConcurrentHashMap<Any, Any?>
        val cached = map[clazz]
        if (cached != null) return cached
        val value = (primary as Function1<Class<*>, Any?>).invoke(clazz)
        // A racing thread may also run the factory. putIfAbsent keeps the first stored value, and
        // every caller returns that one. The factory must not return null, since ConcurrentHashMap
        // rejects null values.
        return map.putIfAbsent(clazz, value) ?: value
    }

    override fun s(mode: n.b_2, item: MenuItem): Boolean {
        return (primary as n.a_2).s(mode, item)
    }

    suspend fun execute(): Any? {
        (primary as h_2).j()
        val session = secondary as android.support.v4.media.session.r
        val repository = session.b as h_2
        return d9.b_2.w(repository, x2(null, session, 1), q2(repository, null, 15))
    }

    suspend fun executeWithLists(
        primaryItems: List<*>,
        secondaryItems: List<*>? = null,
        tertiaryItems: List<*>? = null,
        index: Int = 0,
    ): Any? {
        (primary as h_2).j()
        val session = secondary as android.support.v4.media.session.r
        val repository = session.b as h_2
        return d9.b_2.w(
            repository,
            f3_2(null, session, primaryItems, secondaryItems, tertiaryItems, index),
            q2(repository, null, 26),
        )
    }

    // ---- kind 27 : string -> id registry ----

    fun getOrAssignId(key: String): Int {
        val map = primary as ConcurrentHashMap<String, Int>
        map[key]?.let { return it }
        synchronized(map) {
            // The key is checked again under the lock so it never gets two ids. Ids count up from
            // 0 in first-seen order: "a"→0, "b"→1, then "a" again→0.
            map[key]?.let { return it }
            val id = (secondary as AtomicInteger).getAndIncrement()
            map.putIfAbsent(key, id)
            return id
        }
    }

    // ---- kind 28 : cached hex digest per key ----

    fun getSafeKey(key: ta.g_2): String? {
        val cache = primary as io.sentry.android.core.r
        var safeKey: String?
        synchronized(cache) {
            safeKey = cache.a(key) as String?
        }
        // The digest is computed outside the cache lock, so two threads may hash the same key.
        // Both then store an identical string.
        if (safeKey == null) {
            val pool = secondary as io.sentry.android.sqlite.SdkRepository
            val container = pool.f() as xa.f_2
            try {
                key.b(container.a)
                val bytes = container.a.digest()
                val chars = pb.l.b
                // chars is one shared buffer, so it is filled and copied under its own lock.
                synchronized(chars) {
                    for (i in bytes.indices) {
                        val value = bytes[i].toInt()
                        val index = i * 2
                        val digits = pb.l.a
                        // Masking with 0xff removes sign extension before the shift: byte -1
                        // becomes 255, giving nibbles 15 and 15. Each byte yields two characters,
                        // high nibble first.
                        chars[index] = digits[(value and 0xff) ushr 4]
                        chars[index + 1] = digits[value and 0xf]
                    }
                    safeKey = String(chars)
                }
            } finally {
                // The digest container goes back to the pool even when hashing throws.
                pool.a(container)
            }
        }
        synchronized(cache) {
            cache.d(key, safeKey)
            return safeKey
        }
    }

    override fun x(mode: n.b_2) {
        (primary as n.a_2).x(mode)
        val delegate = secondary as k.y_2
        if (delegate.w != null) {
            delegate.l.decorView.removeCallbacks(delegate.x)
        }
        if (delegate.v != null) {
            val running: z0_2? = delegate.y
            // Any fade still running is cancelled before the new fade to alpha 0 starts.
            running?.b()
            val fade = v0_2.b(delegate.v)
            fade.a(0.0f)
            delegate.y = fade
            fade.d(k.q_2(2, this))
        }
        (delegate.n as k.k_2).onSupportActionModeFinished(delegate.u)
        delegate.u = null
        val view = delegate.A
        view.requestApplyInsets()
        delegate.K()
    }

    suspend fun executeWithValue(name: String, value: Float, label: String): Any? {
        (primary as h_2).j()
        val session = secondary as android.support.v4.media.session.r
        val repository = session.b as h_2
        return d9.b_2.w(repository, wn.v2_2(null, session, name, value, label), q2(repository, null, 4))
    }

    // Runs the block unless the job has already finished, then waits for whichever completes first.
    suspend fun raceWithJob(block: Function1<*, *>): Any? {
        val job: tw.p1_2 = primary as tw.r
        if (job.W()) {
            (secondary as AtomicBoolean).set(true)
            return null
        }
        val deferred: tw.r = tw.d0_2.b()
        tw.d0_2.C(tw.d0_2.c(coroutineContext + tw.y_2.b), null, null, ai.f_2(deferred, block, null), 3)
        val select = bx.e_2(coroutineContext)
        select.f(deferred.O(), ai.d_2(2, 1, null))
        select.f(job.O(), a1.v_2(this, null, 6))
        return select.c()
    }

    private fun getBackendFactoryNames(): Map<String?, String?> {
        // Retrieve metadata
        val metadata: Bundle? =
            try {
                val context = primary as Context
                val packageManager = context.packageManager
                if (packageManager == null) {
                    AppLog.warn("BackendRegistry", "Context has no PackageManager.")
                    null
                } else {
                    val componentName =
                        ComponentName(
                            context,
                            TransportBackendDiscovery::class.java,
                        )
                    val info =
                        packageManager.getServiceInfo(
                            componentName,
                            PackageManager.GET_META_DATA,
                        )
                    if (info != null) {
                        info.metaData
                    } else {
                        AppLog.warn(
                            "BackendRegistry",
                            "TransportBackendDiscovery has no service info.",
                        )
                        null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                AppLog.warn("BackendRegistry", "Application info not found.")
                null
            }

        // Bail early
        if (metadata == null) {
            AppLog.warn(
                "BackendRegistry",
                "Could not retrieve metadata, returning empty list of transport backends.",
            )
            // Every failure above ends here, so the caller always gets a map, possibly empty.
            return mapOf()
        }

        // Preprocess metadata
        val result: MutableMap<String?, String?> = HashMap()
        for (key in metadata.keySet()) {
            val rawValue = metadata[key]
            // Only String values under keys starting with "backend:" count. Each trimmed,
            // non-empty entry maps to the rest of the key: key "backend:cct" with value "a.B, c.D"
            // gives {"a.B"→"cct", "c.D"→"cct"}.
            if (rawValue is String && key.startsWith("backend:")) {
                val classList = rawValue.split(",")
                for (className in classList) {
                    val value = className.trim { it <= ' ' }
                    if (!value.isEmpty()) {
                        result[value] = key.substring("backend:".length)
                    }
                }
            }
        }

        // Return the finished map
        return result
    }

    // Branches of constructor(kind: Int) for kinds that nothing builds.
    fun initKind(kind: Int) {
        when (kind) {
            5 -> {
                this.primary = tw.d0_2.b()
                this.secondary = AtomicBoolean(false)
            }
            13 -> {
                this.primary = tx.d0_2(13)
                this.secondary = f2_2(16)
            }
            28 -> {
                this.primary = io.sentry.android.core.r(1000L)
                this.secondary = qb.d_2.a(10, wn.f0_2())
            }
        }
    }

    companion object {
        @JvmStatic
        fun fromList(list: List<*>): wv.k0_2 {
            // An empty list maps to the shared wv.k0_2.c, not a new instance.
            if (list.isEmpty()) {
                return wv.k0_2.c
            }
            return wv.k0_2(list)
        }

        // Oversized bodies come back as a zeroed buffer one byte over the limit.
        @JvmStatic
        suspend fun readTtsResponse(
            hub: SpeechServiceHub,
            response: HttpResponse,
            startedAt: Long,
            maxBytes: Int,
        ): TtsAudioResult {
            val channel = ty.g_2.e(response) as io.ktor.utils.io.r
            val body: ByteArray
            try {
                // A missing or non-numeric Content-Length counts as 0, which sends the response
                // through the bounded read below.
                val declaredLength = response.a().get("Content-Length")?.toLongOrNull() ?: 0L
                val limit = maxBytes.toLong()
                body = if (declaredLength > limit) {
                    // When the declared Content-Length exceeds maxBytes the body is never read. A
                    // zero-filled array of maxBytes + 1 bytes is returned instead, so callers can
                    // detect overflow from the length alone. With maxBytes 1000 and Content-Length
                    // 5000 the result holds 1001 zero bytes.
                    ByteArray(maxBytes + 1)
                } else {
                    // The read is capped at limit + 1 bytes, so a body longer than its declared
                    // length still comes back longer than maxBytes instead of cut to fit exactly.
                    n8.b_2.H((channel as io.ktor.utils.io.n_2).x(limit + 1L) as qs.d_2)
                }
            } finally {
                (channel as io.ktor.utils.io.n_2).h()
            }
            val status = response.f().a
            val contentType = response.a().get("Content-Type")
            val traceId = response.b().c().a().get("X-WS-TraceId")
            // A missing or non-numeric duration header gives null and does not fail the result.
            val durationMs = response.a().get("X-Audio-Duration-Ms")?.trim()?.toLongOrNull()
            val voiceId = response.a().get("X-Voice-Id")?.trim()?.takeIf { it.length > 0 }
            // With no header the trimmed value is null, and null never equals "hit", so cacheHit
            // is false. The match ignores case and surrounding spaces.
            val cacheHit = response.a().get("X-Tts-Cache")?.trim().equals("hit", ignoreCase = true)
            return TtsAudioResult(status, contentType, traceId, body, durationMs, voiceId, cacheHit)
        }
    }
}

/**
 * More members of SpeechServiceHub that nothing in the app reaches; moved out unchanged: copies of
 * Play services internals (the Google Sign-In Api descriptor, built only by the excluded
 * app/auth/google/AuthApis.java, and the zm defaults of kind 1, built only by the unused
 * app/analytics/SharedEventHolder.java), needing jc.b_2, pd.d_2 and zm.*, which exist nowhere.
 */
private class SpeechServiceHubPending2 {
    val kind: Int
    var primary: Any? = null
    var secondary: Any? = null

    constructor(name: String, source: jc.b_2, options: pd.d_2) {
        this.kind = 18
        this.secondary = name
        this.primary = source
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // Any kind not listed gets the zm defaults.
            else -> {
                this.primary = zm.e0_2.a
                this.secondary = zm.m.a
            }
        }
    }
}
