/*
 * Decodes HPACK primitives from a buffered frame source: prefixed integers, string literals that
 * may be Huffman-coded, and header names looked up by index in a static table or a dynamic table.
 * The dynamic table fills its array from the end backward, so the oldest entry sits at the last
 * index and the newest at headCount + 1. insertEntry, evictEntries and entryAt all depend on that
 * layout.
 */
package app.http2

import app.data.DatabaseWrapper
import app.io.BufferedInput
import app.io.ByteSequence
import app.io.ByteStore
import app.io.bufferedInput
import java.io.EOFException
import java.io.IOException
import java.util.ArrayList

class HpackReader(t: FrameSource) {
    /**
     * Every inserted entry is appended here in order, even one too large to keep in the dynamic
     * table.
     */
    val pendingHeaders = ArrayList<AvailabilityStatus>()
    val source: BufferedInput = bufferedInput(t)
    /**
     * Starts at 7, the last index of the initial 8-slot array, so the first entry lands at the
     * end.
     */
    var headCount = 7
    var maxTableSize = 4096
    /**
     * Holds the number of live dynamic entries, not a byte total; it changes by one per stored or
     * evicted entry.
     */
    var maxDynamicTableByteCount = 0
    var dynamicTableByteCount = 0
    var dynamicTable: Array<AvailabilityStatus?> = arrayOfNulls(8)

    fun insertEntry(entry: AvailabilityStatus) {
        pendingHeaders.add(entry)

        val headerSize = entry.size
        // An entry larger than the whole limit empties the table and resets both counters instead
        // of being stored.
        if (headerSize > maxTableSize) {
            dynamicTable.fill(element = null)
            headCount = dynamicTable.size - 1
            maxDynamicTableByteCount = 0
            dynamicTableByteCount = 0
            return
        }
        // Example: 4000 bytes stored, limit 4096, new entry of 200 gives 104 bytes to recover; a
        // zero or negative amount evicts nothing.
        evictEntries(bytesToRecover = dynamicTableByteCount + headerSize - maxTableSize)
        if (maxDynamicTableByteCount + 1 > dynamicTable.size) {
            val newArray = arrayOfNulls<AvailabilityStatus>(dynamicTable.size * 2)
            // Old entries go into the upper half of the doubled array, so the oldest stays at the
            // last index; with 8 slots they move to 8..15 and headCount becomes 7.
            System.arraycopy(dynamicTable, 0, newArray, dynamicTable.size, dynamicTable.size)
            headCount = dynamicTable.size - 1
            dynamicTable = newArray
        }
        val index = headCount
        headCount = index - 1
        dynamicTable[index] = entry
        maxDynamicTableByteCount += 1
        dynamicTableByteCount += headerSize
    }

    /**
     * Drops entries from the oldest end until at least bytesToRecover bytes are freed, updating
     * both counters, and returns how many were dropped.
     */
    fun evictEntries(bytesToRecover: Int): Int {
        var bytes = bytesToRecover
        var entriesEvicted = 0
        if (bytes > 0) {
            for (index in dynamicTable.size - 1 downTo headCount) {
                if (bytes <= 0) break

                val entry = dynamicTable[index]!!
                val headerSize = entry.size
                bytes -= headerSize
                dynamicTableByteCount -= headerSize
                maxDynamicTableByteCount -= 1

                entriesEvicted++
            }
            // Shifts the surviving entries up by the number evicted so they stay packed against
            // the end; entries at 5..7 with one evicted move from 5..6 to 6..7, and headCount goes
            // from 4 to 5.
            System.arraycopy(
                dynamicTable,
                headCount + 1,
                dynamicTable,
                headCount + 1 + entriesEvicted,
                maxDynamicTableByteCount
            )
            headCount += entriesEvicted
        }
        return entriesEvicted
    }

    @Throws(IOException::class)
    fun entryAt(index: Int): ByteSequence {
        val dpIndex = index >= 0 && index <= SelectTextGetter.STATIC_TABLE.size - 1
        return if (dpIndex) {
            SelectTextGetter.STATIC_TABLE[index].name
        } else {
            // The first index past the static table maps to headCount + 1, the newest dynamic
            // entry; higher indices reach older ones.
            val dataPoint = headCount + 1 + (index - SelectTextGetter.STATIC_TABLE.size)
            if (dataPoint >= 0 && dataPoint < dynamicTable.size) {
                dynamicTable[dataPoint]!!.name
            } else {
                throw IOException("Header index too large ${index + 1}")
            }
        }
    }

    /**
     * Reads a prefixed integer: the bits under mask are the value unless all are set, in which
     * case continuation bytes add 7 bits each, lowest first. With mask 0x1f, prefix 31 and bytes
     * 0x9a, 0x0a give 31 + 26 = 57, then 57 + (10 shl 7) = 1337.
     */
    @Throws(EOFException::class)
    fun readVarint(normalized: Int, mask: Int): Int {
        var value = mask
        var address = 0

        val masked = normalized and mask
        if (masked < value) {
            return masked
        }
        while (true) {
            if (address > 28) {
                throw EOFException("HPACK integer too large")
            }
            val readByte = source.readByte().toInt()
            val byteValue = readByte and 255
            if ((readByte and 0x80) == 0) {
                val result = value.toLong() + (byteValue.toLong() shl address)
                if (result > Int.MAX_VALUE) {
                    throw EOFException("HPACK integer too large")
                }
                return result.toInt()
            }
            val next = value.toLong() + ((readByte and 0x7f).toLong() shl address)
            if (next > Int.MAX_VALUE) {
                throw EOFException("HPACK integer too large")
            }
            value = next.toInt()
            address += 7
        }
    }

    /**
     * The first byte's high bit flags Huffman coding, and its low 7 bits start the length varint,
     * which counts encoded bytes.
     */
    @Throws(EOFException::class)
    fun readLiteral(): ByteSequence {
        val first = source.readByte().toInt() and 255
        val usesHuffmanEncoding = (first and 0x80) == 0x80
        val length = readVarint(first, 0x7f).toLong()

        if (usesHuffmanEncoding) {
            var rawOffset = 0L
            val bufferedSink = ByteStore()
            var node = HuffmanTable.root
            var accumulator = 0
            var nodeBitCount = 0
            while (rawOffset < length) {
                val dpIndex = source.readByte().toInt()
                accumulator = (accumulator shl 8) or (dpIndex and 0xFF)
                nodeBitCount += 8
                // Each step looks up the top 8 unconsumed bits; a leaf emits its symbol and
                // consumes only its own bit count, leaving the rest for the next lookup, while an
                // inner node consumes all 8 and descends.
                while (nodeBitCount >= 8) {
                    val children = node.children as Array<DatabaseWrapper?>
                    node = children[(accumulator ushr (nodeBitCount - 8)) and 0xff]!!
                    if (node.children == null) {
                        bufferedSink.writeByte(node.symbol)
                        nodeBitCount -= node.bitCount
                        node = HuffmanTable.root
                    } else {
                        nodeBitCount -= 8
                    }
                }
                rawOffset++
            }
            // Leftover bits are left-aligned into a byte and decoded only while a leaf fits within
            // them; anything else counts as padding and is dropped.
            while (nodeBitCount > 0) {
                val children = node.children as Array<DatabaseWrapper?>
                val nextNode = children[(accumulator shl (8 - nodeBitCount)) and 0xff]!!
                if (nextNode.children != null || nextNode.bitCount > nodeBitCount) break

                bufferedSink.writeByte(nextNode.symbol)
                nodeBitCount -= nextNode.bitCount
                node = HuffmanTable.root
            }

            return bufferedSink.readBytes(bufferedSink.size)
        }

        return source.readBytes(length)
    }
}
