package app.dispatch6

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.c1_2
import app.analytics.CategoryLevel
import app.analytics.CopyEvent
import app.analytics.ListTrigger
import app.analytics.MailLaunchResult
import app.callbacks.DispatchingLambda
import app.compat.AndroidUtils
import app.constants.SortOrder
import app.diagnostics2.LogLevel2
import app.diagnostics2.LoggerHolder
import app.diagnostics2.ReportType
import app.shelf.ShelfSelectionListener
import app.store.list.StoreListAdapter
import com.alipay.sdk.app.AuthTask
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import com.pelnetec.talnenia.entity.store.StoreCategoryEntity
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import com.pelnetec.talnenia.ui.store.EventSink
import app.store.LanguageEntity
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import com.pelnetec.talnenia.ui.store.StoreFilterBarView
import com.pelnetec.talnenia.ui.store.search.SearchActivity
import io.github.zentelin.krdb.internal.interop.LongPointerWrapper
import io.github.zentelin.krdb.internal.interop.realmcJNI
import io.sentry.android.core.i0_2
import io.sentry.android.core.m0_2
import io.sentry.b6_2
import io.sentry.g0_2
import io.sentry.h2_2
import io.sentry.m5_2
import io.sentry.p3_2
import io.sentry.r3_2
import io.sentry.SentryLevel as s4_2
import io.sentry.u4_2
import io.sentry.w0_2
import io.sentry.w3_2
import io.sentry.w4_2
import io.sentry.protocol.j_2
import io.sentry.protocol.t_2
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Method
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import listener.SelectionListener
import org.json.JSONObject
import ui.base.ViewEventListener

/** Members of DispatchHolder that nothing in the app calls; moved out unchanged: they need Sentry's, Crashlytics', Readium's, Play services', Realm's and AppCompat's internals or classes that exist nowhere. */
// Old class header supertypes (only the moved roles needed them):
// ) :
//     o.i_2,
//     ta.h_2,
//     ShelfSelectionListener,
//     x8.f_2,
//     EventSink,
//     qd.i_2,
//     ws.a0_2,
//     SelectionListener,
//     ViewEventListener,
//     r3_2,
//     io.sentry.logger.a_2 {
private class DispatchHolderPending(private val kind: Int, private val target: Any?) {
    constructor(context: Context): this(16, run {
        val p = hg.p_2(context)
        val n = hg.n_2.b(fg.b_2.b)
        val a0 = n10.a0_2(p)
        val n1 = hg.n_2.b(a8.l(p, n, a0))
        val n3 = hg.n_2.b(ai.b_2(14, n1))
        hg.n_2.b(a8.e_2(n1, n3))
    })

    constructor(service: ch.e_2): this(13, File(service.c as File, "com.crashlytics.settings.json"))

    constructor(d: gz.d_2, a0: i00.a0_2, a: gz.a_2?): this(24, run {
        n10.n0_2(a0, a)
        // An explicit direction wins, otherwise it follows the metadata and falls back to LTR
        val direction = d.b ?: when (a0.y) {
            i00.o0_2.LTR -> e00.p_2.LTR
            i00.o0_2.RTL -> e00.p_2.RTL
            else -> null
        } ?: e00.p_2.LTR
        val settings = gz.f_2(d.a ?: e00.i_2.CONTAIN, direction, d.c ?: false)
        val value = g1.i_2.y(gz.e_2(d, settings))
        listOf(e00.i_2.CONTAIN, e00.i_2.WIDTH, e00.i_2.HEIGHT)
        listOf(e00.p_2.LTR, e00.p_2.RTL)
        value
    })

    constructor(q: mo.q_2? = null,
        c: m00.c_2? = null,
        i: kw.i_2? = null,
        function: Function1<*, *>? = null,
        b: op.b_2? = null
        ): this(
        26, mapOf<String, Function1<*, *>?>(
            "CacheService" to null,
            "ContentService" to q,
            "ContentProtectionService" to null,
            "CoverService" to c,
            "LocatorService" to i,
            "PositionsService" to function,
            "SearchService" to b
        ).filterValues { it != null }.toMap() as MutableMap<String, Function1<*, *>>
    )

    // Each kind starts out with its own kind of holder object
    constructor(i1: Int) : this(i1, when (i1) {
        1 -> LoggerHolder.defaultLogger
        2 -> Bundle()
        // Eight bytes hold exactly one long for e().
        5 -> ByteBuffer.allocate(8)
        7 -> HashMap<Any?, Any?>()
        // Kind 9 starts with no target.
        9 -> null
        12 -> LinkedHashSet<Any?>()
        28 -> i0_2(h2_2.a)
        else -> HashSet<Any?>()
    })

    constructor(c: ge.c_2, b1: kd.g_2): this(19, b1)

    constructor(b1: LongPointerWrapper?, clazz: st.d_2<*>, mediator: yb.b_2, d1: zq.d1_2?) : this(14, b1)

    fun a() {
        AuthTask.a(target as AuthTask)
    }

    fun accept(o1: Any, o2: Any) {
        val client = o1 as ge.d_2
        val taskSource = o2 as te.i_2
        val callback = ge.a_2(taskSource, 1)
        val service = client.t() as ge.k_2
        val request = target as kd.g_2
        val parcel = service.f()
        // The callback binder is written before the request. The receiving side reads the parcel
        // in the same order.
        parcel.writeStrongBinder(callback)
        ge.h_2.c(parcel, request)
        service.h(parcel, 3)
    }

    fun setServiceCallback(
        serviceType: st.d_2<*>,
        function: Function1<*, *>?
    ) {
        val services = target as MutableMap<String, Any?>
        val key = serviceType.o() ?: throw IllegalArgumentException("Required value was null.")
        // A null function removes the entry instead of storing null, so the map never holds null
        // values.
        if (function != null) {
            services.put(key, function)
        } else {
            services.remove(key)
        }
    }

    fun onBooksRemoved(list: ArrayList<*>?) {
        val b1 = target as FolderBookListActivity
        // Selection is pushed only when the adapter has items. The bottom bar always updates, and
        // a null list counts as 0.
        if (b1.bookAdapter.hasItems) {
            b1.shelfViewModel.updateSelection(list?.toList() ?: emptyList())
        }
        b1.updateBottomBar(list?.size ?: 0)
    }

    fun dispatchEvent(o1: Any, o2: Any?, tag: String) {
        // Kind 21 switches the category on a book list. Every other kind updates the language
        // filter bar.
        when (kind) {
            21 -> {
                val category = o2 as StoreCategoryEntity
                val b1 = target as NewBookListActivity
                b1.topTitleLayout.setTitle(category.categoryName)
                b1.updateSubCategories(category.categoryId)
                b1.getFilterEntity().categoryId = category.categoryId
                b1.refreshList(CategoryLevel.PRIMARY_CATEGORY)
                NewBookListActivity.centerItem(b1.getCategoryRecyclerView(), b1.getCategoryAdapter().selectedPosition)
            }
            else -> {
                val language = o2 as LanguageEntity
                val b2 = target as StoreFilterBarView
                val code = language.language
                b2.currentLanguage = code
                b2.languageLayout.setText(language.name)
                b2.filterListener?.notifyMessage(code)
                b2.languagePopupWindow.dismiss()
            }
        }
    }

    fun c(o1: Any?): Any? {
        // Any non-String, including null, throws here.
        return o1 as String
    }

    fun e(bs: ByteArray, o1: Any, digest: MessageDigest) {
        val b2 = o1 as Long
        // The caller's bytes are digested first, then the long as 8 big-endian bytes, so swapping
        // the order changes the hash.
        digest.update(bs)
        val b1 = target as ByteBuffer

        // The lock guards the one shared 8-byte buffer, since concurrent callers would otherwise
        // overwrite each other's long between putLong and array().
        synchronized(b1) {
            (b1 as Buffer).position(0)
            digest.update(b1.putLong(b2).array())
        }
    }

    fun onEditModeChanged(editing: Boolean) {
        val b1 = target as FolderBookListActivity
        if (editing) {
            val v = b1.exitSelectionPending
            v.j(null, false)
            b1.actionBarComposeView.setVisibility(View.GONE)
            b1.selectAllTextView.setVisibility(View.VISIBLE)
            val x1 = b1.bookAdapter
            b1.updateBottomBar(x1.selectedBooks.size)
            b1.titleLayout.getBackImageView().setVisibility(View.GONE)
            b1.editTextView.setText(AndroidUtils.getAppString(R.string.label_cancel))
            b1.setEditDrawable(false)
            b1.editTextView.setVisibility(View.VISIBLE)
            // Entering edit mode starts from an empty selection and a count of 0.
            onBooksRemoved(null)
        } else {
            val i1 = !b1.hasCategoryId()
            // With a category id the action bar is hidden and the edit button is shown. Without
            // one it is the reverse.
            b1.actionBarComposeView.setVisibility(if (i1) View.VISIBLE else View.GONE)
            b1.selectAllTextView.setVisibility(View.GONE)
            b1.editBottomBarComposeView.setVisibility(View.GONE)
            b1.titleLayout.getBackImageView().setVisibility(View.VISIBLE)
            b1.editTextView.setText(AndroidUtils.getAppString(R.string.shelf_select))
            b1.setEditDrawable(true)
            val i2 = !b1.hasCategoryId()
            b1.editTextView.setVisibility(if (i2) View.GONE else View.VISIBLE)
        }
    }

    fun g(
        level: w4_2,
        params: eh.a_2,
        message: String?,
        vararg args: Any?
    ) {
        val b1 = target as p3_2
        val options = b1.j()
        val scopes = b1.e
        try {
            if (!b1.isEnabled()) {
                options.getLogger().m(s4_2.WARNING, "Instance is disabled and this 'logger' call is a no-op.")
                return
            }
            if (!options.getLogs().a) {
                options.getLogger().m(s4_2.WARNING, "Sentry Log is disabled and this 'logger' call is a no-op.")
                return
            }
            // A null message captures nothing but still counts as a successful call.
            if (message != null) {
                val timestamp = options.getDateProvider().b()
                // A format string that doesn't match its arguments is logged, and the raw message
                // is sent instead of failing the call.
                val formatted = if (args.isNotEmpty()) {
                    try {
                        String.format(message, *args)
                    } catch (formatError: Throwable) {
                        b1.j().getLogger().e(s4_2.ERROR, "Error while running log through String.format", formatError)
                        message
                    }
                } else message

                val propagation = scopes.v()
                val span = scopes.h()
                if (span == null) {
                    scopes.E(ap.b_2(20, scopes, options))
                }

                // Without an active span the ids come from the propagation context
                val traceId = if (span == null) propagation.b as t_2? else span.v().a
                val spanId = if (span == null) propagation.c as b6_2? else span.v().b

                // The division by 1e9 turns nanoseconds into seconds, e.g. 1_500_000_000 becomes
                // 1.5.
                val seconds = timestamp.d().toDouble() / 1_000_000_000.0

                val event = u4_2(traceId, seconds, formatted, level)
                event.f = buildAttributes(params, message, spanId, *args)
                event.e = level.getSeverityNumber()
                scopes.y().g(event, scopes)
            }
        } catch (t2: Throwable) {
            options.getLogger().e(s4_2.ERROR, "Error while capturing log event", t2)
        }
    }

    fun h(menu: o.k_2, item: MenuItem): Boolean {
        return false
    }

    fun onSelectAllChanged(selectedAll: Boolean) {
        val p2 = (target as FolderBookListActivity).selectAllTextView
        val i3 = if (selectedAll) R.string.inverse_select else R.string.select_all
        p2.setText(i3)
    }

    fun j(t1: w0_2, options: m5_2): e5.c_2? {
        vt.q3_2.D(t1, "Scopes are required")
        vt.q3_2.D(options, "SentryOptions is required")
        val cache = (target as io.sentry.android.core.m).a
        val s1 = cache.getCacheDirPath()
        // Without a usable cache dir no envelope cache is built, and null is returned.
        if (s1 != null && r3_2.q(
                options.getLogger(),
                s1
            )) {
            val sender =
                io.sentry.x_2(t1, options.getSerializer(), options.getLogger(), options.getFlushTimeoutMillis(), options.getMaxQueueSize())
            val logger1 = options.getLogger()
            val file1 = File(s1)
            return e5.c_2(logger1, s1, sender, file1)
        }
        options.getLogger().m(s4_2.ERROR, "No cache dir path is defined in options.")
        return null
    }

    fun checkUriPermission(m0: m0_2) {
        target as i0_2
        val version = Build.VERSION.SDK_INT
        // The caller check applies only on API 26 to 28. A different or unknown calling package is
        // rejected there.
        if (version >= 26 && version <= 28) {
            val callingPackage = m0.getCallingPackage()
            val packageName = m0.getContext().getPackageName()
            if (callingPackage == null || callingPackage != packageName) {
                throw SecurityException("Provider does not allow for granting of Uri permissions")
            }
        }
    }

    fun onEmptyStateChanged(empty: Boolean) {
        val b1 = target as FolderBookListActivity
        b1.setEditEnabled(!empty)
        if (empty) {
            b1.editTextView.setVisibility(View.GONE)
            b1.emptyContainer.setVisibility(View.VISIBLE)
            b1.dataRefreshLayout.setVisibility(View.GONE)
            return
        }
        // The edit button is hidden only when there is no category id and the adapter is empty.
        b1.editTextView.setVisibility(
            if (!b1.hasCategoryId() && !b1.bookAdapter.hasItems) View.GONE else View.VISIBLE
        )
        b1.emptyContainer.setVisibility(View.GONE)
        b1.dataRefreshLayout.setVisibility(View.VISIBLE)
    }

    fun onReload() {
        val b1 = target as FolderBookListActivity
        b1.refreshTime = 0L
        val adapter = b1.bookAdapter
        // This is read before clearData, so the value passed on is the one from before the clear.
        val lastUpdateTime = adapter.lastUpdateTime
        adapter.clearData()
        b1.loadBooks(b1.refreshTime, lastUpdateTime)
    }

    fun clearCache() {
        target as g1.w_2
    }

    fun queryCount(): Long {
        val b1 = target as LongPointerWrapper
        // A one-element array receives the count from the native call.
        val lArray = LongArray(1)
        val ptr = b1.ptr
        // Touching this field runs the interop class's static initializer first
        io.github.zentelin.krdb.internal.interop.p0_2.a
        realmcJNI.realm_query_count(ptr, lArray)
        return lArray[0]
    }

    fun hideView(view: View) {
        if (view.getParent() != null) {
            view.setVisibility(View.GONE)
        }
        (target as cg.i_2).a(0)
    }

    fun putStringValue(key: String?, value: String?) {
        val keyTypes = MediaMetadataCompat.c
        // Only keys registered with a type code other than 1 are rejected. Unknown keys are
        // accepted as strings.
        if (keyTypes.containsKey(key) && (keyTypes.get(key) as Int) != 1) {
            throw IllegalArgumentException("The $key key cannot be used to put a String")
        }
        (target as Bundle).putCharSequence(key, value)
    }

    fun readCachedSettings(): JSONObject? {
        // Levels 3 and 2 are Log.DEBUG and Log.VERBOSE.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        var fileInputStream: FileInputStream? = null
        try {
            val b1 = target as File
            if (!b1.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }
                // A missing file is a normal case. It returns null, as read or parse errors do,
                // and the finally block still runs with a null stream.
                return null
            }
            fileInputStream = n8.c_2.r(FileInputStream(b1), b1)
            val b2 = wg.g_2.i(fileInputStream)
            return JSONObject(b2)
        } catch (exception: Exception) {
            io.sentry.android.core.AppLog.error(
                "FirebaseCrashlytics",
                "Failed to fetch cached settings",
                exception
            )
            return null
        } finally {
            wg.g_2.b(
                fileInputStream,
                "Error while closing settings cache file."
            )
        }
    }

    fun p(k: o.k_2) {
        val b1 = target as Toolbar
        val presenter = b1.a.t
        if (presenter == null || !presenter.h()) {
            for (menuPresenter in app.ui.G.b) {
                val t = menuPresenter as c1_2
                t.a.t(k)
            }
        }

        val holder = app.ui.O
        holder?.p(k)
    }

    fun s(): Iterator<*> {
        return (target as Iterable<*>).iterator()
    }

    fun buildAttributes(
        eventInfo: eh.a_2,
        s: String,
        b6: b6_2?,
        vararg os: Any?
    ): HashMap<String, j_2> {
        val b1 = target as p3_2
        val result = HashMap<String, j_2>()
        result["sentry.origin"] = j_2(w3_2.STRING, eventInfo.a)

        // Int is tested before Number so ints stay INTEGER, while Long, Float and Double become
        // DOUBLE. Null and anything else is sent as STRING. There is one entry per argument, keyed
        // by its index.
        for ((i, o) in os.withIndex()) {
            val type = when (o) {
                is Boolean -> w3_2.BOOLEAN
                is Int -> w3_2.INTEGER
                is Number -> w3_2.DOUBLE
                else -> w3_2.STRING
            }

            result[
                h.TextAndRequestHelpers.concatInt(i, "sentry.message.parameter.")
            ] = j_2(type, o)
        }

        // The raw template is recorded only when the message had arguments.
        if (os.isNotEmpty() && result["sentry.message.template"] == null) {
            result["sentry.message.template"] = j_2(w3_2.STRING, s)
        }

        val sdkVersion = b1.j().sdkVersion
        if (sdkVersion != null) {
            result["sentry.sdk.name"] = j_2(w3_2.STRING, sdkVersion.a)
            result["sentry.sdk.version"] = j_2(w3_2.STRING.apiName(), sdkVersion.b)
        }

        val environment = b1.j().environment
        if (environment != null) {
            result["sentry.environment"] = j_2(w3_2.STRING, environment)
        }

        val release = b1.j().release
        if (release != null) {
            result["sentry.release"] = j_2(w3_2.STRING, release)
        }

        val w3_5 = w3_2.STRING
        // The parent span id is always set, even when null.
        result["sentry.trace.parent_span_id"] = j_2(w3_5, b6)

        if (!io.sentry.util.g_2.a) {
            val options = b1.j()
            val serverName = options.getServerName()
            // An explicit server name wins over the looked-up host name.
            if (serverName != null) {
                result["server.address"] = j_2(w3_5.apiName(), serverName)
            } else if (options.isAttachServerName()) {
                val g0 = g0_2.a()
                // Refresh the cached host name once it has expired
                if (g0.c < System.currentTimeMillis() && g0.d.compareAndSet(false, true)) {
                    g0.b()
                }

                // The cached name can still be null, and then no address is added.
                val hostName = g0.b
                if (hostName != null) {
                    result["server.address"] = j_2(w3_5.apiName(), hostName)
                }
            }
        }

        val user = b1.e.K()
        // Each user field is added only when present.
        if (user != null) {
            val id = user.b
            if (id != null) {
                result["user.id"] = j_2(w3_5.apiName(), id)
            }

            val name = user.c
            if (name != null) {
                result["user.name"] = j_2(w3_5.apiName(), name)
            }

            val email = user.a
            if (email != null) {
                result["user.email"] = j_2(w3_5.apiName(), email)
            }
        }

        return result
    }
}
