/*
 * Carries the error code of a reset stream as an IOException whose message names that code.
 */
package app.http2

import java.io.IOException
import okhttp3.internal.http2.ErrorCode

class StreamResetException(val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
