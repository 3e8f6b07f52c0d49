package app.callbacks3

import app.holder.m
import app.converter.IndexedConverter
import app.ui.LoginStep
import android.view.View
import android.widget.ImageView
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.fragment.app.k0_2
import com.stripe.android.challenge.confirmation.IntentConfirmationChallengeActivity
import com.stripe.android.challenge.confirmation.WebViewError
import com.stripe.android.challenge.confirmation.WebViewErrorHandler
import com.stripe.android.core.networking.NetworkTypeDetector
import com.stripe.android.ui.core.cardscan.DefaultPaymentCardRecognitionClient
import com.stripe.android.view.CardWidgetViewModel
import com.stripe.android.view.PaymentAuthWebViewActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderCallback2
import app.dispatch4.DispatchFunction
import io.github.zentelin.krdb.internal.interop.DataInitializationCallback
import io.sentry.a6_2
import io.sentry.android.core.s0_2
import io.sentry.android.navigation.SentryNavigationListener
import io.sentry.android.replay.capture.q_2
import io.sentry.h3_2
import io.sentry.m3_2
import io.sentry.m5_2
import io.sentry.SentryLevel as s4_2
import io.sentry.u0_2
import io.sentry.v5_2
import io.sentry.y5_2
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import app.talnenia.functions.r
import org.readium.r2.navigator.pager.R2EpubPageFragment
import t4.c2_2
import t4.w_2

/**
 * Members of CallbackAdapter that nothing in the app calls; moved out unchanged: they need Sentry, Stripe,
 * Readium and Google transport internals (obfuscated types that exist nowhere). The only constructor call
 * in the project, CallbackAdapter(12, dispatcher) in app/ui/lifecycle/BackCallbackSubscriber.java (itself
 * built by nothing), passes a RecordFactoryC, which none of these roles accepts.
 */
private class CallbackAdapterPending(val branch: Int, val target: Any?): dd.b_2, sf.g_2, WebViewErrorHandler, ts.a_2, te.f_2, w_2, DataInitializationCallback, a6_2, m3_2, io.sentry.util.d_2, h3_2 {

    /**
     * Branch 23 is fixed here, so h() names the event after b's class, and d is not kept.
     */
    constructor(d: io.sentry.android.fragment.d_2, b: k0_2) : this(23, b)

    override fun b(y5: y5_2) {
        val v5 = target as v5_2
        val q = v5.q
        if (q != null) {
            q.b(y5)
        }
        val f1 = v5.f
        val r1 = v5.r
        if (r1.h != null) {
            if (r1.g) {
                // Wait until every child span has finished.
                for (item in v5.c) {
                    val y51 = item as y5_2
                    // A child counts as finished when g is true or b is non-null, and the first
                    // unfinished child returns before t() is called. An empty list falls through
                    // to t().
                    if (y51.g || y51.b != null) {
                        continue
                    }
                    return
                }
            }
            v5.t()
            return
        }
        // This is only reached when r1.h is null.
        if (f1.a) {
            v5.x(f1.b, null)
        }
    }

    override fun h(u0: u0_2) {
        when(branch) {
            20 -> {
                val a2  = (target as s0_2).a
                // The time is written only while it is still 0, so the first event that carries a
                // date keeps its time and later events are ignored.
                if(a2.get() == 0L) {
                    (u0.q()?.a?.clone() as Date?)?.let {
                        a2.set(it.time)
                    }
                }
            }
            21 -> {
                val ab = target as AtomicBoolean
                // The flag is set only when the event has a date, and it is never cleared here.
                u0.q()?.a?.clone()?.let {
                    ab.set(true)
                }
            }
            22 -> {
                val f = target as io.sentry.android.core.internal.gestures.f_2
                app.menu.G(app.integration.TaskDispatcher(14, f, u0))
            }
            23 -> {
                val k0 = target as k0_2
                // A local or anonymous class has no canonical name, so the simple name is used
                // instead.
                u0.x(k0.javaClass.canonicalName?: k0.javaClass.simpleName)
            }
            24 -> {
                val listener = target as SentryNavigationListener
                app.menu.G(app.integration.TaskDispatcher(15, listener, u0))
            }
            25 -> {
                val e = target as io.sentry.android.replay.capture.h_2
                u0.i(e.j())
            }
            else -> {
                val e = target as q_2
                u0.i(e.j())
                val s =  app.menu.F()
                // Null is stored when F() returns null.
                e.l.setValue(e, io.sentry.android.replay.capture.e_2.q[2], if (s != null) r.L0('.', s, s) else null)
            }
        }
    }

    /**
     * The argument is ignored, and m(29) is always passed.
     */
    override fun c(m1: m) {
        (target as u0_2).t(m(29))
    }

    /**
     * Creates the persisted breadcrumbs queue; the file is deleted and opened once more
     * if it cannot be opened the first time.
     */
    override fun d(): Any? {
        when(branch) {
            27 -> {
                return (target as io.sentry.cache.b_2).a.getSerializer()
            }
            else -> {
                val cache = target as io.sentry.cache.e_2
                val options: m5_2 = cache.a
                val dir = io.sentry.cache.a_2.b(options, ".scope-cache")
                val queue: io.sentry.cache.tape.d_2
                if (dir == null) {
                    options.getLogger().m(s4_2.INFO, "Cache dir is not set, cannot store in scope cache")
                    // Without a cache dir, a queue with no file behind it is used, and breadcrumbs
                    // are not persisted.
                    queue = io.sentry.cache.tape.b_2()
                } else {
                    val breadcrumbsFile = File(dir, "breadcrumbs.json")
                    val queueFile = try {
                        val maxBreadcrumbs = options.getMaxBreadcrumbs()
                        val raf: RandomAccessFile = io.sentry.cache.tape.g_2.p(breadcrumbsFile)
                        try {
                            io.sentry.cache.tape.g_2(breadcrumbsFile, raf, maxBreadcrumbs)
                        } catch (t: Throwable) {
                            // This closes the handle opened just above before the error leaves, so
                            // a failed open keeps no file handle. An IOException then reaches the
                            // retry below.
                            raf.close()
                            throw t
                        }
                    } catch (e: IOException) {
                        try {
                            // Deleting the file discards any breadcrumbs it held so that the queue
                            // can start empty.
                            breadcrumbsFile.delete()
                            val maxBreadcrumbs = options.getMaxBreadcrumbs()
                            val raf: RandomAccessFile = io.sentry.cache.tape.g_2.p(breadcrumbsFile)
                            try {
                                io.sentry.cache.tape.g_2(breadcrumbsFile, raf, maxBreadcrumbs)
                            } catch (t: Throwable) {
                                raf.close()
                                throw t
                            }
                        } catch (e2: IOException) {
                            options.getLogger().e(s4_2.ERROR, "Failed to create breadcrumbs queue", e2)
                            // After a second failure, the queue with no file behind it is
                            // returned, and the converter is never attached.
                            return io.sentry.cache.tape.b_2()
                        }
                    }
                    val converter = IndexedConverter(28, cache)
                    queue = io.sentry.cache.tape.c_2(queueFile, converter)
                }
                return queue
            }
        }
    }

    override fun invoke(e1: WebViewError) {
        val e = target as IntentConfirmationChallengeActivity
        IntentConfirmationChallengeActivity.k(e, e1)
    }

    override fun onApplyWindowInsets(view: View, c2: c2_2): c2_2 {
        when(branch) {
            10 -> {
                return PaymentAuthWebViewActivity.l(target as PaymentAuthWebViewActivity, view, c2)
            }
            11 -> {
                val activity = target as ReadiumReaderActivity
                // Branch 11 and the default branch return the insets unchanged rather than
                // replacing them.
                val b2 = c2.a.i(1).b
                activity.I0((view as ImageView), activity.K?.r() == true, b2)
                return c2
            }
            else -> {
                val fragment = target as R2EpubPageFragment
                fragment.p()
                return c2
            }
        }
    }

    override fun f(): Any? {
        when(branch) {
            0 -> {
                val j = target as cd.j_2
                val e1 = yc.a_2.e
                val i = a8.i_2()
                i.a = null
                i.b = ArrayList<Any?>()
                i.c = null
                i.d = ""
                val map = HashMap<Any?, Any?>()
                val database = j.b()
                database.beginTransaction()
                val a: yc.a_2
                try {
                    a = cd.j_2.v(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()), ad.b_2(j, map, i, 3)) as yc.a_2
                    // This is marked successful only after the cursor is read, so an exception
                    // rolls the transaction back.
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return a
            }
            1 -> {
                val j = target as cd.j_2
                // This is the cutoff time. For example, with d() = 1_000_000 and j.d.d = 600_000,
                // rows older than 400_000 go.
                val l = j.b.d() - j.d.d
                val database = j.b()
                return database.run {
                    beginTransaction()
                    try {
                        val ss = arrayOf<String>(l.toString())
                        // Rows are counted per transport before the delete, in the same
                        // transaction, so the reported counts match the rows removed.
                        val cursor = rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", ss)
                        try {
                            while (cursor.moveToNext()) {
                                j.p(cursor.getInt(0), yc.c_2.MESSAGE_TOO_OLD, cursor.getString(1))
                            }
                        } finally {
                            cursor.close()
                        }
                        val delete = delete("events", "timestamp_ms < ?", ss)
                        setTransactionSuccessful()
                        // This is the number of rows deleted, and it becomes the result of f().
                        delete
                    } finally {
                        endTransaction()
                    }
                }
            }
            2 -> {
                val i = ((target as bd.k_2).i as cd.j_2)
                val database = i.b()
                database.run {
                    beginTransaction()
                    try {
                        // Clearing the dropped counts and stamping the upload time share one
                        // transaction, so either both happen or neither does.
                        compileStatement("DELETE FROM log_event_dropped").execute()
                        compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + i.b.d()).execute()
                        setTransactionSuccessful()
                    } finally {
                        endTransaction()
                    }
                }
                return null
            }
            else -> {
                val i = target as a8.i_2
                // s0 is called once for each item that k() returns, always with 1 and false.
                for (iterable in (i.b as cd.j_2).k(cd.f_2(0)) as Iterable<vc.i_2>) { (i.c as ma.d_2).s0(iterable, 1, false) }
                return null
            }
        }
    }

    override fun get(): Any? {
        return when(branch) {
            7 -> { (target as NetworkTypeDetector).invoke() }
            else -> CardWidgetViewModel.Factory.a(target as CardWidgetViewModel.Factory)
        }
    }

    override fun onSuccess(o: Any?) {
        when(branch) {
            8 -> DefaultPaymentCardRecognitionClient.c(target as LoginStep, o)
            15 -> CredentialProviderPlayServicesImpl.`$r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc`(target as e5.d_2, o)
            16 -> (target as ReaderCallback2).invoke(o)
            else -> (target as DispatchFunction).invoke(o)
        }
    }

    /**
     * This only ever sets the flag to true and never resets it.
     */
    override fun invoke() { (target as kotlin.jvm.internal.w_2).a = true }
}
