package drm

import android.database.Cursor
import android.database.sqlite.SQLiteException
import app.configcache.ConfigCache
import app.configcache.EventLog
import app.configcache.ProtoUtils
import app.configcache.RawEvent
import app.configcache.ServiceHost
import checks.Requirements
import com.google.android.gms.internal.measurement.b3_2
import com.google.android.gms.internal.measurement.c3_2
import com.google.android.gms.internal.measurement.i5_2
import java.io.IOException
import java.util.Collections

// The raw-event reader role of TrialGate (over a ConfigCache), moved out of the class: it needs
// Play measurement internals that are still missing. The two constructors became these factories.

fun TrialGate(store: ConfigCache, key: String): TrialGate {
    Requirements.notEmpty(key)
    // With mark at -1 the query "rowid > -1" matches every row, so reading starts from the
    // first event.
    return TrialGate(store as Any, key, -1L)
}

fun TrialGate(store: ConfigCache, key: String, timestamp: Long): TrialGate {
    Requirements.notEmpty(key)
    // Reading starts after the newest event older than timestamp, so only events at or after
    // it are returned. When there is no such row the default -1 reads from the start.
    val mark = store.queryLong(
        "select rowid from raw_events where app_id = ? and timestamp < ? order by rowid desc limit 1",
        arrayOf(key, timestamp.toString()),
        -1L
    )
    return TrialGate(store as Any, key, mark)
}

// Reads up to 1000 raw events after the last seen rowid and advances [mark]
fun TrialGate.readRawEvents(): List<RawEvent> {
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
