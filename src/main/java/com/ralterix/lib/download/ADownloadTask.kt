/*
 * Downloads one ADownloadEntity's URL into its temp file with OkHttp, on whatever thread runs it.
 * It resumes from the temp file's current length through a byte Range header. The finished file is
 * then either handed to the listener or renamed to the result path. Results go to the
 * ADownloadingListener: onBegin first, then throttled onDownloading progress, then onPause,
 * onComplete or onException. pauseDownloadTask may be called from another thread; the volatile
 * flag is checked after each chunk, and the partial temp file is kept for a later resumed run.
 */
package com.ralterix.lib.download

import com.microsoft.clarity.u4.DownloadLog
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile

/**
 * 下载任务，支持断点续传
 */

class ADownloadTask(var okHttpClient: OkHttpClient,var entity : ADownloadEntity,var aDownloadingListener: ADownloadingListener) : Runnable{

    /**
     * 是否在下载中
     */
    var isRunning = false

    /**
     * 是否暂停中
     */
    @Volatile
    private var isDownloadPause = false

    /**
     * Binary unit sizes for formatFileSize; SIZE_MB and SIZE_GB are each 1024 times the previous
     * one.
     */
    val SIZE_KB : Long = 1024

    val SIZE_MB = SIZE_KB * 1024

    val SIZE_GB = SIZE_MB * 1024

    //获取文件大小
    private fun formatFileSize(byteSize : Long) : String{
        // The ranges overlap at their ends and the first match wins, so exactly 1024 prints
        // "1024B". 1536 gives "1.5K", and 2097152 gives 2.0, trimmed to "2M".
        return if (byteSize in 0..SIZE_KB) {
            "${byteSize}B"
        } else if (byteSize in SIZE_KB..SIZE_MB) {
            trimDotEndZero(String.format("%.1f",byteSize.toDouble() / SIZE_KB))+"K"
        } else if (byteSize in SIZE_MB..SIZE_GB) {
            trimDotEndZero(String.format("%.1f",byteSize.toDouble() / SIZE_MB))+"M"
        } else {
            trimDotEndZero(String.format("%.1f",byteSize.toDouble() / SIZE_GB))+"G"
        }


    }

    /**
     * Removes trailing zeros and then a bare trailing dot: "2.0" becomes "2." and then "2", while
     * "2.5" is unchanged. Strings with no dot after the first character pass through untouched.
     */
    fun trimDotEndZero(oriStr : String) : String{
        var temp = oriStr

        if (oriStr.indexOf(".") > 0) {
           temp =  oriStr.replace( "0+?$".toRegex(),"")
            temp =  temp.replace("[.]$".toRegex(),"")
        }
        return temp


    }

    override fun run() {

        isRunning = true
        aDownloadingListener.onBegin(entity)

        // An empty new temp file has length 0, so the range below then asks for the whole file.
        var file = File(entity.tempPath)
        if (!file.exists()) {
            file.createNewFile()

        }
        /**
         * 如果临时文件已存在，表明是之前已经下载取消了的，尝试断点下载
         */
        var tempFileLength = file.length()

        // The open-ended "bytes=N-" asks for everything after the N bytes already on disk.
        var request = Request.Builder()
            .addHeader("RANGE","bytes=$tempFileLength-")
            .url(entity.downloadUrl)
            .build()

        // A failed call reports 1002 and ends the run, leaving the temp file as it was.
        var response = try {
            okHttpClient.newCall(request).execute()
        } catch (e: Exception) {
            e.printStackTrace()
            aDownloadingListener.onException(entity,1002,"下载出现了异常：${e.message}")
            isRunning = false
            return
        }
        if (response.isSuccessful) {
            var inputStream: InputStream? = null
            var randomAccessFile: RandomAccessFile? = null

            try {
                // For a 206 reply this is only the remaining part's length, which is why
                // completion is later tested against startLength + total.
                var total = response.body!!.contentLength()
                inputStream = response.body!!.byteStream()
                // "rwd" writes file content to storage synchronously, so the temp length matches
                // the bytes actually written.
                randomAccessFile = RandomAccessFile(file,"rwd")
                // Any other success code means the server ignored the range and is sending the
                // whole file, so the temp file is truncated and writing restarts at offset 0.
                if (response.code != 206) {
                    tempFileLength = 0
                    randomAccessFile.setLength(0)
                }
                randomAccessFile.seek(tempFileLength)
                val startLength = tempFileLength

                var bytes = ByteArray(8 * 1024)
                var len = 0

                var time = 0L

                while ((inputStream.read(bytes).also { len = it }) != -1) {

                    randomAccessFile.write(bytes,0,len)
                    tempFileLength += len

                    /**
                     * 下载回调
                     */
                    val currentTimeMillis = System.currentTimeMillis()
                    // Because time starts at 0, the first chunk always reports progress; after
                    // that there is at most one report per 500 ms, so the last chunks may go
                    // unreported.
                    if (currentTimeMillis - time > 500) {
                        aDownloadingListener.onDownloading(entity,tempFileLength,total)
                        DownloadLog.debug("total = ${formatFileSize(total)}, tempFileLength = ${formatFileSize(tempFileLength)}")
                        time = currentTimeMillis
                    }

                    /**
                     * 如果暂停，直接回调，然后退出循环
                     */
                    if (isDownloadPause) {
                        // Checked only after a chunk of up to 8 KB is written; the partial temp
                        // file stays on disk for resuming.
                        aDownloadingListener.onPause(entity)
                        break
                    }

                }



                // Closed before the file is renamed or handed to the listener; the finally block
                // closes it again.
                randomAccessFile.close()
                // Example: 300 bytes already on disk plus a 206 reply of 700 bytes is complete
                // once tempFileLength reaches 1000. A paused or cut-off stream stays below that.
                file = File(entity.tempPath)// 从头重新获取一遍
                /**
                 * 下载完要么是已下载完成，要么是暂停了
                 */
                if (tempFileLength >= startLength + total) {
                    /**
                     *     如果拦截了要处理下载后的文件，就走这里；
                     *     注意：【dealCompleteFile】处理完毕后再走下载完毕的回调
                     */
                    if (aDownloadingListener.isInterceptToDealFile(entity)) {
                        // The listener gets the temp file itself. A resultCode of 200 leads to
                        // onComplete; any other code goes to onException with its message, or an
                        // empty string.
                        val dealEntity = aDownloadingListener.dealCompleteFile(entity, file)
                        if (dealEntity.resultCode == 200) {
                            aDownloadingListener.onComplete(entity)
                        } else {
                            aDownloadingListener.onException(entity, dealEntity.resultCode, dealEntity.message?:"")
                        }

                    } else {
                        // Without interception the temp file is moved to resultPath; a failed
                        // rename reports 1001 and leaves the data under the temp name.
                        val resultFile = File(entity.resultPath)

                        if (file.renameTo(resultFile)) {
                            // 删除旧的缓存文件(entity.tempPath)
                            file.delete()
                            // 提示文件下载完成
                            aDownloadingListener.onComplete(entity)
                        } else {
                            aDownloadingListener.onException(entity, 1001, "文件已下载完成为临时文件名，但rename错误")
                        }
                    }

                } else {
                    /**
                     * 没有完成但是又不是暂停，说明是下载异常了
                     */
                    if(!isDownloadPause){
                        /**
                         * 看是否彻底暂停，还是就只是因为异常提前了
                         */
                        file.delete()// 未完整下载该文件,说明有异常了
                        // The stream ended short without a pause, so the partial file is deleted
                        // and the next run starts from zero.
                        aDownloadingListener.onException(entity, 1003, "未完整下载文件")
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // Read or write failures report 1002 and keep the partial temp file.
                aDownloadingListener.onException(entity,1002,"下载出现了异常：${e.message}")
                isRunning = false
            } finally {
                inputStream?.close()
                randomAccessFile?.close()
                /**
                 * 返回对象也要关闭连接
                 */
                response.body?.close()
            }

            isRunning = false


        } else {
            // The server has no such file (gone since its address was handed out).
            response.close()
            // Non-success replies pass the HTTP status code and reason to onException.
            aDownloadingListener.onException(entity, response.code, response.message)
        }

    }

    /**
     * 暂停方法
     */
    fun pauseDownloadTask(){
        // Only sets the flag; the running loop notices it after its current chunk.
        isDownloadPause = true
    }

    override fun equals(other: Any?): Boolean {
        // Tasks are equal when their entity tags match, whatever their URLs or paths.
        return other != null && this.toString() == other.toString()
    }

    override fun toString(): String {
       return entity.tag
    }
}
