package logging

/** The kind of fault the SDK's error logger reports; DEFAULT is a fault of no more specific kind. */
enum class LogType {
    DEFAULT,
}
