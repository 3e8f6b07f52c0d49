/*
 * Bound service whose onBind always returns the same DownloadBinder and which owns a task pool
 * built with 3. onDestroy tears things down in order: it warns if binder.tasks still holds
 * entries, clears pending entries, closes the pool, drops listeners, then empties the binder's
 * handler.
 */
package com.ralterix.lib.download

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import download.DownloadBinder
import failure.Failures
import okhttp3.OkHttpClient.Builder as ActionKind
import okhttp3.OkHttpClient as BookDetailSwitchMaps
import java.util.concurrent.TimeUnit
import reader.EngineVoice

class ADownloadService : Service() {
    val binder = DownloadBinder()
    val taskPool = EngineVoice(3)

    override fun onBind(intent: Intent?): IBinder = binder

    val timeout = 60L
    override fun onCreate() {
        super.onCreate()
        // Connect, read and write timeouts are each set to timeout, so 60 seconds.
        val b: BookDetailSwitchMaps = BookDetailSwitchMaps(ActionKind().apply {
            connectTimeout(timeout, TimeUnit.SECONDS)
            readTimeout(timeout, TimeUnit.SECONDS)
            writeTimeout(timeout, TimeUnit.SECONDS)
        })

    }

    override fun onDestroy() {
        val iterator = binder.tasks.values.iterator()
        // reports, without stopping, when any task is still registered
        if (iterator.hasNext()) Log.w("ADownloadService", Failures.fromNext(iterator))
        // Queued entries are dropped before taskPool is
        // closed.
        binder.pending.clear()
        taskPool.close()
        binder.listeners.clear()
        // Passing null removes every pending callback and message on the handler, not only those
        // posted with a given token.
        binder.handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
