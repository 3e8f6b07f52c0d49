package app.channel

import app.body.Body
import app.result.ResultBase

/**
 * Reads resources to the end.
 */
object ChannelReceiver {
    /** All the bytes of [body]: the result of reading it with no range. */
    @JvmStatic
    suspend fun readAll(body: Body): ResultBase = body.slice(null)
}
