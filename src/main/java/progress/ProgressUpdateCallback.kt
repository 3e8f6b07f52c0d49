package progress

import app.constants.DownloadState
import app.shelf.ShelfBookAdapter
import app.store.DownloadOption
import bookmodel.DownloadProgressInfo

/**
 * Receives the download manager's per-file progress. Kind 11 redraws the shelf row of that file
 * with the progress as its payload.
 */
class ProgressUpdateCallback(private val kind: Int, private val target: Any) : (DownloadProgressInfo) -> Unit {
    override fun invoke(info: DownloadProgressInfo) {
        when (kind) {
            11 -> {
                val adapter = target as ShelfBookAdapter
                ShelfBookAdapter.notifyItemPayloadChanged(
                    adapter,
                    ShelfBookAdapter.indexOfBook(adapter, info),
                    DownloadOption(DownloadState.DOWNLOADING, info.downloadSize, info.totalSize),
                )
            }
            else -> throw IllegalArgumentException("unknown ProgressUpdateCallback kind $kind")
        }
    }
}
