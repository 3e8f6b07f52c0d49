/*
 * Carries a download that is ready for the service as one kind of DownloadOutcome: its url entity,
 * its data, a transfer spec that falls back to DefaultTransfer, and an optional session.
 */
package com.pelnetec.talnenia.tools.download

import com.pelnetec.talnenia.entity.DownloadDataEntity
import entity.store.serializers.Timestamp2

data class ReadyState(
    val url: Timestamp2,
    val data: DownloadDataEntity,
    val transfer: TransferSpec = DefaultTransfer,
    val session: DownloadSession3? = null,
) : DownloadOutcome() {
    override fun toString(): String =
        "Ready(url=$url, data=$data, transfer=$transfer, session=$session)"

    companion object {
        /** The same ready state, bound to [session]. */
        fun withSession(state: ReadyState, session: DownloadSession3): ReadyState = state.copy(session = session)
    }
}
