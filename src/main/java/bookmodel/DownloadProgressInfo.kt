package bookmodel

/** How far the download of one file has got: bytes received of the total (0 while unknown). */
class DownloadProgressInfo(
    val fileId: String,
    val downloadSize: Long,
    val totalSize: Long,
)
