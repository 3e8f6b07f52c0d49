/*
 * Passes reads through to the response body and calls checkAuthorized before and after each one,
 * so losing authorization mid-transfer cancels the session and throws.
 */
package com.pelnetec.talnenia.tools.download

import java.io.FilterInputStream
import java.io.InputStream

class GuardedInputStream(
    val session: DownloadSession2,
    val response: yx.f0_2,
    val call: dy.j_2,
    stream: InputStream
) : FilterInputStream(stream) {
    override fun read(): Int {
        session.checkAuthorized()
        return super.read().also { session.checkAuthorized() }
    }

    override fun read(bytes: ByteArray, off: Int, len: Int): Int {
        session.checkAuthorized()
        return super.read(bytes, off, len).also { session.checkAuthorized() }
    }

    override fun close() {
        try {
            response.close()
        } finally {
            // The slot is cleared only while it still holds this stream's call, so a newer open's
            // call is left in place.
            session.activeCall.getAndUpdate { current ->
                if (current === call) null else current
            }
        }
    }
}
