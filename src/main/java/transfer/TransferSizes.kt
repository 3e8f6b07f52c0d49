package transfer

import com.pelnetec.talnenia.entity.DownloadDataEntity
import com.pelnetec.talnenia.tools.download.TransferSpec
import com.pelnetec.talnenia.tools.download.TransferSpecV2

/** How many bytes a transfer still has to fetch, for the metered-network admission of a download. */
object TransferSizes {
    /**
     * A DRM v2 transfer fetches its whole artifact; a plain one the part of the file not yet
     * downloaded. Null when the size is not known.
     */
    @JvmStatic
    fun requiredBytes(data: DownloadDataEntity, transfer: TransferSpec): Long? {
        val bytes = if (transfer is TransferSpecV2) {
            transfer.artifact.size
        } else {
            if (data.fileSize <= 0L) return null
            data.fileSize - data.downloadSize.coerceIn(0L, data.fileSize)
        }
        return bytes.takeIf { it >= 0L }
    }
}
