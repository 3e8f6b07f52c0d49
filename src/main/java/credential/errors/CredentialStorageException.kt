/*
 * Builds storage errors from a message, a cause, an error chain or free-space figures, and the
 * chain constructor mirrors each linked error as a nested cause.
 */
package credential.errors

import errorchain.ChainedError
import textutil.StringConcat

open class CredentialStorageException : Exception {

    /**
     * The recursion turns the whole error chain into a chain of causes, and it stops where
     * nextError() returns null.
     */
    constructor(error: ChainedError) : super(error.message, error.nextError()?.let { CredentialStorageException(it) })

    constructor(message: String?) : super(message)

    constructor(message: String?, cause: Throwable?) : super(message, cause)

    constructor(cause: Throwable?) : super(cause)

    constructor(code: Int) {
    }

    constructor(message: String, code: Int) : super(message) {
    }

    constructor(file: String?, size: Int, available: Int) : super(
        StringConcat.newBuilder("Not enough free space to write ", size, file, " of ", " bytes, available ")
            .append(available).append(" bytes.").toString()
    )

    constructor() : super("credential storage temporarily unavailable")


}
