package app.diagnostics2

import app.config.LogConfig
import java.util.UUID

/** The process-wide log configuration: one diagnostic session per process start. */
object LogConfigHolder {
    val config: LogConfig = LogConfig(UUID.randomUUID().toString())
}
