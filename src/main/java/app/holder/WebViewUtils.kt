/*
 * Holds stateless helpers shared by the viewer: theme attribute lookup, conversions from reading
 * settings to Compose layout values, lenient '%s' message formatting with index checks built on
 * it, a character position table, JSON rectangle parsing, coroutine bridges and WebView settings.
 * The index checks build their exception text through formatMessage, and badPositionIndex feeds
 * checkFromToIndex. No helper keeps state between calls.
 */
package app.holder

import android.content.Context
import android.graphics.RectF
import android.webkit.WebView
import androidx.compose.ui.unit.LayoutDirection
import java.util.Arrays
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import androidx.compose.foundation.gestures.Orientation
import app.model.serial.Axis
import app.model.serial.ReadingProgression

object WebViewUtils {
    @JvmField
    var primaryValue: String? = null

    @JvmField
    var secondaryValue: String? = null

    @JvmStatic
    fun getAttributeResourceId(context: Context, attr: Int): Int {
        // Resolves a single attribute against the activity animation style; getResourceId returns
        // -1 when the attribute has no resource there.
        val a = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
        val id = a.getResourceId(0, -1)
        // The TypedArray must be recycled before returning, so the id is read first.
        a.recycle()
        return id
    }

    @JvmStatic
    fun ReadingProgression.toTextDirection(): LayoutDirection = when (this) {
        ReadingProgression.LTR -> LayoutDirection.Ltr
        ReadingProgression.RTL -> LayoutDirection.Rtl
    }

    @JvmStatic
    fun Axis.toOrientation(): Orientation = when (this) {
        Axis.HORIZONTAL -> Orientation.Horizontal
        Axis.VERTICAL -> Orientation.Vertical
    }

    /**
     * Each argument is turned into text: null becomes "null". A toString that throws is replaced
     * by "<ClassName@hexhash threw ExceptionClass>" and logged, so formatting itself does not
     * throw.
     */
    @JvmStatic
    fun String.formatMessage(vararg args: Any?): String {
        @Suppress("UNCHECKED_CAST")
        val argsWithStringResults = args as Array<Any?>
        for (i in argsWithStringResults.indices) {
            val arg = argsWithStringResults[i]
            var resultStringOrError: String
            if (arg == null) {
                resultStringOrError = "null"
            } else {
                try {
                    resultStringOrError = arg.toString()
                } catch (t: Exception) {
                    val objectToString = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                    Logger.getLogger("com.google.common.base.Strings").logp(
                        Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                        "Exception during lenientFormat for $objectToString", t
                    )
                    resultStringOrError = "<" + objectToString + " threw " + t.javaClass.name + ">"
                }
            }
            // The argument array's elements are overwritten with their text, so the substitution
            // loop below only handles strings.
            argsWithStringResults[i] = resultStringOrError
        }

        // start substituting the arguments into the '%s' placeholders
        val builder = StringBuilder(this.length + 16 * args.size)
        var templateStart = 0
        var i = 0
        // Placeholders are filled left to right; "%s and %s".formatMessage(1) gives "1 and %s",
        // with the leftover placeholder kept verbatim.
        while (i < args.size) {
            val placeholderStart = this.indexOf("%s", templateStart)
            if (placeholderStart == -1) {
                break
            }
            builder.append(this, templateStart, placeholderStart)
            builder.append(argsWithStringResults[i++]!!.toString())
            templateStart = placeholderStart + 2
        }

        builder.append(this, templateStart, this.length)

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.size) {
            // Surplus arguments are listed rather than dropped: "a %s".formatMessage(1, 2, 3)
            // gives "a 1 [2, 3]".
            builder.append(" [")
            builder.append(argsWithStringResults[i++]!!.toString())
            while (i < args.size) {
                builder.append(", ")
                builder.append(argsWithStringResults[i++]!!.toString())
            }
            builder.append(']')
        }

        return builder.toString()

    }

    @JvmStatic
    fun buildCharIndexTable(searchString: String): IntArray {
        // Maps each character code to its position in searchString, with -1 for absent characters;
        // a repeated character keeps its last position, so "abca" maps 'a' to 3, 'b' to 1 and 'c'
        // to 2.
        return IntArray(256).apply {
            Arrays.fill(this, -1)
            for ((i, c) in searchString.withIndex()) {
                this[c.code] = i
            }
        }
    }

    @JvmStatic
    suspend fun ProducerScope<*>.awaitClose(block: () -> Unit) {
        // The producer coroutine is itself the Job in its context, so this check rejects calls
        // made from any other coroutine.
        check(currentCoroutineContext()[Job] === this) {
            "awaitClose() can only be invoked from the producer context"
        }
        try {
            // Suspends until the channel is closed; the finally block runs block() on that close
            // and also on cancellation.
            suspendCancellableCoroutine<Unit> { cont ->
                invokeOnClose { cont.resume(Unit) }
            }
        } finally {
            block()
        }
    }

    @JvmStatic
    fun badPositionIndex(index: Int, size: Int, desc: String): String {
        if (index < 0) {
            return "%s (%s) must not be negative".formatMessage(desc, index)
        }
        if (size < 0) {
            throw IllegalArgumentException("negative size: $size")
        }
        return "%s (%s) must not be greater than size (%s)".formatMessage(desc, index, size)
    }

    @JvmStatic
    fun checkElementIndex(index: Int, size: Int) {
        // Valid element indices run from 0 to size - 1; index 3 with size 3 fails as "index (3)
        // must be less than size (3)". A negative size with a non-negative index raises
        // IllegalArgumentException instead.
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException(
                if (index < 0) "%s (%s) must not be negative".formatMessage("index", index)
                else if (size < 0) throw IllegalArgumentException("negative size: $size")
                else "%s (%s) must be less than size (%s)".formatMessage("index", index, size)
            )
        }
    }

    @JvmStatic
    fun checkPositionIndex(index: Int, size: Int) {
        // Positions may equal size, since they mark boundaries between elements.
        if (index < 0 || index > size) {
            throw IndexOutOfBoundsException(
                if (index < 0) "%s (%s) must not be negative".formatMessage("index", index)
                else if (size < 0) throw IllegalArgumentException("negative size: $size")
                else "%s (%s) must not be greater than size (%s)".formatMessage("index", index, size)
            )
        }
    }

    @JvmStatic
    fun checkFromToIndex(start: Int, end: Int, size: Int) {
        // Requires 0 ≤ start ≤ end ≤ size; the message names the first offending bound, so start
        // 4, end 2, size 5 reports "end index (2) must not be less than start index (4)".
        if (start < 0 || end < start || end > size) {
            throw IndexOutOfBoundsException(
                if (start < 0 || start > size) {
                    badPositionIndex(start, size, "start index")
                } else if (end < 0 || end > size) {
                    badPositionIndex(end, size, "end index")
                } else "end index (%s) must not be less than start index (%s)".formatMessage(end, start)
            )
        }
    }

    @JvmStatic
    fun JSONObject.parseRectF(): RectF? {
        // Returns null when "rect" is absent; a missing coordinate comes back from optDouble as
        // NaN.
        return optJSONObject("rect")?.let { rectObj ->
            RectF(
                rectObj.optDouble("left").toFloat(),
                rectObj.optDouble("top").toFloat(),
                rectObj.optDouble("right").toFloat(),
                rectObj.optDouble("bottom").toFloat()
            )
        }
    }

    @JvmStatic
    fun <T> runBlockingTask(block: suspend CoroutineScope.() -> T): T = runBlocking(EmptyCoroutineContext, block)

    @JvmStatic
    fun hardenWebView(view: WebView) {
        // Turns off file and content URL loading and blocks HTTP subresources on HTTPS pages.
        view.settings.allowFileAccess = false
        view.settings.allowContentAccess = false
        view.settings.mixedContentMode = WebSettingsMixedContent.NEVER_ALLOW
    }

    private object WebSettingsMixedContent {
        const val NEVER_ALLOW = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
    }
}
