/*
 * Holds a download state with downloaded and total sizes, each defaulting to zero.
 */
package app.store

import app.constants.DownloadState

data class DownloadOption(
    val downloadStatus: DownloadState,
    val downloadSize: Long = 0L,
    val totalSize: Long = 0L,
)
