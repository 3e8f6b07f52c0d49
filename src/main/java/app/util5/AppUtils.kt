package app.util5

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Base64
import androidx.compose.foundation.OverscrollEffect
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberOverscrollEffect
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.constants.AppEnvironment
import app.constants.Environment2
import monitor.StopReason as DownloadStopReason
import app.drm.migration.DrmV1MigrationState
import app.drm.migration.MigrationResult
import app.cysatia.CysaTiaConfiguration
import app.cysatia.CysaTiaFilter
import app.cysatia.LogMode
import app.cysatia.ModuleType
import app.cysatia.NetworkLogHelper
import app.locator.ExactMatch
import app.locator.LocatorResult
import app.locator.NoMatch
import app.locator.RelocatedMatch
import app.speech.text.ReadableParagraph
import app.speech.text.TtsBibleLinkSpeech
import app.speech2.ChineseScript
import app.speech2.SpeechSegment
import app.speech2.SpeechSplitter
import app.speech2.SpeechTextLink
import app.speech2.SpeechTextOptions
import app.ui.sheet.TextNormalizer
import app.user.AuthStatus
import entity.store.serializers.Book
import com.pelnetec.talnenia.tools.download.DownloadService
import com.pelnetec.talnenia.ui.user.notification.NotificationDetailActivity
import io.github.aakira.napier.LogLevel
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.internal.PrimitiveSerialDescriptor
import org.json.JSONObject
import java.io.BufferedReader
import java.io.EOFException
import java.io.IOException
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import kotlin.reflect.KType
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.Pager
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.internal.ClientSettings
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import kotlinx.serialization.internal.initBuiltins

@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
abstract class AppUtils {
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
        fun decodeJwtSubject(token: String): String? {
            // Any failure, including bad base64 or JSON, yields null instead of an exception.
            try {
                val parts = token.split('.')
                // Only a token with exactly three dot-separated parts is read.
                if (parts.size == 3) {
                    val payload: CharSequence = parts[1]
                    // The payload must be non-empty base64url with no '=' padding. Anything else
                    // returns null without decoding.
                    val pattern = Regex("[A-Za-z0-9_-]+")
                    if (pattern.matches(payload)) {
                        // Flags 10 are Base64.URL_SAFE (8) plus Base64.NO_WRAP (2).
                        val bytes = Base64.decode(parts[1], 10)
                        val json = String(bytes, Charsets.UTF_8)
                        // A sub claim that is missing or not a string gives null, as does a blank
                        // one below.
                        val subject: String? = JSONObject(json).opt("sub") as? String
                        if (subject != null && !subject.isBlank()) {
                            return subject
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return null
        }

        /** 把 Long 中打包的两个 Int 分别转为 Float，再按 Float bit 打包。 */
        @JvmStatic
        fun swapFloatBitsInLong(packed: Long): Long {
            // Each 32-bit half is read as a signed Int, converted to a Float value, and stored as
            // that float's raw bits. Packed (3 shl 32) or 5 gives 0x40400000_40A00000.
            val high = java.lang.Float.floatToRawIntBits((packed shr 32).toInt().toFloat()).toLong()
            // The low half is masked so a negative float's sign-extended bits cannot overwrite the
            // high half.
            return (java.lang.Float.floatToRawIntBits((packed and 0xffffffffL).toInt().toFloat()).toLong() and 0xffffffffL) or (high shl 32)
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
        @Composable
        @OptIn(ExperimentalFoundationApi::class)
        fun layoutSelectableItem(
            state: PagerState,
            modifier: Modifier,
            contentPadding: PaddingValues = PaddingValues(0.dp),
            pageSize: PageSize = PageSize.Fill,
            beyondViewportPageCount: Int,
            pageSpacing: Dp = 0.dp,
            verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
            flingBehavior: TargetedFlingBehavior,
            userScrollEnabled: Boolean,
            pageNestedScrollConnection: NestedScrollConnection,
            snapPosition: SnapPosition = SnapPosition.Start,
            overscrollEffect: OverscrollEffect? = rememberOverscrollEffect(),
            pageContent: @Composable PagerScope.(page: Int) -> Unit,
        ) {
            Pager(
                modifier,
                state,
                contentPadding,
                Orientation.Horizontal,
                flingBehavior,
                userScrollEnabled,
                overscrollEffect,
                beyondViewportPageCount,
                pageSpacing,
                pageSize,
                pageNestedScrollConnection,
                Alignment.CenterHorizontally,
                verticalAlignment,
                snapPosition,
                pageContent,
            )
        }

        @JvmStatic
        fun packFloatPair(first: Float, second: Float): Long {
            val high = java.lang.Float.floatToRawIntBits(first).toLong()
            // Masking stops a negative second value from sign-extending into the high word.
            // packFloatPair(1f, -1f) is 0x3F800000_BF800000.
            return (java.lang.Float.floatToRawIntBits(second).toLong() and 0xffffffffL) or (high shl 32)
        }

        @JvmStatic
        internal fun createPrimitiveDescriptor(serialName: String, kind: PrimitiveKind): PrimitiveSerialDescriptor {
            if (serialName.isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            // 名称不能与内置序列化器重名
            for (serializer in initBuiltins().values) {
                if (serialName == serializer.descriptor.serialName) {
                    val message = ("\n                The name of serial descriptor should uniquely identify associated serializer.\n                For serial name " +
                        serialName + " there already exists " + serializer::class.simpleName +
                        ".\n                Please refer to SerialDescriptor documentation for additional information.\n            ").trimIndent()
                    throw IllegalArgumentException(message)
                }
            }
            return PrimitiveSerialDescriptor(serialName, kind)
        }

        @JvmStatic
        fun newQueryWrapper(
            identifier: Int,
            queries: List<Any?>,
            driver: SqlDriver,
            fileName: String,
            label: String,
            query: String,
            mapper: (Any?) -> Any?,
        ): Query<*> {
            return Query(identifier, queries as MutableList<Query<*>>, driver, fileName, label, query, mapper as (SqlCursor) -> Any)
        }

        @JvmStatic
        @Composable
        @OptIn(ExperimentalFoundationApi::class)
        fun layoutSelectableItemVertical(
            state: PagerState,
            modifier: Modifier,
            contentPadding: PaddingValues = PaddingValues(0.dp),
            pageSize: PageSize = PageSize.Fill,
            beyondViewportPageCount: Int,
            pageSpacing: Dp = 0.dp,
            horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
            flingBehavior: TargetedFlingBehavior,
            userScrollEnabled: Boolean,
            pageNestedScrollConnection: NestedScrollConnection,
            snapPosition: SnapPosition = SnapPosition.Start,
            overscrollEffect: OverscrollEffect? = rememberOverscrollEffect(),
            pageContent: @Composable PagerScope.(page: Int) -> Unit,
        ) {
            Pager(
                modifier,
                state,
                contentPadding,
                Orientation.Vertical,
                flingBehavior,
                userScrollEnabled,
                overscrollEffect,
                beyondViewportPageCount,
                pageSpacing,
                pageSize,
                pageNestedScrollConnection,
                horizontalAlignment,
                Alignment.CenterVertically,
                snapPosition,
                pageContent,
            )
        }

        @JvmStatic
        internal fun buildSerialDescriptor(
            serialName: String,
            typeParameters: Array<SerialDescriptor>,
            builderAction: (ClassSerialDescriptorBuilder) -> Unit,
        ): SerialDescriptorImpl {
            if (serialName.isBlank()) {
                throw IllegalArgumentException(
                    "Blank serial names are prohibited"
                )
            }
            val builder = ClassSerialDescriptorBuilder(serialName)
            builderAction(builder)
            // Element count is read after builderAction has run, so elements it adds are counted.
            return SerialDescriptorImpl(serialName, StructureKind.CLASS, builder.elementNames.size, typeParameters.toList(), builder)
        }

        @JvmStatic
        fun loadDictionary(path: String): HashMap<String, List<String>> {
            try {
                val resourceAsStream = AppUtils::class.java.getResourceAsStream(path)
                return resourceAsStream.use {
                    BufferedReader(InputStreamReader(resourceAsStream, Charset.forName("UTF-8"))).use { reader ->
                        val map = HashMap<String, List<String>>()
                        while (reader.ready()) {
                            val line = reader.readLine()
                            if (line.isNullOrBlank()) {
                                continue
                            }
                            val fields: Array<String> = if (line.isNullOrBlank()) {
                                arrayOf()
                            } else {
                                Pattern.compile("\\s+|\u0013").split(line)
                            }
                            val values = ArrayList<String>()
                            for (index in 1..<fields.size) {
                                val value = fields[index]
                                if ("\ud86d\uddf5" != value) {
                                    values.add(value)
                                }
                            }
                            // Lines with no remaining values add nothing. A repeated key replaces
                            // the earlier line's values.
                            if (values.isNotEmpty()) {
                                map[fields[0]] = values
                            }
                        }
                        map
                    }
                }
            } catch (e: IOException) {
                throw NoWhenBranchMatchedException("Dict 数据加载失败!", e)
            }
        }

        @JvmStatic
        internal fun buildSerialDescriptorOfKind(
            serialName: String,
            kind: SerialKind,
            typeParameters: Array<SerialDescriptor>,
            builderAction: (ClassSerialDescriptorBuilder) -> Unit,
        ): SerialDescriptorImpl {
            if (serialName.isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            if (kind == StructureKind.CLASS) {
                throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            }
            val builder = ClassSerialDescriptorBuilder(serialName)
            builderAction(builder)
            return SerialDescriptorImpl(
                serialName,
                kind,
                builder.elementNames.size,
                typeParameters.toList(),
                builder
            )
        }

        @JvmStatic
        internal fun buildClassSerialDescriptor(
            serialName: String,
            kind: SerialKind,
            typeParameters: Array<SerialDescriptor>,
        ): SerialDescriptorImpl {
            if (serialName.isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            if (kind == StructureKind.CLASS) {
                throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            }
            val builder = ClassSerialDescriptorBuilder(serialName)
            // No builder action runs here, so the descriptor always has zero elements.
            return SerialDescriptorImpl(
                serialName,
                kind,
                builder.elementNames.size,
                typeParameters.toList(),
                builder,
            )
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
        fun openNotificationDetail(context: Context, notificationId: Long, notificationType: Int, callback: y0.j_2) {
            val intent = Intent(context, NotificationDetailActivity::class.java)
            intent.putExtra("NotificationId", notificationId)
            intent.putExtra("NotificationType", notificationType)
            context.startActivity(intent)
            // pendingCallback is one shared slot, so each call replaces the previous callback.
            NotificationDetailActivity.pendingCallback = callback
        }

        @JvmStatic
        fun readIntValue(key: String, map: Map<String, Any>): Int {
            val value = readLongValue(key, map)
            // Accepts only 0 to Int.MAX_VALUE. A missing key reads as 0, and anything out of range
            // throws IllegalArgumentException.
            require(0L <= value && value < 2147483648L)
            return value.toInt()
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

        @JvmStatic
        internal fun resolveBibleLinks(paragraph: ReadableParagraph, bibleLinks: List<TtsBibleLinkSpeech>): ArrayList<SpeechTextLink> {
            val text = paragraph.text
            val result = ArrayList<SpeechTextLink>()
            for (bibleLink in bibleLinks) {
                val start = paragraph.startOffset
                // Link offsets are absolute. With startOffset 100, a link at 105..110 becomes
                // 5..10. Out-of-bounds, empty or text-mismatched links are dropped.
                val localStart = bibleLink.start - start
                val localEnd = bibleLink.end - start
                var link: SpeechTextLink? = null
                if (localStart >= 0 && localEnd <= text.length && localStart < localEnd) {
                    val slice = text.substring(localStart, localEnd)
                    if (slice == bibleLink.text) {
                        link = SpeechTextLink(localStart, localEnd, bibleLink.href)
                    }
                }
                if (link != null) {
                    result.add(link)
                }
            }
            return result
        }

        @JvmStatic
        fun offsetMaskedRanges(maskedRanges: List<IntRange>, start: Int, end: Int, shift: Int): ArrayList<IntRange> {
            val result = ArrayList<IntRange>()
            for (range in maskedRanges) {
                // Inclusive ranges are clipped to [start, end) and then shifted. Range 5..20 with
                // start 10, end 15 and shift -10 becomes 0..4. Ranges outside the window are
                // dropped.
                val first = Math.max(range.first, start)
                val last = Math.min(range.last, end - 1)
                val shifted: IntRange? = if (first <= last) {
                    IntRange(first + shift, last + shift)
                } else {
                    null
                }
                if (shifted != null) {
                    result.add(shifted)
                }
            }
            return result
        }

        @JvmStatic
        fun readLongValue(key: String, map: Map<String, Any>): Long {
            if (map.containsKey(key)) {
                val raw = map[key]
                // A present key must hold a Long. A boxed Int, another type or null throws
                // IllegalStateException, while an absent key gives 0.
                val value: Long? = raw as? Long
                val count = checkNotNull(value) {
                    "迁移计数无效"
                }
                return count
            } else {
                return 0L
            }
        }

        @JvmStatic
        fun buildLocaleVariant(locale: String?, enabled: Boolean): SpeechTextOptions {
            val trimmed: String? = locale?.let {
                it.trim().toString()
            }
            var tag: String?
            if (trimmed != null) {
                val lower = trimmed.lowercase(Locale.ROOT)
                tag = lower.replace('_', '-')
            } else {
                tag = null
            }
            if (tag == null) {
                tag = ""
            }
            val script: ChineseScript = when {
                // Null or blank locales default to simplified. Tags are compared lowercased with
                // '-' in place of '_', so "zh_TW" and "zh-Hant-CN" both select traditional.
                tag.isEmpty() -> ChineseScript.SIMPLIFIED
                tag.contains("hant") || tag.startsWith("zh-tw") || tag.startsWith("zh-hk") || tag.startsWith("zh-mo") || tag.contains("traditional") || tag.contains("繁") -> ChineseScript.TRADITIONAL
                else -> ChineseScript.SIMPLIFIED
            }
            return SpeechTextOptions(enabled, script)
        }

        @JvmStatic
        fun fromWireValue(wire: Any?): MigrationResult? {
            if (wire == null) {
                return null
            }
            // 必须恰好有一个枚举值匹配
            return MigrationResult.entries.singleOrNull { it.wire == wire }
                ?: throw IllegalStateException("迁移结果无效")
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
                    memory.duplicate().get(destination, offset, length)
                }

                buffer.c(length)
            }
        }

        /**
         * 在 legacyText 中定位 summary。
         *
         * 顺序：
         * 1. summary 恰好出现在 [startOffset] 处
         * 2. 全文精确匹配，取离 [startOffset] 最近的一处
         * 3. 经 TextNormalizer 归一化后的匹配
         * 4. 去掉数字/注脚标记后按片段依次匹配
         * summary 为空时，若原偏移合法则直接使用原偏移。
         */
        @JvmStatic
        fun findSummaryRange(
            startOffset: Int,
            endOffset: Int,
            summary: String,
            legacyText: String,
        ): LocatorResult {
            if (summary.isNotEmpty()) {
                // 1. Exact match at the original offset
                if (startOffset >= 0 && legacyText.startsWith(summary, startOffset)) {
                    return ExactMatch(startOffset, startOffset + summary.length)
                }
                // 2. Exact match anywhere, closest to startOffset
                var searchFrom = 0
                var bestIndex = -1
                while (true) {
                    searchFrom = legacyText.indexOf(summary, searchFrom)
                    if (searchFrom < 0) {
                        break
                    }
                    // Strict less-than keeps the earlier hit on ties. With startOffset 10 and hits
                    // at 5 and 15, 5 wins.
                    if (bestIndex < 0 || Math.abs(searchFrom - startOffset) < Math.abs(bestIndex - startOffset)) {
                        bestIndex = searchFrom
                    }
                    // Advancing by one instead of by summary.length also finds overlapping
                    // occurrences.
                    searchFrom++
                }
                if (bestIndex >= 0) {
                    return RelocatedMatch(bestIndex, bestIndex + summary.length)
                }

                // 3. Cross-format normalized match
                val normalizedRange = TextNormalizer.findNormalizedRange(startOffset, legacyText, summary)
                if (normalizedRange != null) {
                    return RelocatedMatch(normalizedRange.first, normalizedRange.last)
                }

                // 4. Noise collapse cross-format match
                val collapsedRange: IntRange? = normalizeMarkerNumber@{
                    val chars: String = TextNormalizer.normalize(summary)
                    // A summary that normalizes to nothing cannot match here.
                    if (0 == chars.length) {
                        return@normalizeMarkerNumber null
                    }

                    val parts = ArrayList<String>()
                    val sb = StringBuilder()
                    var i = 0

                    // 把独立的短数字/注脚标记当作噪音切掉，其余文字按片段收集
                    while (i < chars.length) {
                        var end = i
                        val c = chars[i]
                        if (c.isDigit() || c in "*†‡§¶⁰¹²³⁴⁵⁶⁷⁸⁹") {
                            // After a noise run is cut, i jumps past it, so a digit preceded by a
                            // digit belongs to a run that was kept. Such a run stays whole.
                            if (i > 0 && (chars[i - 1].isDigit() || chars[i - 1] in "*†‡§¶⁰¹²³⁴⁵⁶⁷⁸⁹")) {
                                // 属于更长的数字串，不切
                            } else {
                                end = i
                                while (end < chars.length && (chars[end].isDigit() || chars[end] in "*†‡§¶⁰¹²³⁴⁵⁶⁷⁸⁹")) {
                                    end++
                                }
                                // 超过 3 位，或前后紧邻分隔符号时不当作噪音
                                if (end - i > 3) {
                                    end = i
                                } else if (i > 0 && chars[i - 1] in ":.-/~,;、：．，；－～／") {
                                    end = i
                                } else if (end < chars.length && chars[end] in ":.-/~,;、：．，；－～／") {
                                    end = i
                                }
                            }
                        }

                        if (end > i) {
                            if (sb.isNotEmpty()) {
                                parts.add(sb.toString())
                                sb.setLength(0)
                            }
                            i = end
                        } else {
                            sb.append(chars[i])
                            i++
                        }
                    }
                    if (sb.isNotEmpty()) {
                        parts.add(sb.toString())
                    }

                    if (parts.isNotEmpty()) {
                        // noiseLen counts the characters cut out. For "abcdefgh12ijk", parts are
                        // ["abcdefgh","ijk"], so keywordLen is 11 and noiseLen is 2, which passes.
                        val keywordLen = parts.sumOf { it.length }
                        val noiseLen = chars.length - keywordLen

                        // 只在切掉 1..6 个字符、首片段至少 3 字、剩余文字至少 8 字时继续
                        if (noiseLen in 1..6 && parts.first().length >= 3 && keywordLen >= 8) {
                            val normalized = TextNormalizer.normalizeWithOffsets(legacyText)
                            val normalizedText: String = normalized.second as String
                            val offsets: IntArray = normalized.third as IntArray
                            val firstPart = parts.first()
                            var position = 0
                            var bestStart = -1
                            var bestEnd = -1
                            while (true) {
                                position = normalizedText.indexOf(firstPart, position)
                                if (position < 0) {
                                    break
                                }
                                var cursor = position + firstPart.length
                                for (partIndex in 1 until parts.size) {
                                    val part = parts[partIndex]
                                    val found = normalizedText.indexOf(part, cursor)
                                    // Each following part must begin within 4 normalized
                                    // characters of where the previous part ended.
                                    if (found < 0 || found - cursor > 4) {
                                        cursor = -1
                                        break
                                    }
                                    cursor = found + part.length
                                }
                                if (cursor >= 0) {
                                    // 所有片段依次找到，映射回原文偏移
                                    val candidate = offsets[position]
                                    // Ties keep the earlier candidate, as in step 2.
                                    if (bestStart < 0 || Math.abs(candidate - startOffset) < Math.abs(bestStart - startOffset)) {
                                        // cursor is an exclusive normalized end. It steps back to
                                        // the last matched character, maps it, then adds one to
                                        // give an exclusive end in legacyText.
                                        cursor -= 1
                                        bestEnd = offsets[cursor] + 1
                                        bestStart = candidate
                                    }
                                }
                                // Stepping by one lets candidates overlap.
                                position++
                            }
                            if (bestStart >= 0) {
                                // This IntRange carries an exclusive end. Its last is read back as
                                // the end offset below.
                                return@normalizeMarkerNumber IntRange(bestStart, bestEnd)
                            }
                        }
                    }
                    null
                }()
                if (collapsedRange != null) {
                    return RelocatedMatch(collapsedRange.first, collapsedRange.last)
                }
            } else if (startOffset >= 0 && startOffset <= legacyText.length && startOffset <= endOffset && endOffset <= legacyText.length) {
                // Empty summary: keep the original offsets
                return ExactMatch(startOffset, endOffset)
            }

            return NoMatch
        }

        /**
         * 将 LogMode 转换为 CysaTiaConfiguration。
         */
        @JvmStatic
        fun toLogConfig(mode: LogMode, env: AppEnvironment): CysaTiaConfiguration {
            val config: CysaTiaConfiguration = when (mode) {
                LogMode.Auto -> CysaTiaConfiguration(
                    enableDiagnosticChannels = true,
                    level = env.napierLogLevel,
                    addPlatformLogger = true,
                    enableCft = false,
                )

                LogMode.Quiet -> CysaTiaConfiguration(
                    enableDiagnosticChannels = false,
                    level = LogLevel.ERROR,
                    addPlatformLogger = false,
                    enableCft = false,
                )

                LogMode.ErrorOnly -> CysaTiaConfiguration(
                    enableDiagnosticChannels = true,
                    level = LogLevel.ERROR,
                    addPlatformLogger = true,
                    enableCft = false,
                )

                LogMode.NetworkOnly -> CysaTiaConfiguration(
                    enableDiagnosticChannels = true,
                    level = LogLevel.INFO,
                    filter = CysaTiaFilter(setOf(ModuleType.Network)),
                    addPlatformLogger = true,
                    enableCft = false,
                )

                // Same filter and level as NetworkOnly, but output goes through NetworkLogHelper.
                LogMode.ResourceSyncOnly -> CysaTiaConfiguration(
                    enableDiagnosticChannels = true,
                    level = LogLevel.INFO,
                    filter = CysaTiaFilter(setOf(ModuleType.Network)),
                    customPrinter = NetworkLogHelper,
                    addPlatformLogger = true,
                    enableCft = false,
                )

                LogMode.AnalyticsOnly -> CysaTiaConfiguration(
                    enableDiagnosticChannels = true,
                    level = LogLevel.DEBUG,
                    filter = CysaTiaFilter(setOf(ModuleType.Analytics)),
                    addPlatformLogger = false,
                    enableCft = false,
                )

                // This is the only mode that sets enableCft.
                LogMode.CftOnly -> CysaTiaConfiguration(
                    enableDiagnosticChannels = true,
                    level = LogLevel.DEBUG,
                    filter = CysaTiaFilter(setOf(ModuleType.Cft)),
                    addPlatformLogger = false,
                    enableCft = true,
                )

                LogMode.Verbose -> CysaTiaConfiguration(
                    enableDiagnosticChannels = true,
                    level = LogLevel.VERBOSE,
                    addPlatformLogger = true,
                    enableCft = false,
                )
            }
            // The level chosen in each branch is always replaced here. It is VERBOSE when
            // Environment2.Debug is null, and env.napierLogLevel otherwise. Only the other fields
            // differ between modes.
            return config.copy(
                level = if (Environment2.Debug == null) LogLevel.VERBOSE else env.napierLogLevel,
            )
        }

        /**
         * 对 Long 中打包的 2 个 Float 分别进行 Math.round，结果按 Int 打包。
         */
        @JvmStatic
        fun roundFloatBitsInLong(packed: Long): Long {
            // Math.round on a Float returns Int, rounding halves up. 1.5f becomes 2 and -1.5f
            // becomes -1. NaN becomes 0, and out-of-range values clamp to Int bounds.
            val round = Math.round(java.lang.Float.intBitsToFloat((packed shr 32).toInt()))
            // The low result is masked so a negative Int does not spill into the high 32 bits.
            return (Math.round(java.lang.Float.intBitsToFloat((packed and 0xffffffffL).toInt())).toLong() and 0xffffffffL) or (round.toLong() shl 32)
        }
    }

    open fun buildClientWithCallbacks(
        context: Context,
        looper: Looper,
        settings: ClientSettings,
        options: Any?,
        connectionCallbacks: GoogleApiClient.ConnectionCallbacks,
        failedListener: GoogleApiClient.OnConnectionFailedListener,
    ): Api.Client {
        // Both listeners are cast to their internal interfaces, so a listener of another type throws
        // ClassCastException here.
        return buildClient(context, looper, settings, options, connectionCallbacks as ConnectionCallbacks, failedListener as OnConnectionFailedListener)
    }

    open fun buildClient(
        context: Context,
        looper: Looper,
        settings: ClientSettings,
        options: Any?,
        connectionCallbacks: ConnectionCallbacks,
        failedListener: OnConnectionFailedListener,
    ): Api.Client {
        // Calling this without an override always throws.
        throw UnsupportedOperationException("buildClient must be implemented")
    }
}
