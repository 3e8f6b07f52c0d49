/*
 * Builds a byte packet by writing into a chain of chunks borrowed from ChunkBuffer.Pool. The tail
 * chunk's write index, limit and read start are cached in fields, and append(Char) writes straight
 * into the tail's memory through those fields. The cached index is written back into the chunk
 * only when requestChunk moves on or reuses the tail, and when detachHead hands the chain off.
 * build() and close() both detach the chain and reset every field, so the builder starts empty
 * again afterwards. The difference is that build() passes the chunks to a ByteReadPacket, while
 * close() returns them to the pool.
 */
package app.io.packet

import io.ktor.utils.io.bits.Memory
import io.ktor.utils.io.core.internal.ChunkBuffer
import io.ktor.utils.io.pool.ObjectPool
import java.io.Closeable
import java.nio.ByteBuffer

internal class BytePacketBuilder() : Appendable, Closeable {
  internal var head: ChunkBuffer? = null
  internal var tail: ChunkBuffer? = null

  /**
   * This is the cached write index inside the tail chunk. It runs ahead of the chunk's own
   * writePosition until it is committed.
   */
  @JvmField internal var writePosition: Int = 0
  @JvmField internal var writeLimit: Int = 0
  @JvmField internal var readStart: Int = 0
  /**
   * Holds the bytes written into the chunks before the tail, so the total is committedSize +
   * writePosition - readStart. For example, a first chunk filled to 10 from read start 0 leaves
   * committedSize at 10; three more bytes in the new tail give a total of 13.
   */
  private var committedSize: Int = 0

  internal val pool: ObjectPool<ChunkBuffer> = ChunkBuffer.Pool
  // Memory of the tail chunk; append(Char) writes into it directly.
  internal var buffer: ByteBuffer = Memory.Empty.buffer

  private fun syncTailPosition() {
    tail?.let { writePosition = it.writePosition }
  }

  override fun close() {
    val pool = this.pool
    val first = detachHead()

    if (first != null) {
      var chunk: ChunkBuffer? = first

      // The walk has no effect on its own. All cleanup happens in the finally block, which runs
      // even if the walk throws.
      try {
        // A builder has no destination: the chain is only walked, then released.
        do {
          val next = chunk!!.next
          chunk = next
        } while (chunk != null)
      } finally {
        var chunk: ChunkBuffer? = first

        while (chunk != null) {
          // The link is cut before release so that each chunk goes back to the pool singly, rather
          // than as the head of a chain.
          val next = chunk.cleanNext()
          chunk.release(pool)
          chunk = next
        }
      }
    }
  }

  override fun append(c: Char): BytePacketBuilder {
    val position = writePosition
    // A Char code is at most 0xFFFF, so it needs at most 3 UTF-8 bytes. A lone surrogate also
    // lands in the 3-byte branch.
    if (writeLimit - position >= 3) {
      writePosition = position + putUtf8Char(buffer, position, c.code)
      return this
    }

    // The slow path writes through the chunk's own API. The finally block copies the chunk's new
    // write index back into the cached field, keeping both in step even if the write throws.
    val chunk = requestChunk(3)
    try {
      chunk.commitWritten(putUtf8Char(chunk.memory.buffer, chunk.writePosition, c.code))
    } finally {
      syncTailPosition()
    }
    return this
  }

  override fun append(value: CharSequence?): BytePacketBuilder {
    when (value) {
      // A null value appends the four characters "null", as Appendable requires.
      null -> return append("null", 0, 4)
      else -> return append(value, 0, value.length)
    }
  }

  override fun append(value: CharSequence?, startIndex: Int, endIndex: Int): BytePacketBuilder {
    // For a null value, the given range is applied to the text "null".
    if (value == null) return append("null", startIndex, endIndex)

    writeText(value, startIndex, endIndex, Charsets.UTF_8)
    return this
  }

  fun build(): ByteReadPacket {
    // The size has to be computed first, because detachHead zeroes the fields it is based on.
    val size = committedSize + writePosition - readStart

    val head = detachHead()

    // A builder that never requested a chunk returns the shared EMPTY packet.
    return if (head == null) ByteReadPacket.EMPTY else ByteReadPacket(head, size.toLong(), pool)
  }

  internal fun requestChunk(minRemaining: Int): ChunkBuffer {
    val current = tail
    // The current tail is reused only when it has room. Its cached index is committed first, so
    // callers that write through the chunk API continue from the right place.
    if (writeLimit - writePosition >= minRemaining) {
      if (current != null) {
        current.commitWrittenUntilIndex(writePosition)
        return current
      }
    }

    val new = pool.borrow()
    new.reset()

    // A pooled chunk must not carry a chain. Linking it in would otherwise pull unrelated chunks
    // into the packet.
    check(new.next == null) { "It should be a single buffer chunk." }

    if (current == null) {
      head = new
      committedSize = 0
    } else {
      current.next = new
      current.commitWrittenUntilIndex(writePosition)
      // The old tail's bytes are added to the total before the cached fields are switched over to
      // the new chunk.
      committedSize = committedSize + writePosition - readStart
    }

    tail = new
    committedSize = committedSize
    buffer = new.memory.buffer
    writePosition = new.writePosition
    readStart = new.readPosition
    writeLimit = new.limit

    return new
  }

  private fun detachHead(): ChunkBuffer? {
    val head = head ?: return null

    // The pending writes are committed to the tail before the fields are cleared; otherwise those
    // bytes would be lost.
    tail?.commitWrittenUntilIndex(writePosition)
    this.head = null
    tail = null
    writePosition = 0
    writeLimit = 0
    readStart = 0
    committedSize = 0
    buffer = Memory.Empty.buffer

    return head
  }

  // Encodes the code point as UTF-8 at the given index and returns the number of bytes written.
  private fun putUtf8Char(target: ByteBuffer, index: Int, code: Int): Int {
    // Each branch packs the code point's bits into lead and continuation bytes. For example, 0xE9
    // gives 0xC3 then 0xA9, and the branch returns 2.
    if (code in 0 until 0x80) {
      target.put(index, code.toByte())
      return 1
    }
    if (code in 0x80 until 0x800) {
      target.put(index, (code shr 6 and 0x1f or 0xc0).toByte())
      target.put(index + 1, (code and 0x3f or 0x80).toByte())
      return 2
    }
    if (code in 0x800 until 0x10000) {
      target.put(index, (code shr 12 and 0xf or 0xe0).toByte())
      target.put(index + 1, (code shr 6 and 0x3f or 0x80).toByte())
      target.put(index + 2, (code and 0x3f or 0x80).toByte())
      return 3
    }
    // Negative values and values above 0x10FFFF are rejected. Only 0x10000 to 0x10FFFF reach the
    // 4-byte encoding.
    if (code !in 0x10000 until 0x110000) {
      throw IllegalArgumentException("Malformed code point $code")
    }
    target.put(index, (code shr 18 and 7 or 0xf0).toByte())
    target.put(index + 1, (code shr 12 and 0x3f or 0x80).toByte())
    target.put(index + 2, (code shr 6 and 0x3f or 0x80).toByte())
    target.put(index + 3, (code and 0x3f or 0x80).toByte())
    return 4
  }

  override fun toString(): String {
    val size = committedSize + writePosition - readStart

    return "BytePacketBuilder($size bytes written)"
  }
}
