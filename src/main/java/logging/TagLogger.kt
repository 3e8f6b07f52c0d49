/*
 * Forwards messages at INFO, TRACE or WARN level, with the query string as a tag, to every logger
 * registered in RealmLog. Each method first checks its level against the global RealmLog.level,
 * then builds the tagged text once and hands it to each logger.
 */
package logging

import app.database.LogLevel2
import app.database.RealmLog
import app.database.SDK
import util.LogMessages

class TagLogger : Logger2 {

    override lateinit var query: String

    constructor(query: String) {
        this.query = query
    }

    /**
     * Leaves query unset, so it must be assigned before info, trace or warn runs, because reading
     * an uninitialized lateinit property throws.
     */
    constructor(): super()

    /** Writes a LogLevel2.INFO message to the logs. */
    fun info(message: String, vararg os: Any) {
        val level = LogLevel2.INFO
        // When this level's priority is below RealmLog.level's, the call does nothing and the text
        // is never built.
        if (level.priority >= RealmLog.level.priority) {
            val category = SDK
            val text = LogMessages.tagged(this.query, message)
            for (logger in RealmLog.loggers) {
                // The spread operator passes os to each logger as separate arguments rather than
                // as one array.
                logger.log(category, level, text, *os)
            }
        }
    }

    /** Writes a LogLevel2.TRACE message to the logs. */
    fun trace(message: String, vararg os: Any) {
        val level = LogLevel2.TRACE
        if (level.priority >= RealmLog.level.priority) {
            val category = SDK
            val text = LogMessages.tagged(this.query, message)
            for (logger in RealmLog.loggers) {
                logger.log(category, level, text, *os)
            }
        }
    }

    /** Writes a LogLevel2.WARN message to the logs. */
    fun warn(message: String, vararg os: Any) {
        val level = LogLevel2.WARN
        if (level.priority >= RealmLog.level.priority) {
            val category = SDK
            val text = LogMessages.tagged(this.query, message)
            for (logger in RealmLog.loggers) {
                logger.log(category, level, text, *os)
            }
        }
    }

    override fun attach(factory: RecordFactoryG<Any>) {

    }

}
