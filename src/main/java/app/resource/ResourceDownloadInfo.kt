package app.resource

import app.constants.DownloadState
import app.files.FileUtils
import app.qrlogin.ModuleFactory
import kotlinx.serialization.Serializable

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
            lazy(
                LazyThreadSafetyMode.PUBLICATION,
                ModuleFactory(
                    23
                )
            ),
            null
        )
    }

    fun getLocalFilePath(): String {
        // Returns "" unless both fileDir and actualFileName are non-empty; a null downloadInfo
        // counts as empty.
        if (!downloadInfo?.fileDir.isNullOrEmpty() && !downloadInfo?.actualFileName.isNullOrEmpty()) {
            return FileUtils.joinPath(downloadInfo?.fileDir, downloadInfo?.actualFileName)
        }
        return ""
    }

    fun getFallbackFilePath(): String {
        // Unlike getLocalFilePath, this does no emptiness check: a null fileDir or fileId is
        // passed to joinPath as it is.
        return FileUtils.joinPath(downloadInfo?.fileDir, fileId)
    }

}
