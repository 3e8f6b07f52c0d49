package monitor

import app.diagnostics2.EventSink
import app.diagnostics2.LoggerHolder

/** Where the download service records its diagnostic events. */
object DownloadDiagnostics {

    @JvmField
    val tracker = Tracker()

    class Tracker {
        /** The app's diagnostic sink. */
        val recorder: EventSink get() = LoggerHolder.instance
    }
}
