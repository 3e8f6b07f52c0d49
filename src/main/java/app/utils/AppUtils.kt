/*
 * Top-level helpers for buffers, URLs and URIs, coroutine contexts, Kotlin class IDs, browser and
 * activity launching, text-field selections, lenient string formatting and building a character
 * trie. Most functions are independent and stateless. The exceptions are homeActivity, which
 * restartHomeTab clears when it finishes that same activity, and fileToUrl, which depends on
 * parseUriOrNull and turns its null result into an exception.
 */
package app.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TextFieldValue
import app.tts4.BaseActivity
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import home.HomeTab
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpMessageBuilder
import io.ktor.http.takeFrom
import java.io.File
import java.io.Serializable
import java.net.URI
import java.nio.ByteBuffer
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import app.integrity.LinkType
import app.integrity.UrlPolicy
import v9.Logger2 as AppLog
import trie.TrieConfig
import direction.Href
import direction.AbsoluteHref as ParsedUri
import words.SkipCheck

/**
 * Global, mutable reference to the home activity; restartHomeTab resets it to null when it
 * finishes that exact instance.
 */
@JvmField
var homeActivity: HomeMainActivity? = null

/**
 * The duplicate shares content but has its own position and limit, so the receiver is untouched.
 * Because position is set first, offset must not exceed the receiver's limit, and offset + size
 * must not exceed capacity. For example, offset 4 and size 10 give a 10-byte view whose index 0 is
 * byte 4.
 */
fun ByteBuffer.mySlice(offset: Int, size: Int): ByteBuffer =
    duplicate().apply {
        position(offset)
        limit(offset + size)
    }.slice()

fun isValidUrl(url: String): Boolean {
    if (url.isBlank())
        return false

    // Reject control and non-ASCII characters
    if (url.any { ' ' > it || it >= '\u0080' })
        return false

    // URI parsing only checks syntax, so relative references such as "abc" are also accepted.
    return try {
        URI(url)
        true
    } catch (_: Exception) {
        false
    }
}

fun HttpMessageBuilder.invokeWith(body: (HeadersBuilder) -> Unit) {
    body(headers)
}

/**
 * Copies destination.remaining() bytes starting at absolute index offset of the receiver, ignoring
 * its position. Both paths advance only the destination's position. The fast path requires
 * writable backing arrays on both buffers and adds each arrayOffset.
 */
fun ByteBuffer.copyTo(destination: ByteBuffer, offset: Int) {
    val size = destination.remaining()
    if (hasArray() && !isReadOnly && destination.hasArray() && !destination.isReadOnly) {
        val position = destination.position()
        System.arraycopy(array(), arrayOffset() + offset, destination.array(), destination.arrayOffset() + position, size)
        destination.position(position + size)
        return
    }
    val source = duplicate()
    // The limit is set before the position so that offset never exceeds the current limit.
    source.limit(size + offset)
    source.position(offset)
    destination.put(source)
}

fun CoroutineContext.Element.elementFor(key: CoroutineContext.Key<*>): CoroutineContext.Element? =
    if (this.key == key) this else null

fun CoroutineContext.Element.removeKey(key: CoroutineContext.Key<*>): CoroutineContext =
    if (this.key == key) EmptyCoroutineContext else this

/**
 * Folding adds each element of context onto this one; on a key clash, the element from context
 * replaces this.
 */
fun CoroutineContext.Element.plusContext(context: CoroutineContext): CoroutineContext {
    if (context === EmptyCoroutineContext) {
        return this
    }
    return context.fold(this as CoroutineContext) { acc, element -> acc + element }
}

fun fileToUrl(file: File): ParsedUri {
    // A relative file throws IllegalArgumentException here; a failed parse below throws
    // IllegalStateException through checkNotNull.
    require(file.isAbsolute)

    val uri = Uri.Builder().apply {
        scheme("file")
        authority("")
        path(file.path)
    }.build()

    return checkNotNull(parseUriOrNull(uri))
}

fun Href.toJavaUri(): URI = URI(this.toString())

/**
 * Relative URIs and opaque ones like "mailto:x" fail a require, and any exception from the
 * constructor also yields null.
 */
fun parseUriOrNull(uri: Uri): ParsedUri? =
    try {
        require(uri.isAbsolute)
        require(uri.isHierarchical)
        ParsedUri(uri)
    } catch (e: Exception) {
        null
    }

fun classIdOf(topLevelFqName: FqName): ClassId =
    ClassId(topLevelFqName.parent(), topLevelFqName.shortName())

// Parses "package/path/Outer.Inner", where backticks quote names that may contain slashes
fun parseClassId(string: String, isLocal: Boolean): ClassId {
    val backtickIndex = string.indexOf('`')
    val slashIndex = string.lastIndexOf("/", if (backtickIndex == -1) string.length else backtickIndex)
    val packageName: String
    val className: String
    if (slashIndex == -1) {
        packageName = ""
        className = string.replace("`", "")
    } else {
        packageName = string.substring(0, slashIndex).replace('/', '.')
        className = string.substring(slashIndex + 1).replace("`", "")
    }
    return ClassId(FqName(packageName), FqName(className), isLocal)
}

fun openUrl(requestBuilder: HttpRequestBuilder, urlString: String) {
    requestBuilder.url.takeFrom(urlString)
}

fun openInBrowser(context: Context, url: String?) {
    // Blocked links and about: links are dropped silently.
    if (UrlPolicy.classify(url) == LinkType.BLOCKED || (url != null && url.startsWith("about:"))) {
        return
    }
    try {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(browserIntent)
    } catch (_: ActivityNotFoundException) {
        AppLog.log("[WebNavigation] no browser available")
    }
}

/**
 * Finishes the activity, then relaunches it with its own intent, asking for the MINE tab.
 * Assigning flags replaces any flags the intent already had. The fade transition must be set after
 * startActivity.
 */
fun restartHomeTab(mainFragment: BaseActivity) {
    if (mainFragment === homeActivity)
        homeActivity = null
    mainFragment.finish()

    val intent = mainFragment.intent
    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
    intent.putExtra("HomeTab", HomeTab.MINE.tab as Serializable)
    mainFragment.startActivity(intent)
    mainFragment.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
}

/**
 * Tries an exact lookup first. On a miss, it scans and normalizes every key, which is linear in
 * the map's size.
 */
fun <V> Map<Href, V>.getEquivalent(key: Href): V? {
    val value = get(key)
    if (value == null) {
        // Fall back to a key that is equal once both are normalized
        val normalizedKey = key.normalize()
        val equivalentKey = keys.firstOrNull { it.normalize() == normalizedKey }
        if (equivalentKey != null) {
            return get(equivalentKey)
        }
        return null
    }
    return value
}

fun TextFieldValue.selectedText(): AnnotatedString =
    annotatedString.subSequence(selection.min, selection.max)

fun TextFieldValue.textAfterSelection(maxChars: Int): AnnotatedString {
    val end = selection.max
    val sum = end + maxChars
    // Saturate to the text length when the addition overflows
    val limit = if (((maxChars xor sum) and (end xor sum)) < 0) annotatedString.text.length else sum
    return annotatedString.subSequence(selection.max, minOf(limit, annotatedString.text.length))
}

fun TextFieldValue.textBeforeSelection(maxChars: Int): AnnotatedString {
    val start = selection.min
    val difference = start - maxChars
    // Clamp to zero when the subtraction overflows
    val from = if (((start xor difference) and (maxChars xor start)) < 0) 0 else difference
    // For example, start 3 with maxChars 10 gives -7 without overflow, and maxOf clamps it to 0.
    return annotatedString.subSequence(maxOf(0, from), selection.min)
}

// Replaces each %s in the template with the next argument; leftover arguments are appended in brackets
@Suppress("UNCHECKED_CAST")
fun formatTemplate(template: String, vararg args: Any?): String {
    // The vararg array is overwritten in place with each argument's string form. An argument whose
    // toString throws becomes a marker naming its class and the exception.
    val values = args as Array<Any?>
    for (i in values.indices) {
        val arg = values[i]
        values[i] = if (arg == null) {
            "null"
        } else {
            try {
                arg.toString()
            } catch (e: Exception) {
                val objectToString = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                Logger.getLogger("com.google.common.base.Strings")
                    .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                "<" + objectToString + " threw " + e.javaClass.name + ">"
            }
        }
    }
    val builder = StringBuilder(values.size * 16 + template.length)
    var templateStart = 0
    var index = 0
    // Stops when the placeholders run out, and any extra %s stays literal. For example, ("a %s b
    // %s", 1) gives "a 1 b %s", and ("x %s", 1, 2) gives "x 1 [2]".
    while (index < values.size) {
        val placeholderStart = template.indexOf("%s", templateStart)
        if (placeholderStart == -1) {
            break
        }
        builder.append(template, templateStart, placeholderStart)
        builder.append(values[index])
        templateStart = placeholderStart + 2
        index++
    }
    builder.append(template, templateStart, template.length)
    if (index < values.size) {
        builder.append(" [")
        builder.append(values[index])
        for (rest in index + 1 until values.size) {
            builder.append(", ")
            builder.append(values[rest])
        }
        builder.append(']')
    }
    return builder.toString()
}

fun isFromSource(event: MotionEvent, source: Int): Boolean =
    (event.source and source) == source

fun Rect.shift(offset: Offset): Rect =
    Rect(left + offset.x, top + offset.y, right + offset.x, bottom + offset.y)

/**
 * Fills mapA in place as nested maps keyed by Char. Each node holds "ED", which is true when a
 * word ends there. For example, "a" and "ab" give root['a'] = {ED: true, 'b': {ED: true}}. An
 * existing node is reused without resetting its flag, so insertion order does not matter. Empty
 * strings add nothing.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_VARIABLE")
fun buildTrie(
    segments: java.util.HashSet<String>,
    mapA: MutableMap<Any, Any>
) {
    val config = TrieConfig.value
    // 判断词库是否为空
    if (segments.isEmpty())
        return
    // 单词拆分
    for (jpn in segments) {
        if (SkipCheck.shouldSkip(jpn))
            continue
        val postsPcs = jpn.toCharArray()
        val wLength = postsPcs.size
        var map = mapA
        for (position in 0 until wLength) {
            val ch = postsPcs[position]
            val chm = map[ch]
            map = if (chm != null) {
                chm as MutableMap<Any, Any>
            } else {
                val mapN = HashMap<Any, Any>(8)
                // 新节点,非词尾
                mapN["ED"] = false
                map[ch] = mapN
                mapN
            }
            // 标记词尾
            if (position == wLength - 1)
                // At this point map is already the child node for ch, so the flag marks the node
                // of the last character.
                map["ED"] = true
        }
    }
}
