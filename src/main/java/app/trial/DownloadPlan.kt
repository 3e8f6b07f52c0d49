package app.trial

import app.entity.DownloadTask
import com.pelnetec.talnenia.tools.download.DefaultTransfer
import com.pelnetec.talnenia.tools.download.DownloadSession3
import com.pelnetec.talnenia.tools.download.TransferSpec
import entity.store.serializers.Timestamp2

/**
 * Snapshot capturing everything needed to execute a download.
 */
data class DownloadPlan(
    val fileId: String,
    val downloadEntity: DownloadTask,
    val urlEntity: Timestamp2,
    val transfer: TransferSpec = DefaultTransfer,
    /** When true, the download is already complete. */
    val alreadyComplete: Boolean = false,
    /** Optional existing download session. */
    val session: DownloadSession3? = null
)
