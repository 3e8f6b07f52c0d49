package app.analytics

import android.webkit.WebView
import com.pelnetec.talnenia.ui.reader.readium.FixedPageHost
import com.pelnetec.talnenia.ui.reader.readium.SelectionViewportCallback

/**
 * Role of EventLambda that nothing in the app builds (no constructor call with kind 2; callers use
 * 6, 8 and 9); moved out unchanged: it needs the fixed-layout navigator (FixedPageHost), which
 * nothing in the app builds and which needs Readium internals and classes that exist nowhere.
 */
private class EventLambdaPending(
    val value: Long,
    val target: Any?,
    val context: Any?,
    val kind: Int,
) {
    fun invoke(p1: Any?): Any {
        return when (kind) {
            2 -> {
                val webView = target as WebView
                val host = context as FixedPageHost
                val resume = p1 as (Any?) -> Unit
                // value is the request id; the callback runs once content up to this point is
                // drawn.
                webView.postVisualStateCallback(
                    value,
                    SelectionViewportCallback(webView, host, resume),
                )
                Unit
            }
            else -> Unit
        }
    }
}
