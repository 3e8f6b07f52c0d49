/*
 * Copies an Input's remaining bytes into a ByteWriteChannel, and defines CRLF as the bytes of a
 * carriage return and line feed.
 */
package app.multipart

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.core.ByteReadPacket
import io.ktor.utils.io.core.Input
import io.ktor.utils.io.core.readAvailable
import io.ktor.utils.io.write
import io.ktor.utils.io.writePacket
import io.ktor.utils.io.core.endOfInput

public val CRLF: ByteArray = "\r\n".toByteArray()

public suspend fun Input.copyTo(dst: ByteWriteChannel) {
    if (this is ByteReadPacket) {
        // optimized path
        dst.writePacket(this)
        return
    }

    while (!endOfInput) {
        // Each write offers the channel's free range, and readAvailable fills part of it and
        // returns how many bytes it consumed.
        dst.write { freeSpace, startOffset, endExclusive ->
            readAvailable(freeSpace, startOffset, endExclusive - startOffset).toInt()
        }
    }
}
