/*
 * A ByteBuffer callback that ignores its argument and does nothing.
 */
package app.multipart

import java.nio.ByteBuffer

class BufferCheck : (ByteBuffer) -> Unit {
    override fun invoke(buffer: ByteBuffer) {
        // Do nothing
    }
}
