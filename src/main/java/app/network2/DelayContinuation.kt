/*
 * Forwards run() to the wrapped session's c0 call with argument 0L.
 */
package app.network2

import android.support.v4.media.session.r

class DelayContinuation(
    private val session: r,
) {
    suspend fun run() = session.c0(0L)
}
