package app.config

/** Settings of the diagnostic log that every recorded operation carries: the log session. */
class LogConfig(private val session: String) {
    /** Id of the diagnostic session this process writes under. */
    fun sessionId(): String = session
}
