/*
 * Tracks one file download's cancel and finish flags and fires a callback supplied by the caller
 * at most once. complete sets the flags and then tries the callback. A callback set only after
 * complete has run is not fired by that call, though a later invokeCallback would fire it.
 */
package com.pelnetec.talnenia.tools.download

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** 后台下载任务。[onFinish] 最多回调一次。 */
class DownloadJob(
    val owner: DownloadOperationQueue,
    val session: DownloadSession3,
    val fileId: String,
    fileSize: Long?,
) : DownloadObserver {
    /** 下载大小可能在任务创建后才得知，所以这里 @Volatile。 */
    @Volatile
    var fileSize: Long? = fileSize

    /** 本文件的进度归口（账号 + fileId）。 */
    val progressTracker = FileKey(session.accountId, fileId)


    /** 是否已被取消 */
    val cancelled = AtomicBoolean(false)

    /** 是否已终结 */
    val finished = AtomicBoolean(false)

    /** 完成回调，由调用方提供。 */
    val onFinish = AtomicReference<(() -> Unit)?>(null)

    /** 保证 [onFinish] 只触发一次。 */
    val callbackFired = AtomicBoolean(false)

    /** [onFinish] 单发 + 吞异常。 */
    fun invokeCallback() {
        val cb = onFinish.get() ?: return
        // Under a race only the first caller wins the compare-and-set. A missing callback returns
        // earlier and does not use up the single firing.
        if (!callbackFired.compareAndSet(false, true)) return
        runCatching { cb() }
    }

    /**
     * 任务终结：cancel（置标+finished）与正常完成（仅置 finished）都经它。
     */
    fun complete(wasCancelled: Boolean) {
        if (wasCancelled) cancelled.set(true)
        finished.set(true)
        invokeCallback()
    }

}
