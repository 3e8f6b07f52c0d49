/*
 * Exposes an already filled chunk chain as an Input with a known byte count. The init block marks
 * that no further chunks can arrive, so reading stops at the end of the given chain. EMPTY uses
 * the empty chunk and its pool.
 */
package app.io.packet

import io.ktor.utils.io.core.Input
import io.ktor.utils.io.core.internal.ChunkBuffer
import io.ktor.utils.io.pool.ObjectPool

internal class ByteReadPacket(head: ChunkBuffer, remaining: Long, pool: ObjectPool<ChunkBuffer>) :
    Input(head, remaining, pool) {
  init {
    if (!noMoreChunksAvailable) {
      noMoreChunksAvailable = true
    }
  }

  override fun toString(): String = "ByteReadPacket(${remaining} bytes remaining)"

  companion object {
    @JvmField
    val EMPTY: ByteReadPacket = ByteReadPacket(ChunkBuffer.Empty, 0, ChunkBuffer.EmptyPool)
  }
}
