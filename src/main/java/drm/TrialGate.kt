package drm

import android.database.Cursor
import android.database.sqlite.SQLiteException
import app.configcache.ConfigCache
import app.configcache.EventLog
import app.configcache.ProtoUtils
import app.configcache.RawEvent
import app.configcache.ServiceHost
import app.tts4.CurrentTimeSource
import app.tts4.Verdict
import app.vault.UserScope
import drm.UserResourceRef as ActivationTicket
import checks.Requirements
import com.google.android.gms.internal.measurement.b3_2
import com.google.android.gms.internal.measurement.c3_2
import com.google.android.gms.internal.measurement.i5_2
import sensor.velocity.AxisVelocityTracker
import sensor.velocity.VelocityMode
import java.io.IOException
import java.util.Collections
import java.util.concurrent.CancellationException

/**
 * The three slots mean different things for each constructor: a raw-event reader over a
 * ConfigCache, a throttle clock, a pair of velocity trackers, or a user and epoch guard. Each
 * method expects the matching constructor.
 */
class TrialGate {
    @JvmField val owner: Any
    @JvmField var value: Any? = null
    @JvmField var mark: Long = 0L

    constructor(store: ConfigCache, key: String) {
        owner = store
        Requirements.notEmpty(key)
        value = key
        // With mark at -1 the query "rowid > -1" matches every row, so reading starts from the
        // first event.
        mark = -1L
    }

    constructor(store: ConfigCache, key: String, timestamp: Long) {
        owner = store
        Requirements.notEmpty(key)
        value = key
        // Reading starts after the newest event older than timestamp, so only events at or after
        // it are returned. When there is no such row the default -1 reads from the start.
        mark = store.queryLong(
            "select rowid from raw_events where app_id = ? and timestamp < ? order by rowid desc limit 1",
            arrayOf(key, timestamp.toString()),
            -1L
        )
    }

    constructor(variant: Int) {
        when (variant) {
            1 -> {
                // value stays null here, so the first throttle call is accepted.
                mark = 1000L
                owner = CurrentTimeSource
            }
            2 -> {
                // Each axis gets its own tracker, and both use the same strategy.
                val strategy = VelocityMode.Lsq2
                owner = AxisVelocityTracker(false, strategy)
                value = AxisVelocityTracker(false, strategy)
            }
            else -> owner = Any()
        }
    }

    constructor(interval: Long, clock: Function0<*>) {
        mark = interval
        owner = clock
    }

    constructor(owner: UserScope, runner: EpochBlockingRunner?, epoch: Long) {
        this.owner = owner
        value = runner
        mark = epoch
    }

    // x is packed in the high 32 bits, y in the low 32 bits
    fun recordSample(elapsed: Long, packed: Long) {
        (owner as AxisVelocityTracker).addPoint(elapsed, Float.fromBits((packed shr 32).toInt()))
        (value as AxisVelocityTracker).addPoint(elapsed, Float.fromBits((packed and 0xffffffffL).toInt()))
    }

    fun createTicket(resourceId: String, kind: String, artifactId: String, contextKey: String?): ActivationTicket? {
        val ticket: ActivationTicket?
        synchronized(owner) {
            val userId = value as String?
            ticket = if (userId != null) {
                ActivationTicket(userId, mark, resourceId, kind, artifactId, contextKey)
            } else {
                null
            }
        }
        return ticket
    }

    // Refuses while no more than [mark] has passed since the last accepted call
    @Synchronized
    fun throttle(): Verdict {
        val now = ((owner as Function0<*>).invoke() as Number).toLong()
        val last = value as Long?
        val elapsed: Long? = if (last != null) now - last else null
        // With mark 1000 and a last accepted call at 5000, a call at 5800 is refused with 800. A
        // call at 6001 is accepted and becomes the new last time. Refused calls never move the
        // last time.
        if (elapsed != null && elapsed <= mark) {
            return Verdict(false, elapsed)
        }
        value = now
        return Verdict(true, elapsed)
    }

    fun isTrialActive(): Boolean {
        if ((owner as UserScope).isCurrent()) {
            val runner = value as EpochBlockingRunner?
            if (runner == null || runner.isReady()) {
                return true
            }
        }
        return false
    }

    fun ensureActive() {
        if (!isTrialActive()) {
            throw CancellationException("trial purchase superseded")
        }
    }

    fun runIfUser(user: String, function: () -> Any?): Any? {
        val result: Any?
        synchronized(owner) {
            // function runs while the lock on owner is held, so it must not wait on anything that
            // needs the same lock.
            result = if ((value as String?) == user) function() else null
        }
        return result
    }

    // Runs [complete] only if the ticket still belongs to the current user and epoch
    // and [current] still reports the ticket's artifact
    fun completeIfCurrent(
        ticket: ActivationTicket,
        current: () -> Any?,
        complete: () -> Any?
    ): Boolean {
        var completed: Boolean
        synchronized(owner) {
            val sameUser = (value as String?) == ticket.userId
            completed = false
            if (sameUser && mark == ticket.version) {
                val state = current()
                // The state must equal the Pair exactly. A null contextKey matches only a null
                // second element.
                if (state == Pair(ticket.artifactId, ticket.contextKey)) {
                    complete()
                    completed = true
                }
            }
        }
        return completed
    }

    fun runIfTicketValid(
        ticket: ActivationTicket,
        action: () -> Any?
    ): Boolean {
        var ran: Boolean
        synchronized(owner) {
            // This is the same user and epoch check as completeIfCurrent, without the artifact
            // check.
            if ((value as String?) == ticket.userId && mark == ticket.version) {
                action()
                ran = true
            } else {
                ran = false
            }
        }
        return ran
    }

    // Reads up to 1000 raw events after the last seen rowid and advances [mark]
    fun readRawEvents(): List<RawEvent> {
        val store = owner as ConfigCache
        val list = ArrayList<RawEvent>()
        var result: List<RawEvent> = list
        val appId = value as String?
        val selectionArgs = arrayOf(appId, mark.toString())
        var cursor: Cursor? = null
        try {
            cursor = store.getDatabase().query(
                "raw_events",
                arrayOf("rowid", "name", "timestamp", "metadata_fingerprint", "data", "realtime"),
                "app_id = ? and rowid > ?",
                selectionArgs,
                null,
                null,
                "rowid",
                "1000"
            )
            if (cursor.moveToFirst()) {
                do {
                    val rowId = cursor.getLong(0)
                    val metadataFingerprint = cursor.getLong(3)
                    val realtime = cursor.getLong(5) == 1L
                    val data = cursor.getBlob(4)
                    // mark advances even for rows whose data fails to merge, so a bad row is
                    // skipped and not read again.
                    if (rowId > mark) {
                        mark = rowId
                    }
                    val builder: i5_2 = try {
                        ProtoUtils.merge(c3_2.z(), data) as b3_2
                    } catch (e: IOException) {
                        val log = (store.host as ServiceHost).logger
                        ServiceHost.ensureInitialized(log)
                        log.errors.log(EventLog.safeAppId(appId), e, "Data loss. Failed to merge raw event. appId")
                        // Inside a do-while, continue goes on to moveToNext, so the rows that
                        // follow are still read.
                        continue
                    }
                    val name = cursor.getString(1) ?: ""
                    builder.b()
                    (builder.b as c3_2).F(name)
                    val timestamp = cursor.getLong(2)
                    builder.b()
                    (builder.b as c3_2).G(timestamp)
                    list.add(RawEvent(rowId, metadataFingerprint, realtime, builder.e() as c3_2))
                } while (cursor.moveToNext())
            } else {
                // result changes only when the cursor is empty. After an SQLite error, the rows
                // added before it are returned.
                result = Collections.emptyList()
            }
        } catch (e: SQLiteException) {
            val log = (store.host as ServiceHost).logger
            ServiceHost.ensureInitialized(log)
            log.errors.log(EventLog.safeAppId(appId), e, "Data loss. Error querying raw events batch. appId")
        } finally {
            // The cursor is closed on every path, including a failed query.
            cursor?.close()
        }
        return result
    }
}
