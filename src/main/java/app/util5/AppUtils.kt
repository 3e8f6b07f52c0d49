/*
 * Gathers helpers that the rest of the app calls statically. They read a token's subject claim,
 * pack float and int pairs into one Long, wrap Compose pagers, build kotlinx.serialization
 * descriptors with name checks, create SQLDelight queries, load a word dictionary from a classpath
 * resource, read migration values from maps, adjust speech-text links and ranges, map locales and
 * log modes to option objects, and relocate a summary inside legacy text. Apart from readIntValue
 * calling readLongValue and findSummaryRange leaning on TextNormalizer, the helpers do not call
 * each other. openNotificationDetail is the one helper that writes shared state, a static holder
 * on NotificationDetailActivity. The instance side builds Google API clients:
 * buildClientWithCallbacks forwards to buildClient, whose default throws, so a subclass must
 * override buildClient.
 */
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
import com.pelnetec.talnenia.constants.AppEnvironment
import app.constants.Environment2
import app.drm.migration.MigrationResult
import app.cysatia.CysaTiaConfiguration
import app.cysatia.CysaTiaFilter
import app.cysatia.LogMode
import app.cysatia.ModuleType
import app.cysatia.NetworkLogHelper
import app.locator.ExactMatch
import app.locator.LocatorMatch
import app.locator.NoMatch
import app.locator.RelocatedMatch
import app.speech.text.ReadableParagraph
import app.speech.text.TtsBibleLinkSpeech
import app.speech2.ChineseScript
import app.speech2.SpeechTextLink
import app.speech2.SpeechTextOptions
import app.ui.sheet.TextNormalizer
import com.pelnetec.talnenia.ui.user.notification.NotificationDetailActivity
import app.logging.LogLevel2 as LogLevel
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.internal.PrimitiveSerialDescriptor
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.Locale
import java.util.regex.Pattern
import app.holder3.ValueHolder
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

/**
 * UNCHECKED_CAST covers the generic casts in newQueryWrapper; those casts cannot be verified at
 * runtime because of erasure.
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
abstract class AppUtils {
    /**
     * The companion holds no fields; JvmStatic lets Java callers write AppUtils.method(...)
     * directly.
     */
    companion object {
        /**
         * Returns the "sub" claim of a dot-separated token with exactly three parts, reading only
         * the middle part. Every other outcome gives null: a wrong part count, a payload with
         * characters outside the base64url alphabet (including '=' padding), a decode or JSON
         * error swallowed by the catch, or a missing, non-string or blank "sub".
         */
        @JvmStatic
        fun decodeJwtSubject(token: String): String? {
            try {
                val parts = token.split('.')
                // "a.b.c" splits into three parts and continues; "a.b" or "a.b.c.d" fall through
                // to null.
                if (parts.size == 3) {
                    val payload: CharSequence = parts[1]
                    // matches requires the whole payload to fit, and the + makes an empty payload
                    // fail.
                    val pattern = Regex("[A-Za-z0-9_-]+")
                    if (pattern.matches(payload)) {
                        val bytes = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP)
                        val json = String(bytes, Charsets.UTF_8)
                        // opt yields null for a missing key, and as? String turns a numeric "sub"
                        // into null as well.
                        val subject: String? = JSONObject(json).opt("sub") as? String
                        if (subject != null && !subject.isBlank()) {
                            return subject
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // Reached on every rejection path, including exceptions caught above.
            return null
        }

        /** 把 Long 中打包的两个 Int 分别转为 Float，再按 Float bit 打包。 */
        @JvmStatic
        fun swapFloatBitsInLong(packed: Long): Long {
            // shr 32 then toInt keeps the signed high half; in the next line the low half is
            // masked first, and toInt reads 0xFFFFFFFF as -1, which becomes -1.0f.
            val high = java.lang.Float.floatToRawIntBits((packed shr 32).toInt().toFloat()).toLong()
            // The mask stops the sign extension of a negative float's bits from overwriting the
            // high half before the or.
            return (java.lang.Float.floatToRawIntBits((packed and 0xffffffffL).toInt().toFloat()).toLong() and 0xffffffffL) or (high shl 32)
        }

        /**
         * Horizontal pager wrapper that forwards its parameters to Pager. The horizontal page
         * alignment is fixed to CenterHorizontally, and the vertical alignment comes from the
         * caller.
         */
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
            // The arguments are positional, so any change must keep Pager's parameter order; the
            // literal false and null fill slots this wrapper does not expose.
            Pager(
                modifier,
                state,
                contentPadding,
                false,
                Orientation.Horizontal,
                flingBehavior,
                userScrollEnabled,
                beyondViewportPageCount,
                pageSpacing,
                pageSize,
                pageNestedScrollConnection,
                null,
                Alignment.CenterHorizontally,
                verticalAlignment,
                snapPosition,
                pageContent,
            )
        }

        /**
         * Puts first in the high 32 bits and second in the low 32 bits. Example: (1f, 2f) gives
         * 0x3F800000_40000000. roundFloatBitsInLong reads the same layout.
         */
        @JvmStatic
        fun packFloatPair(first: Float, second: Float): Long {
            val high = java.lang.Float.floatToRawIntBits(first).toLong()
            // Without the mask, a negative second such as -1f (0xBF800000) would sign-extend and
            // set every high bit.
            return (java.lang.Float.floatToRawIntBits(second).toLong() and 0xffffffffL) or (high shl 32)
        }

        /**
         * Rejects blank names and any name that a built-in serializer already uses, such as
         * "kotlin.String", before creating the descriptor. The built-in map is rebuilt and scanned
         * on every call.
         */
        @JvmStatic
        internal fun createPrimitiveDescriptor(serialName: String, kind: PrimitiveKind): PrimitiveSerialDescriptor {
            if (serialName.isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            // 名称不能与内置序列化器重名
            for (serializer in initBuiltins().values) {
                if (serialName == serializer.descriptor.serialName) {
                    // trimIndent strips the common leading indentation of the literal's lines.
                    val message = ("\n                The name of serial descriptor should uniquely identify associated serializer.\n                For serial name " +
                        serialName + " there already exists " + serializer::class.simpleName +
                        ".\n                Please refer to SerialDescriptor documentation for additional information.\n            ").trimIndent()
                    throw IllegalArgumentException(message)
                }
            }
            return PrimitiveSerialDescriptor(serialName, kind)
        }

        /**
         * Wraps SQLDelight's Query constructor. Both casts are unchecked, so a wrong list element
         * type or a mapper that cannot take a SqlCursor fails only later, when the query uses
         * them.
         */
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

        /**
         * Vertical counterpart of layoutSelectableItem: the vertical page alignment is fixed to
         * CenterVertically, and the horizontal alignment comes from the caller.
         */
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
                false,
                Orientation.Vertical,
                flingBehavior,
                userScrollEnabled,
                beyondViewportPageCount,
                pageSpacing,
                pageSize,
                pageNestedScrollConnection,
                null,
                horizontalAlignment,
                Alignment.CenterVertically,
                snapPosition,
                pageContent,
            )
        }

        /**
         * Builds a descriptor whose kind is always StructureKind.CLASS. The element count is read
         * from the builder after builderAction runs, so elements must be added inside that action.
         */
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
            // Must run before the constructor below, because elementNames.size is read there.
            builderAction(builder)
            return SerialDescriptorImpl(serialName, StructureKind.CLASS, builder.elementNames.size, typeParameters.toList(), builder)
        }

        /**
         * Reads a UTF-8 classpath resource line by line into a map. The first field of each line
         * is the key and the remaining fields are the values. An IOException is rethrown as
         * NoWhenBranchMatchedException with the original as its cause.
         */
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
                                // Splits on runs of whitespace or the control character in the
                                // pattern. Example: "key a  b" gives ["key","a","b"], while a line
                                // with leading whitespace gives an empty first field, so its key
                                // becomes "".
                                Pattern.compile("\\s+|\u0013").split(line)
                            }
                            val values = ArrayList<String>()
                            // Starts at index 1 because index 0 is the key; a line holding only a
                            // key yields no values.
                            for (index in 1..<fields.size) {
                                val value = fields[index]
                                // Fields equal to this literal are skipped and never stored as
                                // values.
                                if ("\ud86d\uddf5" != value) {
                                    values.add(value)
                                }
                            }
                            // Lines whose values all got skipped leave no entry. For a repeated
                            // key, a later line replaces the earlier list.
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

        /**
         * Same flow as buildSerialDescriptor, except the caller chooses the kind; CLASS is
         * refused, and class descriptors here come from buildSerialDescriptor.
         */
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

        /**
         * Makes the same blank-name and kind checks as buildSerialDescriptorOfKind, but no action
         * fills the builder, so the element count is that of a fresh builder.
         */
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
            return SerialDescriptorImpl(
                serialName,
                kind,
                builder.elementNames.size,
                typeParameters.toList(),
                builder,
            )
        }

        /**
         * Opens the notification detail screen with the id and type as extras under the keys
         * "NotificationId" and "NotificationType", and passes callback through a static holder
         * rather than the intent.
         */
        @JvmStatic
        fun openNotificationDetail(context: Context, notificationId: Long, notificationType: Int, callback: ValueHolder?) {
            val intent = Intent(context, NotificationDetailActivity::class.java)
            intent.putExtra("NotificationId", notificationId)
            intent.putExtra("NotificationType", notificationType)
            context.startActivity(intent)
            // detailHolder is one shared slot, so each call replaces the previous callback.
            NotificationDetailActivity.detailHolder = callback
        }

        /**
         * A missing key gives 0. A value below 0 or above Int.MAX_VALUE fails require with
         * IllegalArgumentException. Example: 2147483647L passes and 2147483648L fails.
         */
        @JvmStatic
        fun readIntValue(key: String, map: Map<String, Any>): Int {
            val value = readLongValue(key, map)
            require(0L <= value && value < 2147483648L)
            return value.toInt()
        }

        /**
         * Turns absolute link offsets into offsets relative to the paragraph. It keeps only links
         * whose text at that spot equals linkText, in input order. Example: startOffset 100, text
         * "John 3:16 says", and a link from 100 to 109 with linkText "John 3:16" give
         * SpeechTextLink(0, 9, href).
         */
        @JvmStatic
        internal fun resolveBibleLinks(paragraph: ReadableParagraph, bibleLinks: List<TtsBibleLinkSpeech>): ArrayList<SpeechTextLink> {
            val text = paragraph.text
            val result = ArrayList<SpeechTextLink>()
            for (bibleLink in bibleLinks) {
                val start = paragraph.startOffset
                val localStart = bibleLink.startOffset - start
                val localEnd = bibleLink.endOffset - start
                var link: SpeechTextLink? = null
                // Links that fall outside the paragraph, are empty or reversed, or point at
                // different text are dropped silently.
                if (localStart >= 0 && localEnd <= text.length && localStart < localEnd) {
                    val slice = text.substring(localStart, localEnd)
                    if (slice == bibleLink.linkText) {
                        link = SpeechTextLink(localStart, localEnd, bibleLink.href)
                    }
                }
                if (link != null) {
                    result.add(link)
                }
            }
            return result
        }

        /**
         * Clips each inclusive range to start..end-1 (end is exclusive), drops ranges that miss
         * the window, and adds shift. Example: [2..5, 8..12] with start 4, end 10 and shift -4
         * give [0..1, 4..5].
         */
        @JvmStatic
        fun offsetMaskedRanges(maskedRanges: List<IntRange>, start: Int, end: Int, shift: Int): ArrayList<IntRange> {
            val result = ArrayList<IntRange>()
            for (range in maskedRanges) {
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

        /**
         * A missing key gives 0. A present value that is null or not a boxed Long, such as an Int
         * 5, fails checkNotNull with IllegalStateException.
         */
        @JvmStatic
        fun readLongValue(key: String, map: Map<String, Any>): Long {
            if (map.containsKey(key)) {
                val raw = map[key]
                val value: Long? = raw as? Long
                val count = checkNotNull(value) {
                    "迁移计数无效"
                }
                return count
            } else {
                return 0L
            }
        }

        /**
         * Normalizes the tag (trim, lowercase with Locale.ROOT, '_' becomes '-') and picks the
         * script. enabled is passed through unchanged. Example: "zh_TW" becomes "zh-tw"
         * (TRADITIONAL), "zh-Hant-CN" contains "hant" (TRADITIONAL), and null or "en" give
         * SIMPLIFIED.
         */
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
                tag.isEmpty() -> ChineseScript.SIMPLIFIED
                // The checks are substring and prefix tests on the whole tag, so "zh-hans-hk" does
                // not start with "zh-hk", contains no "hant", and stays SIMPLIFIED.
                tag.contains("hant") || tag.startsWith("zh-tw") || tag.startsWith("zh-hk") || tag.startsWith("zh-mo") || tag.contains("traditional") || tag.contains("繁") -> ChineseScript.TRADITIONAL
                else -> ChineseScript.SIMPLIFIED
            }
            return SpeechTextOptions(enabled, script)
        }

        /**
         * Only a null input returns null; for any other input, zero matches or more than one match
         * throws.
         */
        @JvmStatic
        fun fromWireValue(wire: Any?): MigrationResult? {
            if (wire == null) {
                return null
            }
            // 必须恰好有一个枚举值匹配
            return MigrationResult.entries.singleOrNull { it.wire == wire }
                ?: throw IllegalStateException("迁移结果无效")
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
        ): LocatorMatch {
            // Steps 1 and 2 return end offsets as start plus summary.length, which is exclusive.
            // Example: "abc" found at 10 gives 10..13.
            if (summary.isNotEmpty()) {
                // 1. Exact match at the original offset
                if (startOffset >= 0 && legacyText.startsWith(summary, startOffset)) {
                    return ExactMatch(startOffset, startOffset + summary.length)
                }
                // 2. Exact match anywhere, closest to startOffset
                var searchFrom = 0
                var bestIndex = -1
                while (true) {
                    // Each pass finds the next occurrence at or after searchFrom and compares its
                    // distance to startOffset with the best so far.
                    searchFrom = legacyText.indexOf(summary, searchFrom)
                    if (searchFrom < 0) {
                        break
                    }
                    // The strict < keeps the earlier occurrence on a tie. Example: with
                    // startOffset 50, hits at 40 and 60 keep 40, while hits at 10 and 70 pick 70.
                    if (bestIndex < 0 || Math.abs(searchFrom - startOffset) < Math.abs(bestIndex - startOffset)) {
                        bestIndex = searchFrom
                    }
                    // Advancing by one rather than by summary.length also tests overlapping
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
                val collapsedRange: IntRange? = run normalizeMarkerNumber@{
                    val chars: String = TextNormalizer.normalize(summary)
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
                            // A run that was kept goes into sb one character at a time, so this
                            // check stops a later digit of the same run from being treated as the
                            // start of a new noise run.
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

                        // end > i only for a run that was cut. It closes the current part, so
                        // parts break exactly where noise was; noise at the very start leaves no
                        // empty part.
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
                        val keywordLen = parts.sumOf { it.length }
                        val noiseLen = chars.length - keywordLen

                        // 只在切掉 1..6 个字符、首片段至少 3 字、剩余文字至少 8 字时继续
                        if (noiseLen in 1..6 && parts.first().length >= 3 && keywordLen >= 8) {
                            // offsets is indexed by position in normalizedText and read as offsets
                            // into legacyText, so it needs an entry for every normalized
                            // character.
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
                                // Each later part must start no more than 4 characters after the
                                // previous one ends. Example: "abcdef 12 ghijk" has "ghijk" at 10
                                // with the cursor at 6, a gap of 4, which passes. indexOf takes
                                // only the first occurrence after the cursor.
                                for (partIndex in 1 until parts.size) {
                                    val part = parts[partIndex]
                                    val found = normalizedText.indexOf(part, cursor)
                                    if (found < 0 || found - cursor > 4) {
                                        cursor = -1
                                        break
                                    }
                                    cursor = found + part.length
                                }
                                if (cursor >= 0) {
                                    // 所有片段依次找到，映射回原文偏移
                                    val candidate = offsets[position]
                                    if (bestStart < 0 || Math.abs(candidate - startOffset) < Math.abs(bestStart - startOffset)) {
                                        // cursor points one past the last matched character;
                                        // stepping back one and adding 1 after mapping gives an
                                        // exclusive end in legacyText.
                                        cursor -= 1
                                        bestEnd = offsets[cursor] + 1
                                        bestStart = candidate
                                    }
                                }
                                // Moves on by one so that every occurrence of the first part is
                                // tried as a start, while the strict < above keeps the earlier
                                // candidate on a tie.
                                position++
                            }
                            if (bestStart >= 0) {
                                return@normalizeMarkerNumber IntRange(bestStart, bestEnd)
                            }
                        }
                    }
                    null
                }
                if (collapsedRange != null) {
                    // collapsedRange.last was built as an exclusive end, so RelocatedMatch gets
                    // the same exclusive end as in steps 1 and 2.
                    return RelocatedMatch(collapsedRange.first, collapsedRange.last)
                }
            } else if (startOffset >= 0 && startOffset <= legacyText.length && startOffset <= endOffset && endOffset <= legacyText.length) {
                // Empty summary: keep the original offsets
                return ExactMatch(startOffset, endOffset)
            }

            // Reached when every search step fails, or when an empty summary has offsets out of
            // bounds.
            return NoMatch
        }

        /**
         * 将 LogMode 转换为 CysaTiaConfiguration。
         */
        @JvmStatic
        fun toLogConfig(mode: LogMode, env: AppEnvironment): CysaTiaConfiguration {
            // The when expression has no else branch, so it must cover every LogMode value; a new
            // mode needs a branch here to compile.
            val config: CysaTiaConfiguration = when (mode) {
                LogMode.Auto -> CysaTiaConfiguration(
                    enableKmmLogging = true,
                    logLevel = env.napierLogLevel,
                    enableNetworkSummary = true,
                    enableCftConsoleLog = false,
                )

                LogMode.Quiet -> CysaTiaConfiguration(
                    enableKmmLogging = false,
                    logLevel = LogLevel.ERROR,
                    enableNetworkSummary = false,
                    enableCftConsoleLog = false,
                )

                LogMode.ErrorOnly -> CysaTiaConfiguration(
                    enableKmmLogging = true,
                    logLevel = LogLevel.ERROR,
                    enableNetworkSummary = true,
                    enableCftConsoleLog = false,
                )

                LogMode.NetworkOnly -> CysaTiaConfiguration(
                    enableKmmLogging = true,
                    logLevel = LogLevel.INFO,
                    filter = CysaTiaFilter(setOf(ModuleType.Network)),
                    enableNetworkSummary = true,
                    enableCftConsoleLog = false,
                )

                // Same as NetworkOnly except for the extra endpoint restriction.
                LogMode.ResourceSyncOnly -> CysaTiaConfiguration(
                    enableKmmLogging = true,
                    logLevel = LogLevel.INFO,
                    filter = CysaTiaFilter(setOf(ModuleType.Network)),
                    enabledNetworkEndpoints = NetworkLogHelper.allowedEndpoints,
                    enableNetworkSummary = true,
                    enableCftConsoleLog = false,
                )

                LogMode.AnalyticsOnly -> CysaTiaConfiguration(
                    enableKmmLogging = true,
                    logLevel = LogLevel.DEBUG,
                    filter = CysaTiaFilter(setOf(ModuleType.Analytics)),
                    enableNetworkSummary = false,
                    enableCftConsoleLog = false,
                )

                LogMode.CftOnly -> CysaTiaConfiguration(
                    enableKmmLogging = true,
                    logLevel = LogLevel.DEBUG,
                    filter = CysaTiaFilter(setOf(ModuleType.Cft)),
                    enableNetworkSummary = false,
                    enableCftConsoleLog = true,
                )

                LogMode.Verbose -> CysaTiaConfiguration(
                    enableKmmLogging = true,
                    logLevel = LogLevel.VERBOSE,
                    enableNetworkSummary = true,
                    enableCftConsoleLog = false,
                )
            }
            // Except for Quiet and ErrorOnly, the level chosen in each branch is replaced here. It is
            // VERBOSE when Environment2.Debug is null, and env.napierLogLevel otherwise. For those
            // other modes, only the other fields differ.
            return config.copy(
                logLevel = if (mode == LogMode.Quiet || mode == LogMode.ErrorOnly) config.logLevel else if (Environment2.Debug == null) LogLevel.VERBOSE else env.napierLogLevel,
            )
        }

        /**
         * 对 Long 中打包的 2 个 Float 分别进行 Math.round，结果按 Int 打包。
         */
        @JvmStatic
        fun roundFloatBitsInLong(packed: Long): Long {
            // Math.round on a float rounds half up and turns NaN into 0. Example: the high half
            // holding 2.5f becomes 3, and the low half holding -1.5f becomes -1, so the result is
            // 0x00000003FFFFFFFF.
            val round = Math.round(java.lang.Float.intBitsToFloat((packed shr 32).toInt()))
            // The mask keeps the -1 from a negative low result from filling the high 32 bits.
            return (Math.round(java.lang.Float.intBitsToFloat((packed and 0xffffffffL).toInt())).toLong() and 0xffffffffL) or (round.toLong() shl 32)
        }
    }

    /**
     * Passes every other argument to buildClient unchanged, so overriding buildClient changes what
     * both entry points return.
     */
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

    /**
     * Neither method is abstract, but this default always throws UnsupportedOperationException, so
     * a subclass must override buildClient before either method can return a client.
     */
    open fun buildClient(
        context: Context,
        looper: Looper,
        settings: ClientSettings,
        options: Any?,
        connectionCallbacks: ConnectionCallbacks,
        failedListener: OnConnectionFailedListener,
    ): Api.Client {
        throw UnsupportedOperationException("buildClient must be implemented")
    }
}
