package app.shelf2

/**
 * A book's download state as the shelf shows it: the phase, and the percent done where one is
 * known (null otherwise).
 */
data class DownloadState2(val phase: DownloadState, val progress: Int?)
