/*
 * Receives download lifecycle events for one entity; implementers must handle completion, error
 * and network waiting, while the other callbacks default to doing nothing.
 */
package com.pelnetec.talnenia.tools.download

import entity.store.serializers.Timestamp2

/**
 * 下载监听器接口
 **/
interface DownloadListener {
    fun onServiceStopped() {}

    fun onStale(entity: Timestamp2) {}

    fun onBeginning(entity: Timestamp2) {}


    /**
     * 开始等待中下载时回调
     */
    fun onWait(entity: Timestamp2, needEcho: Boolean) {}

    /**
     * 下载进度回调
     *
     * @params downloadedLength 已下载的字节
     * @params allLength 文件的总字节数
     */
    fun onDownloadingProgress(entity: Timestamp2, downloadedLength: Long, allLength: Long) {}

    /**
     * 下载暂停时回调
     */
    fun onPause(entity: Timestamp2) {}

    /**
     * 下载完成时候的回调
     */
    fun onComplete(entity: Timestamp2)

    /**
     * 下载错误时候的回调
     */
    fun onError(entity: Timestamp2, message: String)

    /**
     * DownloadManager calls this when preparation reports WAITING for a file, before any download
     * URL is known.
     */
    fun onNetworkWaiting(entity: Timestamp2)
}
