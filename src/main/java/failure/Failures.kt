package failure

/** Failures of the download service. */
object Failures {
    /** The failure for a task that is still registered: the one that [tasks] yields next. */
    fun fromNext(tasks: Iterator<*>): Throwable =
        IllegalStateException("Download task still registered: ${tasks.next()}")
}
