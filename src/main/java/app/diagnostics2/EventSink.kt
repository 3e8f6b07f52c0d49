package app.diagnostics2

/**
 * Receives the app's diagnostic events. A caller checks [enabled] before building fields, and
 * fields fill an ordered map with the event's extras.
 */
interface EventSink {
    val enabled: Boolean

    fun captureWithContext(
        name: String,
        context: DiagnosticContext,
        fields: (MutableMap<String, Any?>) -> Unit,
    )

    fun log(
        name: String,
        reportType: ReportType = ReportType.EVENT,
        level: LogLevel2 = LogLevel2.INFO,
        minIntervalMs: Long = 0L,
        context: DiagnosticContext = DiagnosticContext(),
        fields: (MutableMap<String, Any?>) -> Unit = {},
    )

    companion object {
        /**
         * Bits in flags mark which arguments fall back to their defaults. Bit 2 defaults the type
         * to EVENT, bit 4 the level to INFO and bit 8 the time to 0. Bit 16 gives a fresh context
         * and bit 32 a block that adds nothing. Bit 1 is never read. Example: flags 6 keeps the
         * time, context and block.
         */
        @JvmStatic
        fun logWithDefaults(
            eventSink: EventSink,
            message: String,
            reportType: ReportType?,
            logLevel: LogLevel2?,
            logTimeNs: Long,
            context: DiagnosticContext?,
            block: ((MutableMap<String, Any?>) -> Unit)?,
            flags: Int,
        ) {
            val reportType2 = if ((flags and 2) != 0) ReportType.EVENT else reportType!!
            val logLevel2 = if ((flags and 4) != 0) LogLevel2.INFO else logLevel!!
            val time = if ((flags and 8) != 0) 0L else logTimeNs
            val context2 = if ((flags and 16) != 0) DiagnosticContext() else context!!
            val block2: (MutableMap<String, Any?>) -> Unit = if ((flags and 32) != 0) { _ -> } else block!!
            eventSink.log(message, reportType2, logLevel2, time, context2, block2)
        }
    }
}
