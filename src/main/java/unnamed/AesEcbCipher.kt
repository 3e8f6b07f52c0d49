/*
 * Decrypts a buffer in ECB mode with table-driven inverse AES rounds, each block handled on its
 * own. The key schedule supplies round keys, round count and shared inverse tables. Every block is
 * overwritten in place with its plaintext, and only after all blocks are done does the padding
 * object measure the result, which is returned as a separate, trimmed array.
 */
package unnamed

import aes.KeySchedule
import bytes.IntBytes
import com.google.android.gms.internal.measurement.b4_2
import padding.AppUtils

/** ECB mode: every 16-byte block is decrypted on its own, in place. */
object AesEcbCipher {
    /**
     * roundKeys must hold 4 × (rounds + 1) words: 4 for the initial XOR, 4 per table round and 4
     * for the last; with rounds = 10 that is 44, the final round using indices 40 to 43.
     */
    fun decryptBlocks(ciphertext: ByteArray, key: KeySchedule, paddingSet: AppUtils): ByteArray {
        for (offset in b4_2.G(b4_2.J(0, ciphertext.size), 16)) {
            val roundKeys = key.roundKeys
            val invT0 = KeySchedule.invT0
            val invT1 = KeySchedule.invT1
            val invT2 = KeySchedule.invT2
            val invT3 = KeySchedule.invT3
            val invSbox = KeySchedule.invSbox
            // Column words are read from offsets 0, 12, 8 and 4 of the block.
            var col0 = IntBytes.readInt(offset, ciphertext) xor roundKeys[0]
            val offset3 = 12 + offset
            var col3 = IntBytes.readInt(offset3, ciphertext) xor roundKeys[1]
            val offset2 = offset + 8
            var col2 = IntBytes.readInt(offset2, ciphertext) xor roundKeys[2]
            var keyIndex = 4
            val offset1 = 4 + offset
            var col1 = IntBytes.readInt(offset1, ciphertext) xor roundKeys[3]
            val rounds = key.rounds
            var round = 1
            // Full rounds through the lookup tables.
            while (round < rounds) {
                // Inverse row shift: output word i takes its top byte from word i, then words i−1,
                // i−2 and i−3 (mod 4); next3, for one, draws on col3, col2, col1 and col0.
                val next0 = invT0[col0 ushr 24 and 0xff] xor invT1[col3 ushr 16 and 0xff] xor invT2[col2 ushr 8 and 0xff] xor invT3[col1 and 0xff] xor roundKeys[keyIndex]
                val next3 = invT0[col3 ushr 24 and 0xff] xor invT1[col2 ushr 16 and 0xff] xor invT2[col1 ushr 8 and 0xff] xor invT3[col0 and 0xff] xor roundKeys[keyIndex + 1]
                val next2 = invT0[col2 ushr 24 and 0xff] xor invT1[col1 ushr 16 and 0xff] xor invT2[col0 ushr 8 and 0xff] xor invT3[col3 and 0xff] xor roundKeys[keyIndex + 2]
                // col1 can be overwritten now because the other three new words were already
                // computed from its old value.
                col1 = invT0[col1 ushr 24 and 0xff] xor invT1[col0 ushr 16 and 0xff] xor invT2[col3 ushr 8 and 0xff] xor invT3[col2 and 0xff] xor roundKeys[keyIndex + 3]
                keyIndex += 4
                col2 = next2
                col3 = next3
                col0 = next0
                round++
            }
            // Last round uses the substitution box only.
            val out0 = ((invSbox[col0 ushr 24 and 0xff] shl 24) or (invSbox[col3 ushr 16 and 0xff] shl 16) or (invSbox[col2 ushr 8 and 0xff] shl 8) or invSbox[col1 and 0xff]) xor roundKeys[keyIndex]
            val out3 = ((invSbox[col3 ushr 24 and 0xff] shl 24) or (invSbox[col2 ushr 16 and 0xff] shl 16) or (invSbox[col1 ushr 8 and 0xff] shl 8) or invSbox[col0 and 0xff]) xor roundKeys[keyIndex + 1]
            val out2 = ((invSbox[col2 ushr 24 and 0xff] shl 24) or (invSbox[col1 ushr 16 and 0xff] shl 16) or (invSbox[col0 ushr 8 and 0xff] shl 8) or invSbox[col3 and 0xff]) xor roundKeys[keyIndex + 2]
            val out1 = ((invSbox[col1 ushr 24 and 0xff] shl 24) or (invSbox[col0 ushr 16 and 0xff] shl 16) or (invSbox[col3 ushr 8 and 0xff] shl 8) or invSbox[col2 and 0xff]) xor roundKeys[keyIndex + 3]
            IntBytes.writeInt(ciphertext, offset, out0)
            IntBytes.writeInt(ciphertext, offset3, out3)
            IntBytes.writeInt(ciphertext, offset2, out2)
            IntBytes.writeInt(ciphertext, offset1, out1)
        }
        val copy = ciphertext.copyOf(ciphertext.size)
        // unpaddedLength sees the decrypted bytes, so it must come after the loop; the caller's
        // array keeps its full size.
        return copy.copyOf(paddingSet.unpaddedLength(ciphertext))
    }

    override fun toString(): String = "ECB"
}
