/*
 * Turns download events into row refreshes on a store adapter. For kind 2, every callback casts
 * target to BookStoreAdapter, looks up the entity's row and calls notifyItemChanged with a
 * DownloadOption payload carrying the new state, so only that row rebinds. Any other kind does
 * nothing. A target of another type makes the cast throw ClassCastException.
 */
package app.shelf

import app.constants.DownloadState
import app.store.DownloadOption
import com.pelnetec.talnenia.ui.read.BookStoreAdapter
import entity.store.serializers.Timestamp2

/**
 * The kind-2 role of DownloadStateListener (the store's BookStoreAdapter) that nothing in the app
 * builds (no DownloadStateListener(2, ...)); moved out unchanged: it needs members that exist
 * nowhere (BookStoreAdapter.findSectionIndex).
 */
private class DownloadStateListenerPending(private val kind: Int, private val target: Any) {
    /**
     * Reports WAIT, the same state onWait reports when isWait is true, so the row cannot tell the
     * two cases apart.
     */
    fun onNetworkWaiting(entity: Timestamp2) {
        when (kind) {
            2 -> with(target as BookStoreAdapter) {
                // This is the only callback that checks the index and the file id before
                // notifying.
                val p = findSectionIndex(entity)
                // Blank file ids and books absent from the section list are skipped.
                if (!entity.zone.isBlank() && p >= 0) notifyItemChanged(
                    p,
                    DownloadOption(DownloadState.WAIT)
                )
            }
        }
    }

    /**
     * When isWait is true the row shows WAIT, and when it is false the row shows CANCEL.
     */
    fun onWait(entity: Timestamp2, isWait: Boolean) {
        when (kind) {
            2 -> with(target as BookStoreAdapter) {
                notifyItemChanged(
                    findSectionIndex(entity),
                    DownloadOption(if (isWait) DownloadState.WAIT else DownloadState.CANCEL)
                )
            }
        }
    }

    fun onComplete(entity: Timestamp2) {
        when (kind) {
            2 -> with(target as BookStoreAdapter) {
                notifyItemChanged(
                    findSectionIndex(entity),
                    DownloadOption(DownloadState.COMPLETE)
                )
            }
        }
    }

    fun onError(entity: Timestamp2, errorDesc: String) {
        when (kind) {
            2 -> with(target as BookStoreAdapter) {
                notifyItemChanged(
                    findSectionIndex(entity),
                    DownloadOption(DownloadState.ERROR)
                )
            }
        }
    }

    /**
     * Like the other state changes, PAUSE sends the payload with only a state and no sizes.
     */
    fun onPause(entity: Timestamp2) {
        when (kind) {
            2 -> with(target as BookStoreAdapter) {
                notifyItemChanged(
                    findSectionIndex(entity),
                    DownloadOption(DownloadState.PAUSE)
                )
            }
        }
    }

    fun onBeginning(entity: Timestamp2) {
        when (kind) {
            2 -> with(target as BookStoreAdapter) {
                notifyItemChanged(findSectionIndex(entity), DownloadOption(DownloadState.BEGIN))
            }
        }
    }

    /**
     * The sizes travel in the payload with the state, so for example a downloadSize of 512 and a
     * totalSize of 2048 let the row draw 512 of 2048.
     */
    fun onDownloadingProgress(entity: Timestamp2, downloadSize: Long, totalSize: Long) {
        when (kind) {
            2 -> with(target as BookStoreAdapter) {
                notifyItemChanged(
                    findSectionIndex(entity),
                    DownloadOption(DownloadState.DOWNLOADING, downloadSize, totalSize)
                )
            }
        }
    }
}
