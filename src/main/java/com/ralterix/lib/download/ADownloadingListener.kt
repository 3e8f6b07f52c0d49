/*
 * Receives a download's lifecycle callbacks; every method has a default, so implementers override
 * only what they need.
 */
package com.ralterix.lib.download

import java.io.File

interface ADownloadingListener {

    /**
     * 下载等待
     */
    fun onWait(entity : ADownloadEntity) {}

    /**
     * 取消等待
     */
    fun onCancelWait(entity : ADownloadEntity) {}

    fun onBegin(entity : ADownloadEntity) {}

    fun onPause(entity : ADownloadEntity) {}

    fun onDownloading(entity : ADownloadEntity,downloadedLength : Long,totalLength : Long) {}

    fun onException(entity : ADownloadEntity,errorCode : Int,errorMsg : String) {}

    fun onComplete(entity : ADownloadEntity) {}

    // ==========【如果想自己处理下载好后的文件】========= //

    /**
     * 是否拦截文件处理
     */
    fun isInterceptToDealFile(entity : ADownloadEntity): Boolean {
        // Returning true makes ADownloadTask pass the finished temp file to dealCompleteFile
        // instead of renaming it.
        return false
    }
    fun dealCompleteFile(entity : ADownloadEntity,file: File): DealDownloadFileEntity {
        return DealDownloadFileEntity()
    }
}
