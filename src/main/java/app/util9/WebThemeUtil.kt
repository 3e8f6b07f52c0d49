/*
 * Gives a WebView a dark or light look in two ways. applyThemeToWebView restyles an already loaded
 * page by running JavaScript, while injectThemeIntoHtml inserts the same style and a color-fixing
 * script into raw HTML before loading. Both take their CSS from buildThemeCss and use the same
 * style element id, so a page prepared by injection and later themed by script ends up with one
 * style element whose text is replaced. applyWebViewDarkMode sets the view's own force-dark
 * settings and background, and applyThemeToWebView calls it first.
 */
package app.util9

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import java.util.Locale

object WebThemeUtil {

    /**
     * Created on first use and bound to the main looper, so posted work runs on the UI thread.
     */
    val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Sets view-level dark mode, then runs a script with several steps. It swaps the dark-scheme
     * and light-scheme classes on body and #main-content, and creates or reuses the theme style
     * element. It then forces each inline-colored node to the link color inside an anchor and to
     * the text color elsewhere. The script's status string is discarded because no result callback
     * is passed.
     */
    fun applyThemeToWebView(webView: WebView, daMode: Boolean) {
        applyWebViewDarkMode(webView, daMode)
        val darkVariant = if (daMode) "dark-scheme" else "light-scheme"
        val noDarkVariant = if (!daMode) "dark-scheme" else "light-scheme"
        // This value becomes the script's text variable and must match the text color in
        // buildThemeCss.
        val body = if (daMode) "#FFFFFF" else "#333333"
        val link = if (daMode) "#529DFF" else "#007AFF"
        val css = buildThemeCss(daMode)
        val style = StringBuilder("\n            (function () {\n                try {\n                    var doc = document.documentElement;\n                    var body = document.body;\n                    if (!body) { return 'body-null'; }\n                    var container = document.getElementById('main-content');\n                    var addClass = '")
            .append(darkVariant).append("';\n                    var removeClass = '").append(noDarkVariant)
            .append("';\n                    var styleId = 'talnenia-theme-style';\n                    var text = '")
        style.append(body).append("';\n                    var link = '").append(link)
            .append("';\n\n                    if (body.classList) {\n                        if (removeClass) { body.classList.remove(removeClass); }\n                        if (addClass) { body.classList.add(addClass); }\n                    }\n                    if (container && container.classList) {\n                        if (removeClass) { container.classList.remove(removeClass); }\n                        if (addClass) { container.classList.add(addClass); }\n                    }\n\n                    var head = doc.querySelector('head') || doc;\n                    var style = document.getElementById(styleId);\n                    if (!style) {\n                        style = document.createElement('style');\n                        style.id = styleId;\n                        head.appendChild(style);\n                    }\n                    style.textContent = '")
        // The CSS is placed inside a single-quoted JavaScript string, so buildThemeCss must keep
        // producing text without single quotes or line breaks.
        style.append(css)
            .append("';\n\n                    var inlineNodes = document.querySelectorAll('[style*=\"color\"],font[color]');\n                    for (var i = 0; i < inlineNodes.length; i++) {\n                        inlineNodes[i].style.setProperty('color', inlineNodes[i].closest('a') ? link : text, 'important');\n                    }\n                    body.style.setProperty('color', text, 'important');\n                    if (container && container.style) {\n                        container.style.setProperty('color', text, 'important');\n                    }\n                    return 'success';\n                } catch (e) {\n                    return 'error:' + e.message;\n                }\n            })();\n        ")
        // WebView methods must run on the UI thread, which runOnMainThread can reach. If the page
        // has no body yet, the script returns early without changes.
        webView.evaluateJavascript(style.toString().trimIndent(), null)
    }

    /**
     * Produces one line of CSS that sets color-scheme and paints html, body and everything under
     * #main-content with the background and text color. It also colors links, and every rule uses
     * !important so page styles cannot override it.
     */
    fun buildThemeCss(daMode: Boolean): String {
        val bg = if (daMode) "#0E0E0E" else "#FFFFFF"
        val text = if (daMode) "#FFFFFF" else "#333333"
        val link = if (daMode) "#529DFF" else "#007AFF"
        val builder = StringBuilder(":root{color-scheme:").append(if (daMode) "dark" else "light").append(";}html,body{background:").append(bg).append(" !important;color:")
        builder.append(text).append(" !important;}#main-content,#main-content *{background:").append(bg).append(" !important;color:")
        return builder.append(text).append(" !important;}a,a *,#main-content a,#main-content a *{color:").append(link).append(" !important;}").toString()
    }

    fun applyWebViewDarkMode(webView: WebView, daMode: Boolean) {
        // webkit 1.4.0 has no algorithmic-darkening feature, so force dark is set wherever supported
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK) && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
            // With the web-theme-only strategy, darkening comes from the page's own dark styles,
            // such as the color-scheme set by buildThemeCss, rather than from algorithmic
            // recoloring.
            WebSettingsCompat.setForceDarkStrategy(webView.settings, WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY)
            WebSettingsCompat.setForceDark(webView.settings, if (daMode) WebSettingsCompat.FORCE_DARK_ON else WebSettingsCompat.FORCE_DARK_OFF)
        }
        // These are the same background colors buildThemeCss uses, so the view background and the
        // page background match.
        webView.setBackgroundColor(Color.parseColor(if (daMode) "#0E0E0E" else "#FFFFFF"))
    }

    /**
     * Always posts, even when already on the main thread, so action runs only after the current
     * message finishes.
     */
    fun runOnMainThread(taskName: String, action: () -> Unit) {
        mainHandler.post { action() }
    }

    /**
     * Returns rawHtml with the theme style, plus a script that recolors inline-colored nodes once
     * the DOM is ready, placed inside a head element.
     */
    fun injectThemeIntoHtml(rawHtml: String, daMode: Boolean): String {
        val text = if (daMode) "#FFFFFF" else "#333333"
        val link = if (daMode) "#529DFF" else "#007AFF"
        val injection = "<style id=\"talnenia-theme-style\">" + buildThemeCss(daMode) + "</style>"
        val injection1 = injection + ("\n            <script id=\"talnenia-theme-script\">\n            (function(){\n                var apply=function(){\n                    try{\n                        var text=\"" + text + "\";\n                        var link=\"" + link + "\";\n                        var nodes=document.querySelectorAll('[style*=\"color\"],font[color]');\n                        for(var i=0;i<nodes.length;i++){\n                            nodes[i].style.setProperty('color',nodes[i].closest('a')?link:text,'important');\n                        }\n                    }catch(e){}\n                };\n                if(document.readyState==='loading'){\n                    document.addEventListener('DOMContentLoaded',apply);\n                }else{\n                    apply();\n                }\n            })();\n            </script>\n        ").trimIndent()
        // Insert before </head>, else after the opening <head ...>, else wrap in a new head after <html ...>
        val headEndIdx = rawHtml.lowercase(Locale.US).indexOf("</head>")
        // The tag search is case-insensitive because it runs on a lowercased copy, and the index
        // found is then used to cut the original string.
        if (headEndIdx >= 0) {
            val before = rawHtml.substring(0, headEndIdx)
            val after = rawHtml.substring(headEndIdx)
            return before + injection1 + after
        }
        val headIdx = rawHtml.lowercase(Locale.US).indexOf("<head")
        val start = headIdx
        if (start >= 0) {
            var close = rawHtml.indexOf('>',start)
            if (close >= 0) {
                close++
                val before = rawHtml.substring(0, close)
                val after = rawHtml.substring(close)
                return before + injection1 + after
            }
        }
        // For example, "<html><body>x</body></html>" has no head, so it becomes
        // "<html><head>…</head><body>x</body></html>".
        val start1 = rawHtml.lowercase(Locale.US).indexOf("<html")
        if (start1 >= 0) {
            var htmlClose = rawHtml.indexOf('>', start1)
            if (htmlClose >= 0) {
                htmlClose++
                val before = rawHtml.substring(0, htmlClose)
                val after = rawHtml.substring(htmlClose)
                return before + "<head>" + injection1 + "</head>" + after
            }
        }
        // With neither a head nor an html tag, a new head is put in front of the whole document.
        val html1 = rawHtml
        val head = "<head>" + injection1 + "</head>" + html1
        return head
    }
}
