package app.util9

import androidx.webkit.ProxyController
import androidx.webkit.WebViewFeature

/**
 * Applies a change to the proxy that the app's WebViews use, where the WebView supports a proxy
 * override; elsewhere the change is skipped. [action] names the change in the log.
 */
object WebViewProxyHelper {
    @JvmStatic
    fun update(action: String, change: (ProxyController) -> Unit) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            CftManager.log("WebView 不支持代理，跳过$action WebView 代理", false)
            return
        }
        change(ProxyController.getInstance())
        CftManager.log("已$action WebView 代理", false)
    }
}
