/*
 * Packs several behaviors into one class, where an integer kind picks among them. As a Supplier,
 * get returns a value read from a fixed set of static holders selected by kind. The other
 * overrides build typefaces, create a list, read the elapsed-time clock, rethrow handler errors
 * and shorten repeated stack-trace segments. The companion holds preset supplier instances, a
 * factory that reads styled attributes, a typeface helper used by the typeface overrides, a
 * hash-key builder and a recursive cell-size calculator. postSignedRequest sends a payload as a
 * signed POST through the SDK's HTTP client.
 */
package calendar

import app.util.readColorStateList
import app.reporting.ReportFactory
import app.reporting.ReportOptions
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.os.SystemClock
import app.utils.url
import com.bumptech.glide.d_2
import com.google.android.gms.internal.measurement.a8_2
import com.google.android.gms.internal.measurement.b8_2
import com.google.android.gms.internal.measurement.c8_2
import com.google.android.gms.internal.measurement.f7_2
import com.google.android.gms.internal.measurement.h7_2
import com.google.android.gms.internal.measurement.j8
import com.google.android.gms.internal.measurement.k8_2
import com.google.android.gms.internal.measurement.l8_2
import com.google.android.gms.internal.measurement.p8_2
import com.google.android.gms.internal.measurement.q9_2
import com.google.android.gms.internal.measurement.r8_2
import com.google.android.gms.internal.measurement.r9_2
import com.google.android.gms.internal.measurement.s8
import com.google.android.gms.internal.measurement.s9_2
import com.google.android.gms.internal.measurement.u8_2
import cs.ContentTypes
import cs.HttpMethods
import df.CalendarStyleable
import ed.FontFallback
import ei.DensityScaler
import fh.FontResolver
import gv.Supplier
import analytics.EventRequestPayload
import j3.FontFamilyInfo
import j3.FontLoader
import j3.FontWeight
import app.ui2.header
import app.tts4.requireSdk
import app.alipay.requireArgument
import app.alipay.requireNonNegative
import app.util7.contentType
import n9.Clock
import o0.ListFactory
import store.HandlerException
import store.ThrowingHandler
import app.configcache.ValueProvider
import app.support2.Source
import rz.CellSize
import s3.Density
import s3.Dp
import app.util10.TextNormalizer
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import xr.setBody
import io.ktor.client.statement.HttpStatement

/**
 * Only get and toString read kind; every other member behaves the same for all kinds.
 */
class CalendarItemStyle(@JvmField val kind: Int) : Supplier, FontFallback, DensityScaler, FontResolver, FontLoader, Clock, ListFactory, ThrowingHandler, ValueProvider {

    /**
     * The Source argument is ignored and kind 8 is used, which has no branch in get and so falls
     * to the else branch.
     */
    constructor(source: Source) : this(8)

    /**
     * Each branch first evaluates one holder expression, a get call or a cast, whose result is
     * dropped. It then returns a second holder's value cast to Boolean, Long, Int or String, and a
     * wrong stored type makes the cast throw. Kinds without a branch, including 26 and 8, use the
     * else branch.
     */
    override fun get(): Any? = when (kind) {
        16 -> {
            a8_2.b.a.a as b8_2
            c8_2.a.b() as Boolean
        }
        // The Long read here is narrowed with toInt, which keeps only its low 32 bits; kinds 21
        // and 23 do the same.
        17 -> {
            f7_2.b.get()
            (h7_2.k0.b() as Long).toInt()
        }
        18 -> {
            f7_2.b.get()
            h7_2.L.b() as Long
        }
        19 -> {
            f7_2.b.get()
            h7_2.h0.b() as Long
        }
        20 -> {
            f7_2.b.get()
            h7_2.p0.b() as Long
        }
        21 -> {
            p8_2.b.get()
            (r8_2.d.b() as Long).toInt()
        }
        22 -> {
            f7_2.b.get()
            h7_2.c0.b() as String?
        }
        23 -> {
            f7_2.b.get()
            (h7_2.X.b() as Long).toInt()
        }
        24 -> {
            q9_2.b.a.a as r9_2
            s9_2.a.b() as Boolean
        }
        25 -> {
            s8.b.get()
            u8_2.g.b() as Boolean
        }
        else -> {
            j8.b.a.a as k8_2
            l8_2.a.b() as Boolean
        }
    }

    /**
     * With no family name, createTypeface returns Typeface.DEFAULT for normal weight and style 0,
     * and a default-family typeface in the computed style otherwise.
     */
    override fun loadTypeface(weight: FontWeight, style: Int): Typeface = createTypeface(null, weight, style)

    fun isEmptyText(sequence: CharSequence): Boolean = false

    override fun convertLength(l: Long, density: Density): Float {
        return 0f
    }

    override fun createList(): Any = ArrayList<Any?>()

    /**
     * elapsedRealtime counts milliseconds since boot, not wall-clock time, so its values only make
     * sense compared with each other.
     */
    override fun currentTimeMillis(): Long = SystemClock.elapsedRealtime()

    /**
     * It first tries a weight-suffixed family and keeps it only if it differs from both default
     * typefaces for the same weight and style. Otherwise it falls back to the plain family name.
     * For example, weight 300 gives bucket 3, so "serif" is tried as "serif-light". Weight 400 or
     * 700 adds no suffix, so the plain name is tried twice.
     */
    override fun resolveTypeface(family: FontFamilyInfo, weight: FontWeight, style: Int): Typeface {
        // Fallback family names carry a suffix for the weight bucket
        val suffix = when (weight.weight / 100) {
            0, 1 -> "-thin"
            2, 3 -> "-light"
            5 -> "-medium"
            8, 9, 10 -> "-black"
            else -> ""
        }
        val name = family.name + suffix
        var typeface: Typeface? = null
        // The name is empty only when family.name is empty and the weight adds no suffix; the
        // suffixed attempt is then skipped.
        if (name.isNotEmpty()) {
            val candidate = createTypeface(name, weight, style)
            // A candidate equal to either default typeface is treated as not resolved, so it is
            // not kept.
            if (candidate != Typeface.create(Typeface.DEFAULT, d_2.W(weight, style)) &&
                candidate != createTypeface(null, weight, style)
            ) {
                typeface = candidate
            }
        }
        return typeface ?: createTypeface(family.name, weight, style)
    }

    /**
     * This always throws the given error, so no value of the declared return type is ever
     * produced.
     */
    override fun rethrowError(error: HandlerException): Any {
        throw error
    }

    /**
     * When an element reappears, the run since its last index is compared with an equal-length run
     * starting here. On a match, the run is copied while fewer than ten copies have been kept, and
     * the loop skips past it. For example, twelve identical frames give ten entries: each match
     * from i = 1 to 9 adds one, and the matches at 10 and 11 add nothing. Fewer than ten repeats
     * keep every element.
     */
    @Suppress("UNCHECKED_CAST")
    override fun collapseRepeats(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        val seen = HashMap<StackTraceElement, Int>()
        val buffer = arrayOfNulls<StackTraceElement>(elements.size)
        var outputCount = 0
        var repeatCount = 1
        var i = 0
        while (i < elements.size) {
            val element = elements[i]
            val lastIndex = seen[element]
            var next = i
            var collapsed = false
            if (lastIndex != null) {
                val repeatSize = i - lastIndex
                // A repeat that would run past the end is not checked, so this element is kept
                // singly and repeatCount is reset.
                if (i + repeatSize <= elements.size) {
                    // Check if the segment since the last occurrence repeats here
                    var match = true
                    for (j in 0 until repeatSize) {
                        if (elements[lastIndex + j] != elements[i + j]) {
                            match = false
                            break
                        }
                    }
                    if (match) {
                        // Keep at most ten copies of a repeated segment
                        if (repeatCount < 10) {
                            System.arraycopy(elements, i, buffer, outputCount, repeatSize)
                            outputCount += repeatSize
                            repeatCount++
                        }
                        // next is the segment's last index, so the step i = next + 1 lands just
                        // past the segment. seen is updated only for the segment's first element,
                        // not for the skipped ones.
                        next = i + repeatSize - 1
                        collapsed = true
                    }
                }
            }

            // Any element that does not start a matched repeat ends the current streak, so
            // repeatCount goes back to 1.
            if (!collapsed) {
                buffer[outputCount] = elements[i]
                outputCount++
                repeatCount = 1
            }

            seen[element] = i
            i = next + 1
        }

        // Every one of the first outputCount slots of buffer was written, so the trimmed copy has
        // no nulls. The input array itself is returned when nothing was dropped.
        val collapsedElements = arrayOfNulls<StackTraceElement>(outputCount)
        System.arraycopy(buffer, 0, collapsedElements, 0, outputCount)
        return if (outputCount < elements.size) collapsedElements as Array<StackTraceElement> else elements
    }

    /**
     * The body, a fixed content type and the signature in the X-WS-Sign header are set on one
     * builder. The builder is then executed as a POST with the SDK's client, and the response is
     * returned.
     */
    suspend fun postSignedRequest(url: String, payload: EventRequestPayload): Any? {
        val sdk = requireSdk()
        val client = sdk.httpClient
        val request = RequestBuilder()
        request.url(url)
        request.setBody(payload.body)
        request.contentType(ContentTypes.PAYLOAD)
        request.header("X-WS-Sign", payload.signature)
        request.method = HttpMethods.POST
        return HttpStatement(request, client).execute()
    }

    /**
     * Only kind 14 has a custom name; every other kind uses the default object string.
     */
    override fun toString(): String = when (kind) {
        14 -> "ZeroCornerSize"
        else -> super.toString()
    }

    companion object {
        @JvmField
        var instance: CalendarItemStyle? = null

        /**
         * Each preset fixes a kind from 16 to 26, which picks the matching branch of get. Kind 26
         * has no branch of its own and uses the else branch.
         */
        @JvmField
        val BOOLEAN_FLAG_SUPPLIER = CalendarItemStyle(16)

        @JvmField
        val INT_FLAG_SUPPLIER = CalendarItemStyle(17)

        @JvmField
        val LONG_FLAG_SUPPLIER = CalendarItemStyle(18)

        @JvmField
        val SECOND_LONG_FLAG_SUPPLIER = CalendarItemStyle(19)

        @JvmField
        val THIRD_LONG_FLAG_SUPPLIER = CalendarItemStyle(20)

        @JvmField
        val SECOND_INT_FLAG_SUPPLIER = CalendarItemStyle(21)

        @JvmField
        val STRING_FLAG_SUPPLIER = CalendarItemStyle(22)

        @JvmField
        val THIRD_INT_FLAG_SUPPLIER = CalendarItemStyle(23)

        @JvmField
        val SECOND_BOOLEAN_FLAG_SUPPLIER = CalendarItemStyle(24)

        @JvmField
        val THIRD_BOOLEAN_FLAG_SUPPLIER = CalendarItemStyle(25)

        @JvmField
        val FOURTH_BOOLEAN_FLAG_SUPPLIER = CalendarItemStyle(26)

        /**
         * A zero id is rejected before any attribute is read. Each attribute read here is made
         * before recycle, because a TypedArray may not be used after it is recycled. The insets
         * are only checked to be non-negative and are not stored on the returned kind-4 instance.
         */
        @JvmStatic
        fun fromStyleResource(
            context: Context,
            styleResId: Int
        ): CalendarItemStyle {
            requireArgument("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0)
            val attributes =
                context.obtainStyledAttributes(styleResId, CalendarStyleable.styleable)
            // Attribute indexes 0, 2, 1 and 3 are read as left, top, right and bottom, matching
            // the order of the Rect constructor.
            val insetLeft = attributes.getDimensionPixelOffset(0, 0)
            val insetTop = attributes.getDimensionPixelOffset(2, 0)
            val insetRight = attributes.getDimensionPixelOffset(1, 0)
            val insetBottom = attributes.getDimensionPixelOffset(3, 0)
            val itemInsets = Rect(insetLeft, insetTop, insetRight, insetBottom)
            readColorStateList(context, attributes, 4)
            readColorStateList(context, attributes, 9)
            readColorStateList(context, attributes, 7)
            attributes.getDimensionPixelSize(8, 0)
            val itemTextAppearance =
                attributes.getResourceId(5, 0)
            val itemTextAppearanceActive =
                attributes.getResourceId(6, 0)
            // The two text appearance ids, which default to 0, are passed to the report factory,
            // and the report is started right away.
            ReportFactory.create(context, itemTextAppearance, itemTextAppearanceActive, ReportOptions(0)).start()
            attributes.recycle()
            val style = CalendarItemStyle(4)
            requireNonNegative(itemInsets.left)
            requireNonNegative(itemInsets.top)
            requireNonNegative(itemInsets.right)
            requireNonNegative(itemInsets.bottom)
            return style
        }

        /**
         * The plain case of style 0, normal weight and no name returns Typeface.DEFAULT before any
         * style is computed. A null or empty name otherwise uses the default family in the
         * computed style.
         */
        @JvmStatic
        fun createTypeface(
            typeface: String?,
            textWeight: FontWeight,
            textStyle: Int
        ): Typeface {
            if (textStyle == 0 && textWeight == FontWeight.Normal && (typeface == null || typeface.isEmpty())) {
                return Typeface.DEFAULT
            }
            val style = d_2.W(textWeight, textStyle)
            return if (typeface != null && typeface.isNotEmpty()) {
                Typeface.create(typeface, style)
            } else {
                Typeface.defaultFromStyle(style)
            }
        }

        @JvmStatic
        fun keyHash(s: String, suffix: String, includeDir: Boolean): Int {
            return if (includeDir) {
                TextNormalizer.normalize(s + "p" + suffix + "@dir").hashCode()
            } else {
                TextNormalizer.normalize(s + "p" + suffix).hashCode()
            }
        }

        /**
         * Each column takes two gaps, and the remaining space is split evenly across the columns.
         * The column count drops one at a time while cells are smaller than the ideal, and cells
         * are capped at the maximum. For example, 4 columns, gap 8, space 200 and ideal 50 give
         * 136 / 4 = 34, which is under 50. Retrying with 3 columns gives 152 / 3 ≈ 50.7, so the
         * result is 3 columns of about 50.7.
         */
        @JvmStatic
        fun calculateOptimalCellSize(
            columnCount: Int,
            itemGap: Float,
            totalSpace: Float,
            idealCellSize: Dp?,
            maximumCellSize: Dp?
        ): CellSize {
            // A gap wider than the whole space is clamped to totalSpace.
            val actualItemGap = if (itemGap > totalSpace) totalSpace else itemGap
            val doubleGap = 2 * actualItemGap
            val count = columnCount.toFloat()
            val remainingSpace = totalSpace - doubleGap * count
            // The ideal is clamped to the remaining space. With one column the cell then equals
            // that space and never falls below the ideal, so the recursion stops by one column.
            val resolvedMinimumItemSize = idealCellSize
                ?.let { ideal -> Dp(if (ideal.value > remainingSpace) remainingSpace else ideal.value) }
            // The maximum is raised to at least doubleGap. For example, 2 columns, gap 4, space
            // 300 and max 100 give 284 / 2 = 142, which is capped to 100.
            val resolvedMaxSize = maximumCellSize
                ?.let { maxSize -> Dp(if (maxSize.value < doubleGap) doubleGap else maxSize.value) }

            val cellSizeValue = remainingSpace / count
            when {
                resolvedMinimumItemSize != null &&
                        Dp.compare(cellSizeValue, resolvedMinimumItemSize.value) < 0 -> {
                    // The container can't fit the minimum number of items with this layout, so repeat
                    // the process, but include one less item.
                    return calculateOptimalCellSize(
                        columnCount - 1,
                        actualItemGap,
                        totalSpace,
                        resolvedMinimumItemSize,
                        resolvedMaxSize
                    )
                }
                resolvedMaxSize != null &&
                        Dp.compare(
                            cellSizeValue,
                            resolvedMaxSize.value
                        ) > 0 -> {
                    // The item size is too big, just cap it at the max item size.
                    return CellSize(
                        resolvedMaxSize.value,
                        columnCount
                    )
                }
                else -> {
                    return CellSize(
                        cellSizeValue,
                        columnCount
                    )
                }
            }
        }
    }
}
