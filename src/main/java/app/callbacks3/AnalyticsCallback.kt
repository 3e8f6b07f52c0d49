/*
 * Holds one of three callback jobs, picked by a branch code that each secondary constructor fixes
 * and that decides what first, second, third and delayMillis mean. Branch 0 feeds f(), which bumps
 * attempt counts for stored events, reports and deletes those at the retry limit, then records the
 * next request time. Branch 1 feeds d(), which enqueues analytics write and upload workers. Any
 * other code feeds a(), which schedules a wrapped task. Each method casts the fields for its own
 * branch, so calling it on an instance built for another branch fails with a cast error.
 */
package app.callbacks3

import androidx.work.Data
import androidx.work.WorkManager

import com.braintreepayments.api.core.AnalyticsUploadWorker
import com.braintreepayments.api.core.AnalyticsWriteToDbWorker

import io.sentry.i4_2

import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import app.scope.m

import org.json.JSONObject

class AnalyticsCallback private constructor(val branch: Int, val first: Any?, val second: Any?, val third: Any?, val delayMillis: Long): dd.b_2,
    rg.g_2, m{

    constructor(uploader: bd.k_2, events: Iterable<*>, transportContext: vc.i_2, delay: Long) :
            this(0, uploader, events, transportContext, delay)

    /**
     * The timestamp is kept in delayMillis and later sent as the "t" field.
     */
    constructor(eventName: String, timestamp: Long, event: ma.e_2, client: ma.h_2) :
            this(1, eventName, event, client, timestamp)

    /**
     * The caller supplies the branch; a() reads 2 as a Runnable task and any other value as a
     * Callable.
     */
    constructor(scheduler: rg.f_2, task: Any?, delay: Long, unit: TimeUnit, branch: Int) :
            this(branch, scheduler, task, unit, delay)

    /** Schedules the wrapped task on the scheduler's executor. */
    override fun a(k: ip.k_2): ScheduledFuture<*> {
        when(branch) {
            2 -> {
                val c1 = first as rg.f_2
                val d1 = second as Runnable
                val e = third as TimeUnit
                // delayMillis is passed together with the unit from third, so it counts in that
                // unit, not always in milliseconds.
                return c1.b.schedule(rg.d_2(c1, d1, k, 1), delayMillis, e)
            }
            else -> {
                val c1 = first as rg.f_2
                val d1 = second as Callable<*>
                val e = third as TimeUnit
                return c1.b.schedule(i4_2(c1, d1, k, 1), delayMillis, e)
            }
        }
    }

    /** Queues the analytics event for the database and schedules its upload. */
    override fun d(l1: d0.l1_2?, e: Exception?) {
        val c1 = first as String
        val d1 = second as ma.e_2
        val e1 = third as ma.h_2
        val a = d1.a
        val b1 = d1.b
        val c2 = d1.c
        val d2 = d1.d
        val e2 = d1.e
        val f1 = d1.f
        val c3 = e1.c
        // All casts run before this check, so with a null result nothing is enqueued.
        if (l1 == null) return

        val d3 = e1.d
        val b2 = e1.b
        val s =
            JSONObject()
                .put("event_name", c1)
                .put("t", delayMillis)
                .put("is_vault", c2)
                .put("tenant_name", "Braintree")
                .putOpt("paypal_context_id", a)
                .putOpt("link_type", b1)
                .putOpt("start_time", d2)
                .putOpt("end_time", e2)
                .putOpt("endpoint", f1)
                .toString()

        val map = HashMap<String, Any?>()
        val b3 = c3.b as String?
        map["authorization"] = b3
        map["analyticsJson"] = s
        val e3 = d3.e as ma.g_2
        map["sessionId"] = e3.a()
        val data = Data(map)
        Data.c(data)

        val m1 = io.sentry.util.LogWriterSetup(AnalyticsWriteToDbWorker::class.java)
        (m1.c as a8.o_2).e = data
        val p = m1.N()
        val c5 = d3.c as WorkManager
        val f = androidx.work.ExistingWorkPolicy.APPEND_OR_REPLACE

        val list = Collections.singletonList(p)
        val o = c5 as s7.o_2
        // With APPEND_OR_REPLACE under one fixed name, a new database write is chained after
        // pending ones instead of running beside them.
        s7.k_2(o, "writeAnalyticsToDb", f, list).M()

        val s1 = e3.a()
        val map1: HashMap<String, Any?> = HashMap()
        map1["authorization"] = b3
        // The upload data takes the configuration from the callback's result rather than from the
        // event.
        map1["configuration"] = l1.h as String?
        map1["sessionId"] = s1
        map1["integration"] = b2?.getStringValue()

        val data1 = Data(map1)
        Data.c(data1)

        val builder = io.sentry.util.LogWriterSetup(AnalyticsUploadWorker::class.java)
        val unit =TimeUnit.SECONDS
        (builder.c as a8.o_2).g = (unit.toMillis(30))

        // Headroom before a long overflow; with the 30 s delay, 30000 ms must stay below it.
        val l = Long.MAX_VALUE - System.currentTimeMillis()
        val c7 = builder.c as a8.o_2

        if (l <= c7.g) {
            throw IllegalArgumentException("The given initial delay is too large and will cause an overflow!")
        }
        c7.e = data1
        val p1 = builder.N()
        // The session id in the name plus KEEP leaves a pending upload for that session in place
        // instead of queuing another.
        val s2 = "uploadAnalytics".plus(s1)
        val f2 = androidx.work.ExistingWorkPolicy.KEEP
        val list2 = Collections.singletonList(p1)
        s7.k_2(o, s2, f2, list2).M()
    }

    /** Counts an upload attempt for the events, drops those that reached the retry limit and records the next request time. */
    override fun f(): Any? {
        val c1 = (first as bd.k_2)
        val d1 = (second as Iterable<*>)
        val e = third as vc.i_2

        val c2 = c1.c as cd.j_2
        // Skipping an empty batch avoids an empty IN clause and a needless transaction.
        if (d1.iterator().hasNext()) {
            val s = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in ".plus(cd.j_2.t(d1))
            val database = c2.b()
            database.run {
                beginTransaction()
                try {
                    compileStatement(s).execute()
                    val cursor = rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", null)
                    try {
                        while (cursor.moveToNext()) {
                            // Over-limit events are counted per transport and reported before the
                            // delete below removes them.
                            c2.p(cursor.getInt(0), yc.c_2.MAX_RETRIES_REACHED, cursor.getString(1))
                        }
                    } finally {
                        cursor.close()
                    }
                    // Uses the same 16-attempt threshold as the count, inside the same
                    // transaction, so exactly the reported rows go.
                    compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute()
                    setTransactionSuccessful()
                } finally {
                    endTransaction()
                }
            }

        }
        // Next request time is the clock value plus the delay, e.g. 1000 + 500 gives 1500.
        val l = (c1.g as ed.a_2).d() + delayMillis
        c2.k(cd.g_2(l, e))
        return null
    }
}
