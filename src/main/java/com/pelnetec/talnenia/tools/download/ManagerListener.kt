/*
 * Turns each per-entity listener callback into a manager dispatch tagged with the matching
 * TaskState2; pause maps to USER_STOP and network waiting to WAITING.
 */
package com.pelnetec.talnenia.tools.download

import entity.store.serializers.Timestamp2

/** Forwards [DownloadListener] callbacks to the manager. */
class ManagerListener(private val manager: DownloadSession) : DownloadListener {

    override fun onComplete(entity: Timestamp2) {
        DownloadSession.dispatchResult(manager, entity, TaskState2.COMPLETE)
    }

    override fun onError(entity: Timestamp2, errorDesc: String) {
        DownloadSession.dispatchResult(manager, entity, TaskState2.ERROR)
    }

    override fun onNetworkWaiting(entity: Timestamp2) {
        DownloadSession.dispatchResult(manager, entity, TaskState2.WAITING)
    }

    override fun onPause(entity: Timestamp2) {
        DownloadSession.dispatchResult(manager, entity, TaskState2.USER_STOP)
    }

    /**
     * A service stop carries no entity, so instead of dispatching it asks the task manager, if one
     * is set, to requeue everything.
     */
    override fun onServiceStopped() {
        manager.taskManager?.requeueAll()
    }

    override fun onStale(entity: Timestamp2) {
        DownloadSession.dispatchResult(manager, entity, TaskState2.STALE)
    }
}
