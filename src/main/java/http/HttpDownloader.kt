package http

import app.download.ContentRangeParser
import app.download.DownloadIncompleteException
import app.download.HttpStatusException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads one file over HTTP, resuming a partial file with a Range request. Next to the file a
 * "<file>.resume" note keeps the URL and the server's validator (ETag or Last-Modified) of the
 * partial download; without a matching note the download starts over. Network failures and server
 * errors (5xx) are retried up to [MAX_RETRIES] times, and [onRetry] is told each retry's number.
 */
class HttpDownloader(
    private val clientProvider: () -> OkHttpClient,
    private val onRetry: (Int) -> Unit,
) {
    @Volatile
    private var cancelled = false

    @Volatile
    private var call: Call? = null

    /** Stops a running download; download() then throws CancellationException. */
    fun cancel() {
        cancelled = true
        call?.cancel()
    }

    /**
     * Fetches [request] into its file. [isStopped] is polled while data arrives, [onProgress] gets
     * the bytes in the file so far, [onRetried] runs once a retried attempt has got its response,
     * and [admit] is asked with the size still to come (null when unknown) before any data is
     * written; a refusal ends the download with CancellationException.
     */
    fun download(
        request: DownloadRequest,
        isStopped: () -> Boolean,
        onProgress: (Long) -> Unit,
        onRetried: () -> Unit,
        admit: (Long?) -> Boolean,
    ): DownloadResult {
        val stopped = { cancelled || isStopped() }
        var attempt = 0
        while (true) {
            if (stopped()) throw CancellationException("下载已停止")
            try {
                return fetch(request, stopped, onProgress, admit) { if (attempt > 0) onRetried() }
            } catch (e: IOException) {
                if (stopped()) throw CancellationException("下载已停止")
                // Client errors (4xx) will not change on retry.
                if (e is HttpStatusException && e.statusCode < 500) throw e
                if (attempt >= MAX_RETRIES) throw e
                attempt++
                onRetry(attempt)
                // Waits 1 s, 2 s, 3 s ... before the next attempt, checking for a stop meanwhile.
                val until = System.currentTimeMillis() + 1000L * attempt
                while (System.currentTimeMillis() < until) {
                    if (stopped()) throw CancellationException("下载已停止")
                    Thread.sleep(100)
                }
            }
        }
    }

    private fun fetch(
        request: DownloadRequest,
        stopped: () -> Boolean,
        onProgress: (Long) -> Unit,
        admit: (Long?) -> Boolean,
        onResponse: () -> Unit,
    ): DownloadResult {
        val file = request.file
        val note = File(file.path + ".resume")
        val validator = note.takeIf { it.isFile }?.readLines()?.takeIf { it.size == 2 && it[0] == request.url }?.get(1)
        // The file on disk is resumed only when the note matches and it holds at least what the
        // record says was downloaded.
        val resumeFrom = if (validator != null && file.isFile && file.length() >= request.offset) file.length() else 0L
        val builder = Request.Builder().url(request.url)
        request.headers.forEach { (name, value) -> builder.header(name, value) }
        if (resumeFrom > 0) builder.header("Range", "bytes=$resumeFrom-").header("If-Range", validator!!)
        val newCall = clientProvider().newCall(builder.build())
        call = newCall
        if (cancelled) newCall.cancel()
        newCall.execute().use { response ->
            if (response.code == 416) {
                // The partial file no longer fits the resource: start over on the next attempt.
                file.delete()
                note.delete()
                throw IOException("range not satisfiable, restarting")
            }
            if (!response.isSuccessful) throw HttpStatusException(response.code)
            val body = response.body ?: throw IOException("empty response body")
            // The first commit's check of the answered range: a 206 must start where the file ends
            // and its Content-Range must match the body's length.
            val range = ContentRangeParser.parseContentRange(
                response.code, resumeFrom, body.contentLength(), response.header("Content-Range"), 0L,
            )
            onResponse()
            val append = range.start > 0
            val remaining = range.contentLength.takeIf { it >= 0 }
            if (!admit(remaining)) throw CancellationException("下载未获准")
            val newValidator = response.header("ETag") ?: response.header("Last-Modified")
            file.parentFile?.mkdirs()
            if (newValidator != null) note.writeText("${request.url}\n$newValidator") else note.delete()
            var written = if (append) resumeFrom else 0L
            val start = written
            var lastReport = 0L
            FileOutputStream(file, append).use { out ->
                body.byteStream().use { input ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        if (stopped()) throw CancellationException("下载已停止")
                        val read = input.read(buffer)
                        if (read == -1) break
                        out.write(buffer, 0, read)
                        written += read
                        // Progress is reported at most every 200 ms.
                        val now = System.currentTimeMillis()
                        if (now - lastReport >= 200L) {
                            lastReport = now
                            onProgress(written)
                        }
                    }
                }
            }
            onProgress(written)
            if (remaining != null && written - start < remaining) {
                throw DownloadIncompleteException(written - start, remaining)
            }
            return DownloadResult(written)
        }
    }

    companion object {
        const val MAX_RETRIES = 3
    }
}

/** A finished download: the size of the file it wrote. */
class DownloadResult(val fileSize: Long)
