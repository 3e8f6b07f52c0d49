package diag

import app.logging.EventLogger

/** The app's diagnostic log for the CFT (proxy) connection mode. */
object DiagnosticLog {
    /** Writes [message]; [error] marks it as a failure. */
    @JvmStatic
    fun write(message: String, error: Boolean) {
        if (error) EventLogger.error(message, "Cft") else EventLogger.info(message, "Cft")
    }
}
