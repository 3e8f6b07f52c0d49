// Members of app.util5.AppUtils that nothing in the app calls, moved out unchanged so the rest of the class
// compiles: they are copies of library internals under scrambled names that exist nowhere in the project (Ktor 2's
// io Buffer: putBytes/readBytes; Sentry's UUID generator: newUuidString; kotlin-reflect's type checker: isSameType;
// hv.*: buildOptions) or are written against other shapes of classes than the project has (a DrmV1MigrationState
// with startedAt/stage/records: isValidLinkGroup; a DownloadService with tasks/dispatchStop/resetState:
// cancelAllDownloads, which control.DownloadController.stopAll does for the app; entity.store.serializers.Book and
// app.user.AuthStatus: allUndone). splitAroundMaskedSpaces runs app.speech2.SpeechSplitter, which cannot compile
// while the Bible-reference scanner and the sentence-text and length-check functions it calls (k4_2, f_2 kind 3,
// k0_2 kind 14 under scrambled library names) exist nowhere. This file is on build/excluded.txt until those classes exist.
package app.util5

import monitor.StopReason as DownloadStopReason
import app.drm.migration.DrmV1MigrationState
import app.user.AuthStatus
import entity.store.serializers.Book
import com.pelnetec.talnenia.tools.download.DownloadService
import java.io.EOFException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import kotlin.reflect.KType
import app.speech.text.ReadableParagraph
import app.speech2.SpeechSegment
import app.speech2.SpeechSplitter
import app.speech2.SpeechTextLink
import app.speech2.SpeechTextOptions

private class AppUtilsPending {
    companion object {
        @JvmStatic
        internal fun splitAroundMaskedSpaces(
            paragraph: ReadableParagraph,
            options: SpeechTextOptions,
            links: ArrayList<SpeechTextLink>,
            maskedRanges: List<IntRange>,
        ): List<SpeechSegment> {
            val start = paragraph.startOffset
            val text = paragraph.text
            val length = text.length
            val masked = BooleanArray(length)

            // 二分查找第一个末端不早于段落起点的屏蔽区间
            var low = 0
            // Binary search for the first range whose last index reaches the paragraph start.
            // maskedRanges must be in absolute offsets and sorted ascending by both first and
            // last, or the search and the early break below both skip ranges.
            var high = maskedRanges.size
            while (low < high) {
                // ushr keeps the midpoint correct even if low + high overflows Int.
                val mid = (low + high) ushr 1
                if (maskedRanges[mid].last < start) {
                    low = mid + 1
                    continue
                }
                high = mid
            }
            val iterator = maskedRanges.subList(low, maskedRanges.size).iterator()
            while (iterator.hasNext()) {
                val range = iterator.next()
                // Ranges are sorted, so the first one starting at or past the paragraph end ends
                // the scan.
                if (range.first >= text.length + start) {
                    break
                }
                // Clamp the range to paragraph-local indices. Only spaces inside it are marked,
                // and every other character stays.
                var index = Math.max(range.first - start, 0)
                val last = Math.min(range.last - start, text.length - 1)
                if (index <= last) {
                    while (true) {
                        if (text[index] == ' ') {
                            masked[index] = true
                        }
                        if (index == last) {
                            break
                        }
                        index++
                    }
                }
            }
            // The copy-and-remap path runs only when at least one space is masked. Otherwise the
            // original text is split directly at the end.
            for (position in 0 until length) {
                if (masked[position]) {
                    // 去掉被屏蔽的空格后再分句，最后把偏移映射回原文
                    val keptList = ArrayList<Int>()
                    for (index in text.indices) {
                        if (!masked[index]) {
                            keptList.add(index)
                        }
                    }
                    val kept = keptList.toIntArray()
                    val keptCount = kept.size
                    val chars = CharArray(keptCount)
                    for (index in 0 until keptCount) {
                        chars[index] = text[kept[index]]
                    }
                    val filtered = String(chars)
                    val shiftedLinks = ArrayList<SpeechTextLink>()
                    for (link in links) {
                        // kept is ascending, so a miss gives the insertion point, which is the
                        // next kept index. For text "a b c" with both spaces masked, kept is
                        // [0,2,4], and a link 1..3 becomes 1..2, covering just "b".
                        var linkStart = kept.binarySearch(link.start, 0, kept.size)
                        if (linkStart < 0) {
                            linkStart = -linkStart - 1
                        }
                        var linkEnd = kept.binarySearch(link.end, 0, kept.size)
                        if (linkEnd < 0) {
                            linkEnd = -linkEnd - 1
                        }
                        // A link whose characters were all masked spaces collapses to empty and is
                        // dropped.
                        val shifted: SpeechTextLink? = if (linkEnd > linkStart) {
                            SpeechTextLink(linkStart, linkEnd, link.href)
                        } else {
                            null
                        }
                        if (shifted != null) {
                            shiftedLinks.add(shifted)
                        }
                    }

                    val segments = SpeechSplitter.splitSentences(filtered, options, shiftedLinks)
                    val result = ArrayList<SpeechSegment>()
                    for (segment in segments) {
                        val sourceStart = segment.sourceStart
                        // A segment starting at or past the filtered length maps to the end of the
                        // original text.
                        val mappedStart: Int = if (sourceStart >= 0 && sourceStart < kept.size) {
                            kept[sourceStart]
                        } else {
                            text.length
                        }
                        var sourceEnd = segment.sourceEnd
                        val mappedEnd: Int
                        // sourceEnd is exclusive, so the last character is mapped and then one is
                        // added. Masked spaces after it stay outside the segment. For text "a b"
                        // with index 1 masked, kept is [0,2], and segment 0..2 over "ab" maps to
                        // 0..3.
                        if (sourceEnd > segment.sourceStart) {
                            sourceEnd--
                            mappedEnd = kept[sourceEnd] + 1
                        } else {
                            mappedEnd = mappedStart
                        }
                        result.add(SpeechSegment(mappedStart, mappedEnd, segment.text, segment.speakable))
                    }
                    return result
                }
            }

            return SpeechSplitter.splitSentences(text, options, links)
        }

        @JvmStatic
        fun isValidLinkGroup(state: DrmV1MigrationState): Boolean {
            // 所有数值都须落在 [0, 2^53) 内
            val startedAt = state.startedAt
            // A null finishedAt is treated as 0 and passes. An empty records map also passes.
            if (0L <= startedAt && startedAt < 9007199254740992L) {
                val stage = state.stage
                if (stage in 0..4) {
                    val finishedAt = state.finishedAt
                    val longValue: Long
                    if (finishedAt != null) {
                        longValue = finishedAt
                    } else {
                        longValue = 0L
                    }
                    if (0L <= longValue && longValue < 9007199254740992L) {
                        val updatedAt = state.updatedAt
                        if (0L <= updatedAt && updatedAt < 9007199254740992L) {
                            val records = state.records
                            if (records.isNotEmpty()) {
                                for ((key, value) in records) {
                                    // A record fails on a blank key, a negative count, or an
                                    // out-of-range lastModified, and one failure rejects the whole
                                    // state.
                                    if (!key.isBlank() && value.successCount >= 0 && value.failureCount >= 0) {
                                        val lastModified = value.lastModified
                                        if (0L <= lastModified && lastModified < 9007199254740992L) {
                                            continue
                                        }
                                    }
                                    return false
                                }
                            }
                            return true
                        }
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun buildOptions(changeOptions: (hv.p_2) -> Unit): hv.k_2 {
            val options = hv.p_2()
            changeOptions(options)
            // Set after the caller's lambda, so the lambda cannot turn it off.
            options.a = true
            return hv.k_2(options)
        }

        /**
         * 把 source 中 [offset, offset + length) 的字节写到 buffer 的写位置，空间不足时抛出异常。
         */
        @JvmStatic
        fun putBytes(buffer: rs.a_2, source: ByteArray, offset: Int, length: Int) {
            val memory = buffer.a
            val writePosition = buffer.c
            val available = buffer.e - writePosition
            // The capacity check runs before any copy, so an oversized length throws without
            // writing anything.
            if (available < length) {
                throw c5.c_2("byte array", length, available)
            }
            // slice() makes index 0 of the view correspond to source[offset], which is why the
            // copy starts at 0.
            val slice = ByteBuffer.wrap(source, offset, length).slice().order(ByteOrder.BIG_ENDIAN)
            os.b_2.a(slice, memory, 0, length, writePosition)
            buffer.a(length)
        }

        @JvmStatic
        @Throws(EOFException::class)
        fun readBytes(buffer: rs.a_2, destination: ByteArray, offset: Int, length: Int) {
            val memory = buffer.a
            val readPosition = buffer.b
            // The size check precedes the copy, so a short read throws EOFException before
            // anything is copied.
            if (buffer.c - readPosition < length) {
                throw EOFException("Not enough bytes to read a byte array of size $length.")
            } else {
                // A read-only heap buffer refuses array(), so it is read through duplicate(). The
                // duplicate leaves memory's own position unchanged.
                if (memory.hasArray() && !memory.isReadOnly) {
                    System.arraycopy(
                        memory.array(),
                        memory.arrayOffset() + readPosition,
                        destination,
                        offset,
                        length
                    )
                } else {
                    memory.duplicate().apply { position(readPosition) }.get(destination, offset, length)
                }

                buffer.c(length)
            }
        }

        @JvmStatic
        fun cancelAllDownloads(reason: DownloadStopReason) {
            // Does nothing when no service instance exists.
            val service = DownloadService.instance ?: return
            val tasks = service.tasks
            DownloadService.dispatchStop(service, reason) { service.stopSelf() }
            // Tasks are cancelled before the map is cleared, so every running task gets cancel().
            for (task in tasks.values) {
                task.cancel()
            }
            tasks.clear()
            service.waitingQueue.clear()
            service.runningIds.clear()
            service.pausedIds.clear()
            service.finishedIds.clear()
            DownloadService.resetState(service)
            service.listeners.clear()
            service.refreshState()
        }

        /**
         * 用 Sentry 的随机源生成 UUID v4，输出为 32 位不带连字符的十六进制串。
         */
        @JvmStatic
        fun newUuidString(): String {
            val random = io.sentry.util.i_2.a()
            val bytes = ByteArray(16)
            random.b(bytes)
            bs6@ run {
                bytes[6] = ((bytes[6].toInt() and 0xF) or 0x40).toByte()   // set version to 4
                bytes[8] = ((bytes[8].toInt() and 0x3F) or 0x80).toByte()   // set variant to RFC 4122
            }

            var mostBits = 0L
            for (index in 0..<8) {
                // Bytes are combined big-endian, so bytes[0] ends up in the top 8 bits of
                // mostBits.
                mostBits = mostBits shl 8 or (bytes[index].toLong() and 0xFF)
            }
            var leastBits = 0L
            for (index in 8..<16) {
                leastBits = leastBits shl 8 or (bytes[index].toLong() and 0xFF)
            }
            val uuid = UUID(mostBits, leastBits)
            val hexChars = io.sentry.util.l.a
            val mostSignificantBits = uuid.mostSignificantBits
            val leastSignificantBits = uuid.leastSignificantBits
            val chars = CharArray(32)
            io.sentry.util.l.a(chars, mostSignificantBits)
            val hexDigits = io.sentry.util.l.a
            // Position 16 takes bits 63..60 and position 31 takes bits 3..0. The top mask does not
            // fit a signed Long literal, hence the unsigned literal. ushr keeps the sign bit from
            // turning the index negative.
            chars[16] = hexDigits[((0xF000000000000000uL.toLong() and leastSignificantBits) ushr 60).toInt()]
            chars[17] = hexDigits[((0xF00000000000000L and leastSignificantBits) ushr 56).toInt()]
            chars[18] = hexDigits[((0xF0000000000000L and leastSignificantBits) ushr 52).toInt()]
            chars[19] = hexDigits[((0xF000000000000L and leastSignificantBits) ushr 48).toInt()]
            chars[20] = hexDigits[((0xF00000000000L and leastSignificantBits) ushr 44).toInt()]
            chars[21] = hexDigits[((0xF0000000000L and leastSignificantBits) ushr 40).toInt()]
            chars[22] = hexDigits[((0xF000000000L and leastSignificantBits) ushr 36).toInt()]
            chars[23] = hexDigits[((0xF00000000L and leastSignificantBits) ushr 32).toInt()]
            chars[24] = hexDigits[((0xF0000000L and leastSignificantBits) ushr 28).toInt()]
            chars[25] = hexDigits[((0xF000000L and leastSignificantBits) ushr 24).toInt()]
            chars[26] = hexDigits[((0xF00000L and leastSignificantBits) ushr 20).toInt()]
            chars[27] = hexDigits[((0xF0000L and leastSignificantBits) ushr 16).toInt()]
            chars[28] = hexDigits[((0xF000L and leastSignificantBits) ushr 12).toInt()]
            chars[29] = hexDigits[((0xF00L and leastSignificantBits) ushr 8).toInt()]
            chars[30] = hexDigits[((0xF0L and leastSignificantBits) ushr 4).toInt()]
            chars[31] = hexDigits[(0xFL and leastSignificantBits).toInt()]
            return String(chars)
        }

        @JvmStatic
        fun allUndone(book: Book): Boolean {
            // Returns true when no child has UNDONE status, including when there are no children.
            // Each child must be a Book or the cast throws.
            val children = book.children
            if (children.isNotEmpty()) {
                val iterator = children.iterator()
                while (iterator.hasNext()) {
                    if ((iterator.next() as Book).status == AuthStatus.UNDONE.value) {
                        return false
                    }
                }
            }
            return true
        }

        @JvmStatic
        fun isSameType(type: KType, other: KType): Boolean {
            if (vt.d4_2.a) {
                return c9.a_2.F((type as hw.i_2).b, (other as hw.i_2).b)
            } else {
                val typePreparator = wv.h_2.a
                val typeRefiner = wv.i_2.a
                val systemContext = hw.r.a
                val checkerState = wv.o0_2(false, false, false, systemContext, typePreparator, typeRefiner)
                val left = type as hw.a_2
                val right = other as hw.a_2
                val same: Boolean
                // Identical references count as the same without running the full check.
                if (left === right) {
                    same = true
                } else {
                    checkerState.b(left, right)
                    val context = checkerState.c
                    same = wv.e_2.a.f(checkerState, context, left, right)
                }
                return same
            }
        }

    }
}
