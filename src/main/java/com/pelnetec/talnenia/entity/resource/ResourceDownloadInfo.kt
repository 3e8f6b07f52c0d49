/*
 * Holds one resource's download record: the expected file id, size and status, plus a nested
 * DownloadInfo describing what is stored locally. The companion mapper builds it from nullable
 * column values, and the two getters join the stored directory with either the saved file name or
 * the expected file id.
 */
package com.pelnetec.talnenia.entity.resource

import com.pelnetec.talnenia.constants.DownloadStatus
import kotlinx.serialization.Serializable

@Serializable
class ResourceDownloadInfo() {
    var resourceId: String = ""
    var fileId: String? = ""
    var fileSize: Long = 0
    var needUpgradeApp: Boolean = false
    var downloadStatus: DownloadStatus = DownloadStatus.EMPTY
    var downloadInfo: DownloadInfo? = null

    constructor(resourceId: String) : this(){
        this.resourceId = resourceId
    }
    val actualFilePath : String
        get() {
            // Builds a path only when both directory and saved name are non-empty; otherwise it
            // returns "".
            if(!this.downloadInfo?.fileDir.isNullOrEmpty() && !this.downloadInfo?.actualFileName.isNullOrEmpty()){
                return this.downloadInfo?.fileDir + this.downloadInfo?.actualFileName
            }
            return ""
        }
    val tempFilePath : String
        get() {
            // Missing parts become "", so with no downloadInfo and a null fileId the result is "".
            return (this.downloadInfo?.fileDir ?: "") + (this.fileId ?: "")
        }
    companion object {
        // 由各列数据映射为 ResourceDownloadInfo 对象
        fun mapper(fileId: String,resourceId: String,fileSize:Long?,downloadFileId: String?,downloadStatus: String?,fileDir: String?,actualFileName: String?,downloadSize: Long?,fileName: String?,fileType: String?): ResourceDownloadInfo {
            val info = ResourceDownloadInfo()
            info.fileId = fileId
            info.fileSize = fileSize ?: 0
            info.resourceId = resourceId
            info.downloadStatus = DownloadStatus.contentOf(downloadStatus)
            info.downloadInfo = DownloadInfo().apply {
                // Null columns become "" or 0, so downloadInfo is never null after mapping.
                this.fileId = downloadFileId ?: ""
                this.fileType = fileType ?: ""
                this.fileName = fileName ?: ""
                this.fileDir = fileDir ?: ""
                this.actualFileName = actualFileName ?: ""
                this.downloadSize = downloadSize ?: 0
            }
            // 已下载完成的文件与当前文件不同时，标记为需要更新
            if(!downloadFileId.isNullOrEmpty() && fileId.isNotEmpty() && downloadFileId != fileId && downloadStatus == DownloadStatus.COMPLETE.value){
                info.downloadStatus = DownloadStatus.UPDATE
            }else {
                info.downloadStatus = DownloadStatus.contentOf(downloadStatus)
            }
            return info
        }
    }
}
