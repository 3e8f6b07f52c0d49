package com.pelnetec.talnenia.ui.reader.readium

import android.util.Log
import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap

/** Members of ReadiumDiskCache that nothing in the app calls; moved out unchanged: they need Glide's disk-cache internals (DiskLruCacheWrapper) and Play services measurement internals, which exist nowhere in the project. */
// old header: class ReadiumDiskCache : xa.a_2 {
private class ReadiumDiskCachePending {
    constructor(store: qe.x3_2?) {
        this.store = store
    }

    override fun a(key: ta.g_2?): File? {
        val safeKey = (keyFactory as e9.a_2).w(key)
        if (Log.isLoggable("DiskLruCacheWrapper", 2)) {
            Log.v("DiskLruCacheWrapper", "Get: Obtained: $safeKey for for Key: $key")
        }
        return try {
            val value = getDiskCache().r(safeKey)
            if (value != null) (value.a as Array<File>)[0] else null
        } catch (e: IOException) {
            if (Log.isLoggable("DiskLruCacheWrapper", 5)) {
                io.sentry.android.core.AppLog.warn("DiskLruCacheWrapper", "Unable to get from disk cache", e)
            }
            null
        }
    }

    /**
     * Writes for the same key are serialized through a per-key lock whose holder count is raised
     * here and released in the finally block below.
     */
    override fun b(key: ta.g_2?, writer: io.sentry.android.sqlite.SdkRepository) {
        val safeKey = (keyFactory as e9.a_2).w(key)
        val r = entries as android.support.v4.media.session.r

        val lockInfo: xa.b_2
        synchronized(r) {
            // A key that is already being written reuses its lock record, and the holder count
            // counts every concurrent writer.
            val info = (r.b as HashMap<String, xa.b_2>).get(safeKey)
            if (info != null) {
                lockInfo = info
            } else {
                val pool = (r.c as xa.c_2).a_4 as ArrayDeque<xa.b_2>
                val poolInfo = synchronized(pool) {
                    pool.poll()
                }
                // A new record comes from the shared pool when one is free, and is allocated
                // otherwise.
                val created = poolInfo ?: xa.b_2()
                (r.b as HashMap<String, xa.b_2>).put(safeKey, created)
                lockInfo = created
            }
            lockInfo.b++
        }

        // The lock is taken outside the monitor on r, so a slow write blocks only writers of the
        // same key.
        lockInfo.a.lock()
        try {
            if (Log.isLoggable("DiskLruCacheWrapper", 2)) {
                Log.v("DiskLruCacheWrapper", "Put: Obtained: $safeKey for for Key: $key")
            }
            val editor = try {
                val cache = getDiskCache()
                val existing = cache.r(safeKey)
                // The first completed write wins; a later put for a present key writes nothing.
                if (existing != null) {
                    return
                }
                // With the per-key lock held, a null editor means another edit is still open for
                // this key.
                val current = cache.l(safeKey)
                    ?: throw IllegalStateException("Had two simultaneous puts for: $safeKey")
                try {
                    val file = current.k()
                    if ((writer.b as ta.d_2).e(writer.c, file, writer.d as ta.j_2)) {
                        val cacheInstance = current.e as qa.c_2
                        qa.c_2.b(cacheInstance, current, true)
                        current.b = true
                    }
                } catch (e: Throwable) {
                    // A failed write aborts the edit only if it was not committed. Abort errors
                    // are swallowed so the original exception propagates.
                    if (!current.b) {
                        try {
                            current.b()
                        } catch (ignored: IOException) {
                        }
                    }
                    throw e
                }
                if (current.b) {
                    return
                }
                current
            } catch (e: IOException) {
                if (Log.isLoggable("DiskLruCacheWrapper", 5)) {
                    io.sentry.android.core.AppLog.warn("DiskLruCacheWrapper", "Unable to put to disk cache", e)
                }
                return
            }
            // the write was not committed: abort the edit
            try {
                editor.b()
            } catch (ignored: IOException) {
            }
        } finally {
            (entries as android.support.v4.media.session.r).U(safeKey)
        }
    }

    @Synchronized
    @Throws(IOException::class)
    fun getDiskCache(): qa.c_2 {
        // The cache is opened lazily on first use, and @Synchronized ensures only one instance is
        // created.
        if (store == null) {
            store = qa.c_2.v(cacheDirectory as File?, accumulatedSize)
        }
        return store as qa.c_2
    }

    fun tryAddEntry(time: Long, c3Entry: com.google.android.gms.internal.measurement.c3_2): Boolean {
        if (entries == null) {
            entries = ArrayList<com.google.android.gms.internal.measurement.c3_2>()
        }
        if (cacheDirectory == null) {
            cacheDirectory = ArrayList<Long>()
        }

        val keys = entries as ArrayList<com.google.android.gms.internal.measurement.c3_2>
        val times = cacheDirectory as ArrayList<Long>

        // only entries of the same hour are collected together
        if (keys.isNotEmpty()) {
            val first = keys[0]
            val firstHour = (first.u() / 1000L) / 60L / 60L
            val entryHour = (c3Entry.u() / 1000L) / 60L / 60L
            if (firstHour != entryHour) return false
        }

        val newSize = accumulatedSize + c3Entry.k()
        val host = store as qe.x3_2
        // When f1 is true, the first entry is accepted whatever its size. After that, an entry is
        // rejected once the running total would reach the limit, which is clamped to at least 0.
        if (host.c0().f1(null, qe.a0_2.d1)) {
            if (keys.isNotEmpty()) {
                host.c0()
                if (newSize >= maxOf(0, qe.a0_2.j.a(null) as Int)) {
                    return false
                }
            }
        } else {
            host.c0()
            if (newSize >= maxOf(0, qe.a0_2.j.a(null) as Int)) {
                return false
            }
        }

        // The entry is added before the count check, so false can mean rejected or
        // accepted-and-now-full.
        accumulatedSize = newSize
        keys.add(c3Entry)
        times.add(time)

        val size = keys.size
        host.c0()
        // The count limit is clamped to at least 1. With a limit of 1, the first added entry
        // already returns false.
        if (size < maxOf(1, qe.a0_2.k.a(null) as Int)) {
            return true
        }

        return false
    }

    fun resetTimestamp() {
        val host = store as qe.w0_2
        host.V0()
        val now = System.currentTimeMillis()
        val prefsInfo = host.Z0()
        // apply() writes asynchronously. Both removals and the new timestamp are committed
        // together as one edit.
        val prefsEd = prefsInfo.edit()
        prefsEd.remove(cacheDirectory as String?)
        prefsEd.remove(entries as String?)
        prefsEd.putLong(keyFactory as String?, now)
        prefsEd.apply()
    }
}
