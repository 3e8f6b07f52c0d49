/*
 * A mutable download record for one resource: its ids, size, upgrade flag, status and optional
 * file details. It is serialized by ResourceDownloadInfoSerializer, which reads the status
 * serializer from the companion array. toEntity copies it into the app's entity class, and the two
 * path methods derive file locations from downloadInfo.
 */
package app.resource

import app.constants.DownloadState
import app.util9.FileUtils
import com.pelnetec.talnenia.entity.resource.DownloadInfo
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.EnumSerializer

/**
 * Serialization is delegated entirely to the named serializer object.
 */
@Serializable(with = ResourceDownloadInfoSerializer::class)
class ResourceDownloadInfo() {
    var resourceId = ""

    var fileId: String? = ""
    var fileSize = 0L
    var needUpgradeApp = false
    var downloadStatus: DownloadState = DownloadState.EMPTY
    var downloadInfo: DownloadInfo? = null

    constructor(resourceId: String) : this() {
        this.resourceId = resourceId
    }

    companion object {
        // Only the downloadStatus element needs a lazily created serializer
        @JvmField
        val childSerializers: Array<Lazy<*>?> = arrayOf(
            null,
            null,
            null,
            null,
            lazy(LazyThreadSafetyMode.PUBLICATION) {
                EnumSerializer("com.pelnetec.talnenia.constants.DownloadStatus", DownloadState.values())
            },
            null
        )
    }

    /** The same download record as the app's entity copy, status mapped by its stored value. */
    fun toEntity(): com.pelnetec.talnenia.entity.resource.ResourceDownloadInfo =
        com.pelnetec.talnenia.entity.resource.ResourceDownloadInfo().also {
            it.resourceId = resourceId
            it.fileId = fileId
            it.fileSize = fileSize
            it.needUpgradeApp = needUpgradeApp
            // The status crosses types through its value and DownloadStatus.contentOf.
            it.downloadStatus = com.pelnetec.talnenia.constants.DownloadStatus.contentOf(downloadStatus.value)
            it.downloadInfo = downloadInfo
        }

    /**
     * Returns "" unless both fileDir and actualFileName are non-empty. For example, a dir of "/a"
     * with an empty name gives "".
     */
    fun getLocalFilePath(): String {
        if (!downloadInfo?.fileDir.isNullOrEmpty() && !downloadInfo?.actualFileName.isNullOrEmpty()) {
            return FileUtils.joinPath(downloadInfo?.fileDir, downloadInfo?.actualFileName)
        }
        return ""
    }

    /**
     * Unlike getLocalFilePath, this does no emptiness check, and passes a possibly null dir and
     * fileId straight to joinPath.
     */
    fun getFallbackFilePath(): String {
        return FileUtils.joinPath(downloadInfo?.fileDir, fileId)
    }

}
