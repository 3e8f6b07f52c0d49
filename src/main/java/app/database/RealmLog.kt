/*
 * Keeps a process-wide list of log appenders and a log level that is pushed to the native layer.
 * Object initialization adds one new Appender as rootLogger under a lock, then sets the level to
 * WARN and registers a native log callback. The level setter maps the requested level to a native
 * constant, applies it to one category name, then reads back the level of a second category and
 * stores that. As a result, logLevel reflects what the native side reports rather than simply
 * echoing the assigned value.
 */
package app.database

import app.reporting.FlagProvider
import io.github.zentelin.krdb.internal.interop.i_2
import io.github.zentelin.krdb.internal.interop.j0_2
import io.github.zentelin.krdb.internal.interop.p0_2
import io.github.zentelin.krdb.internal.interop.realmcJNI
import mapping.categoryMap
import mapping.toLogLevel
import sinks.Appender
import sinks.SystemAppenders

object RealmLog {
    var loggers: ArrayList<Appender> = ArrayList()

    private val defaultLevel: LogLevel2 = LogLevel2.WARN

    lateinit var rootLogger: Appender
        private set

    var logLevel: LogLevel2 = defaultLevel
        set(value) {
            NamedNode.ROOT.javaClass

            categoryMap

            // The when covers all eight LogLevel2 values, so adding a value to that enum makes
            // this expression fail to compile until it is mapped.
            val level = when(value) {
                LogLevel2.ALL ->  i_2.RLM_LOG_LEVEL_ALL

                LogLevel2.TRACE -> i_2.RLM_LOG_LEVEL_TRACE
                LogLevel2.DEBUG -> i_2.RLM_LOG_LEVEL_DEBUG
                LogLevel2.INFO -> i_2.RLM_LOG_LEVEL_INFO
                LogLevel2.WARN -> i_2.RLM_LOG_LEVEL_WARNING
                LogLevel2.ERROR -> i_2.RLM_LOG_LEVEL_ERROR
                LogLevel2.WTF -> i_2.RLM_LOG_LEVEL_FATAL

                LogLevel2.NONE -> i_2.RLM_LOG_LEVEL_OFF
            }

            val nativeClass: String = Hub.REALM.qualifiedName.toString()
            val nativeLevel = level.priority
            p0_2.a
            realmcJNI.realm_set_log_level_category(nativeClass, nativeLevel)
            // Keep the level that is actually in effect on the native side.
            val sdkClass = SDK.INSTANCE.qualifiedName.toString()
            // The level is set on the Hub.REALM name but read back from the SDK.INSTANCE name, so
            // logLevel can differ from the value just assigned if those categories disagree.
            field = i_2.Companion.a(
                realmcJNI.realm_get_log_level_category(sdkClass).toShort()
            ).toLogLevel()
        }

    init {
        synchronized(j0_2()) {
            // Checking under the lock stops a second root appender from being appended if this
            // block is reached again.
            if (!this::rootLogger.isInitialized) {
                val default = SystemAppenders.count
                val appender = Appender()

                // A new list is built and swapped in rather than mutating loggers, so code still
                // iterating the old reference does not see the list change underneath it.
                val modifiedLoggers = ArrayList<Appender>(loggers.size)
                modifiedLoggers.addAll(loggers)
                modifiedLoggers.add(appender)
                rootLogger = appender
                loggers = modifiedLoggers
            }
        }

        // Assigning through the setter, not the field, is what sends the default level to the
        // native side.
        logLevel = defaultLevel
        realmcJNI.set_log_callback(FlagProvider(9))
    }
}
