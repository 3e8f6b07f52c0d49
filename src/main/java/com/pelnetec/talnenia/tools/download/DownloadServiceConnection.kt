/*
 * Hands the bound service's binder to a DownloadManager and flushes its queued listeners.
 */
package com.pelnetec.talnenia.tools.download

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class DownloadServiceConnection(
    val manager: DownloadManager
) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val pendingListeners = manager.pendingListeners
        // A connection that arrives after release is ignored.
        if (manager.released) return
        manager.serviceConnected = true
        manager.binder = service as DownloadService.DownloadBinder
        manager.listener?.let { manager.requireBinder().addDownloadListener(it) }
        // Queued listeners move to activeListeners so onComplete can later remove them from the
        // binder.
        if (pendingListeners.isNotEmpty()) {
            pendingListeners.forEach { listener ->
                manager.requireBinder().addDownloadListener(listener)
                manager.activeListeners += listener
            }
            pendingListeners.clear()
        }
        manager.pendingTask?.stop()
        // Now that the binder is ready, protected books waiting for a connected service are
        // retried.
        manager.processProtectedBooks(null)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // The binder field is kept, and this flag keeps callers from using it.
        manager.serviceConnected = false
    }
}
