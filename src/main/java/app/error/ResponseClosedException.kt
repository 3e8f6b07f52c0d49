package app.error

/** A read on a resource response after it was closed; [code] tells the failure kind. */
class ResponseClosedException(message: String, val code: Int) : IllegalStateException(message)
