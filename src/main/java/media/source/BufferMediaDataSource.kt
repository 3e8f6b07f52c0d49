/*
 * Serves media bytes held in memory, from either a ByteBuffer or a byte array, through the
 * MediaDataSource interface. accessObj holds the backing store, and getSize and readAt check its
 * runtime type on each call; sourceKind records the same choice as a number. close, prepare and
 * reset do nothing.
 */
package media.source

import android.media.MediaDataSource
import java.nio.Buffer
import java.nio.ByteBuffer

class BufferMediaDataSource : MediaDataSource {
    // 0 for a ByteBuffer source, 1 for a byte array source
    @JvmField
    val sourceKind: Int

    @JvmField
    val accessObj: Any

    constructor(arr: ByteArray) : super() {
        sourceKind = 1
        accessObj = arr
    }

    constructor(obj: ByteBuffer) : super() {
        sourceKind = 0
        accessObj = obj
    }

    private fun prepare() {
    }

    private fun reset() {
    }

    override fun close() {
    }

    override fun getSize(): Long {
        return if (accessObj is ByteBuffer) (accessObj as ByteBuffer).limit()
            .toLong() else (accessObj as ByteArray).size.toLong()
    }

    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        if (accessObj is ByteBuffer) {
            val byteBuffer = accessObj as ByteBuffer
            // A position at or past the limit signals the end of data with -1.
            if (position >= byteBuffer.limit()) {
                return -1
            }
            (byteBuffer as Buffer).position(position.toInt())
            val min = Math.min(size, byteBuffer.remaining())
            byteBuffer[buffer, offset, min]
            return min
        }
        val bArr = accessObj as ByteArray
        if (position >= bArr.size) {
            return -1
        }
        // Copies at most what remains: a 10-byte array read at 7 for 5 bytes returns 3.
        val min2 = Math.min(size.toLong(), bArr.size - position).toInt()
        System.arraycopy(bArr, position.toInt(), buffer, offset, min2)
        return min2
    }
}
