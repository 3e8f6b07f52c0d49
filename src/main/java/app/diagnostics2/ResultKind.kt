package app.diagnostics2

/**
 * Outcome of a reported operation. [id] is the value written as the event's `e_result`; [kind]
 * and [level] are what the finished event is recorded with: only FAILURE is a problem, at WARN.
 */
enum class ResultKind(val id: String, val kind: ReportType, val level: LogLevel2) {
    SUCCESS("success", ReportType.EVENT, LogLevel2.INFO),
    FAILURE("failure", ReportType.PROBLEM, LogLevel2.WARN),
    EMPTY("empty", ReportType.EVENT, LogLevel2.INFO),
}
