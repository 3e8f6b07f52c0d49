package app.http2

import java.io.IOException

/**
 * The message embeds the error code, which also stays available to callers.
 */
class StreamResetException(val errorCode: AudioResult) : IOException("stream was reset: $errorCode")
