/*
 * Handles values returned by WebView script evaluations, with kind deciding what first and second
 * hold. Kind 1 turns a JSON page measurement into zoom and size fields on a ReadiumPageView, then
 * starts a coroutine on the paging host's scope. If any step fails, it releases the page's token
 * gate and reports the page as failed. The other kinds either hand the value to A.a or schedule a
 * deferred action on the view.
 */
package app.filter

import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.appcompat.widget.w1_2
import app.dispatch.PurchaseLoadCoroutine
import app.lambda2.DeferredAction
import app.reader5.FixedPageIdentity
import app.reader5.FixedPoint
import com.microsoft.clarity.k.A
import com.stripe.android.ui.core.elements.q_2
import com.pelnetec.talnenia.ui.reader.readium.ReadiumPageView
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Receives the result of a script evaluated in a WebView; [kind] selects the handler.
 */
class ScriptResultCallback(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : ValueCallback<Any?> {

    override fun onReceiveValue(value: Any?) {
        when (kind) {
            0 -> {
                A.a(
                    first as WebView,
                    second as String?,
                    value as String?,
                )
            }

            1 -> {
                val pageView = first as ReadiumPageView
                val page = second as FixedPageIdentity
                val json = value as String?
                val released = pageView.released
                val pagingView = pageView.pagingView
                val tokenGate = pageView.tokenGate
                // The measurement only applies while this page still holds the gate.
                if (!released && tokenGate.current == page) {
                    // Fields are assigned one by one, so a failure partway, such as a missing y,
                    // leaves earlier fields like minZoom already updated.
                    val result = runCatching {
                        val jsonObject = JSONObject(json)
                        // fit is scaled by screen density: fit 0.5 at density 2.0 gives minZoom
                        // 1.0. The keys fit, x and y are required and throw when missing, while w
                        // defaults to 0.0.
                        pageView.minZoom = jsonObject.getDouble("fit") * pageView.density
                        pageView.contentWidth = FixedPoint(
                            jsonObject.getDouble("x"),
                            jsonObject.getDouble("y"),
                        )
                        pageView.minScale = jsonObject.optDouble("w", 0.0)
                        pageView.maxScale = pageView.webView.scale
                        val onApplied = q_2(21, pageView, page)
                        val controller = pagingView.controller
                        val host = controller.host
                        host.scope.launch(block = PurchaseLoadCoroutine(onApplied, host, pageView, null, 9, false))
                    }
                    // On any parse or launch failure, the token is cleared, the gate is freed for
                    // this page and the paging view is told, in that order.
                    if (result.exceptionOrNull() != null) {
                        pageView.geometryToken = null
                        tokenGate.release(page)
                        pagingView.onPageFailed(pageView)
                    }
                }
            }

            else -> {
                val view = first as WebView
                val action = second as DeferredAction
                // The value is ignored; the action is posted to the view's message queue 500 ms
                // later.
                view.postDelayed(w1_2(9, action), 500L)
            }
        }
    }
}
