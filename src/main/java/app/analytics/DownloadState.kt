package app.analytics

/**
 * Reader-open trackers of the last started presentations, by operation id, oldest first; the
 * reader screen finds its tracker here by the id in its intent. Guarded by [lock].
 */
internal object DownloadState {
    val lock = Any()
    val openTrackers = LinkedHashMap<String, ReaderOpenTracker>()
}
