package analytics

/** The parameters of the download analytics events (start and finish of a book file). */
object DownloadAnalytics {

    /** Records the events of download tasks: start, verification, completion and failure. */
    @JvmField
    val tracker = app.analytics.DownloadEventTracker()

    /** Key/value pairs for [Analytics.logEvent]; a null trial flag (unknown) is sent as null. */
    @JvmStatic
    fun params(bookId: String, fileId: String, trialFlag: Long?): Array<String?> =
        arrayOf("book_id", bookId, "file_id", fileId, "trial_flag", trialFlag?.toString())
}
