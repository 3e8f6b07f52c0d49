package app.sync3

/** The scene a [LogEntry] is reported under; [value] is what the log report carries. */
enum class LogScene(val value: Int) {
    DEFAULT(0),
}
