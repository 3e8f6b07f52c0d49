/*
 * Receives values from WebView script evaluations and dispatches on kind. Kind 1 reads a JSON hit
 * rectangle and resolves its href to a spine link of the FixedPageHost. It then records the
 * resolved URL and the rectangle's origin for that WebView and passes the URL, or null, to the
 * callback. Kind 0 forwards to L.a. Any other kind counts down a shared counter and reports the
 * size of a results list when the counter reaches zero.
 */
package app.filter

import android.webkit.ValueCallback
import android.webkit.WebView
import app.functions.RecordFactoryG
import app.reader5.FixedPoint
import app.util.AppUtils
import com.microsoft.clarity.k.L
import com.microsoft.clarity.k.z_2
import com.pelnetec.talnenia.ui.reader.readium.FixedPageHost
import com.pelnetec.talnenia.ui.reader.readium.Frame
import kotlin.jvm.internal.Ref

@Suppress("UNCHECKED_CAST")
class SelectionCallback : ValueCallback<Any?> {
    /**
     * The three-argument constructor sets this to 1, while the four-argument one takes any kind.
     * For kinds other than 0 and 1, the three fields hold a counter, a completion function and a
     * list instead of their named roles.
     */
    val kind: Int
    val reader: Any?
    val callback: Any?
    val webView: Any?

    constructor(
        webView: WebView,
        reader: FixedPageHost,
        callback: (String?) -> Unit,
    ) {
        kind = 1
        this.reader = reader
        this.callback = callback
        this.webView = webView
    }

    constructor(
        webView: Any?,
        reader: Any?,
        callback: Any?,
        kind: Int,
    ) {
        this.kind = kind
        this.webView = webView
        this.reader = reader
        this.callback = callback
    }

    override fun onReceiveValue(value: Any?) {
        when (kind) {
            0 -> {
                L.a(
                    webView as WebView,
                    reader as L,
                    callback as z_2,
                    value as String?,
                )
            }

            1 -> {
                val host = reader as FixedPageHost
                val onResult = callback as (String?) -> Unit
                val view = webView as WebView
                val json = value as String?
                val isClosed = host.isClosed
                val offsets = host.webViewOffsets
                val hrefs = host.webViewHrefs
                // A closed host gets null straight away, and its per-view maps are left unchanged.
                if (isClosed.get()) {
                    onResult(null)
                } else {
                    // Malformed JSON, a blank href or a degenerate rectangle count as no hit.
                    val frame: Frame? =
                        if (json != null) {
                            runCatching {
                                val jsonObject = AppUtils.parseJson(json).asObject()
                                // A missing href makes !! throw, which runCatching turns into a
                                // null frame, the same result as a blank href.
                                val href = jsonObject.get("href").asString()!!.takeUnless { it.isBlank() }
                                if (href == null) {
                                    null
                                } else {
                                    val x = jsonObject.get("x").asDouble()
                                    val y = jsonObject.get("y").asDouble()
                                    val width = jsonObject.get("width").asDouble()
                                    val height = jsonObject.get("height").asDouble()
                                    val values = listOf(x, y, width, height)
                                    // For example, width 0 or a NaN y rejects the rectangle. Width
                                    // and height are only validated; the Frame keeps just the href
                                    // and the origin.
                                    if (values.all { it.isFinite() } &&
                                        width > 0.0 &&
                                        height > 0.0
                                    ) {
                                        Frame(href, FixedPoint(x, y))
                                    } else {
                                        null
                                    }
                                }
                            }.getOrNull()
                        } else {
                            null
                        }
                    val resourceUrl =
                        if (frame != null) {
                            // The href becomes a URL, the reader engine resolves it, and the first
                            // spine entry whose normalized path equals the resolved path supplies
                            // its link URI. Any null along the way gives null.
                            RecordFactoryG.toUrl(frame.href)?.let { url ->
                                val readerState = host.readerState
                                readerState.readerEngine
                                    .resolve(url)
                                    ?.let { resolved ->
                                        host.spine
                                            .firstOrNull { it.normalized().path() == resolved.path() }
                                            ?.link
                                            ?.let { it.uri.toString() }
                                    }
                            }
                        } else {
                            null
                        }
                    // The two maps stay in step: both entries for this view are removed together
                    // or set together.
                    if (resourceUrl == null) {
                        hrefs.remove(view)
                        offsets.remove(view)
                    } else {
                        hrefs[view] = resourceUrl
                        // frame is non-null here, because resourceUrl is only computed from a
                        // non-null frame.
                        offsets[view] = requireNotNull(frame).origin
                    }
                    onResult(resourceUrl)
                }
            }

            else -> {
                val remaining = webView as Ref.IntRef
                val onDone = reader as (Int) -> Unit
                val results = callback as ArrayList<*>
                // The counter is decremented before the test, so onDone fires only on the call
                // that takes it from 1 to 0. Later calls drive it negative without firing again,
                // and the value itself is ignored.
                if (--remaining.element == 0) {
                    onDone(results.size)
                }
            }
        }
    }
}
