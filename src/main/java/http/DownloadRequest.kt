package http

import java.io.File

/**
 * One file to fetch over HTTP: its [url], the [file] it goes to, the bytes the download record says
 * are already in that file ([offset]), the expected [md5] (checked by the caller) and extra request
 * [headers].
 */
class DownloadRequest(
    val url: String,
    val file: File,
    val offset: Long,
    val md5: String,
    val headers: Map<String, String>,
)
