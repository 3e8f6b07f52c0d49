package entity

/** Kind of a failed SDK call, as RequestHeaderFactory.logError reports it ("type=<value>"). */
enum class ErrorType(val value: Int) {
    /** A failure with no HTTP response or no more specific kind. */
    DEFAULT(0),
}
