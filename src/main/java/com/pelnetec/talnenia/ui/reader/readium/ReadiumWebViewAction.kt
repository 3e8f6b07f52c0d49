/*
 * Wraps one of three WebView operations for a ComicReader as a single-argument function, chosen by
 * kind at construction; the secondary constructor fixes kind 2. Kinds 0 and 1 expect a
 * continuation function as the argument and pass it, with the JavaScript result, to a callback
 * object. Every other kind expects a DownGesture and only logs.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import app.reader5.ReaderViewMode
import webcallbacks.PageBoundsCallback

// kind 0: read the page frame bounds, 1: force the page frame to repaint, 2: log a scroll touch
class ReadiumWebViewAction(
    private val webView: WebView,
    private val reader: ComicReader,
    private val kind: Int,
) : Function1<Any?, Unit> {
    constructor(reader: ComicReader, webView: WebView) : this(webView, reader, 2)

    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val resume = arg as (Any?) -> Unit
                // The script returns null when there is no page element or it has no src;
                // otherwise it adds the scroll offsets, so x and y are document coordinates rather
                // than viewport ones.
                webView.evaluateJavascript(
                    "(function(){var page=document.getElementById('page');if(!page||!page.src)return null;var r=page.getBoundingClientRect();return {href:page.src,x:r.left+scrollX,y:r.top+scrollY,width:r.width,height:r.height};})()",
                    PageBoundsCallback(webView, reader, resume),
                )
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                val resume = arg as (Any?) -> Unit
                val callback = PageRepaintCallback(resume, reader)
                // Reading offsetWidth between the two transform writes forces a layout, so the
                // switch to translateZ(0) lands as a fresh change; the result arrives
                // JSON-encoded, with true wrapped in quotes.
                webView.evaluateJavascript(
                    "(function(){var page=document.getElementById('page');if(!page||page.tagName!=='IFRAME')return 'false';page.style.transform='none';void page.offsetWidth;page.style.transform='translateZ(0)';return 'true';})()",
                    callback,
                )
            }

            else -> {
                val gesture = arg as DownGesture
                // Any kind other than 0 or 1 lands here, and outside continuous scroll the touch
                // is not logged.
                if (reader.viewMode != ReaderViewMode.CONTINUOUS_SCROLL) {
                    return
                }

                val webViewIndex = reader.indexOfWebView(webView)
                val token = reader.navigationToken
                // The operation id joins the tag and the navigation token; for example, tag R and
                // token 7 give R:scroll:7.
                val diagnostic = DiagnosticContext(
                    operationId = "${reader.tag}:scroll:$token",
                    bookId = reader.bookId,
                    mode = "CONTINUOUS_SCROLL",
                    source = "scroll_touch",
                    generation = token,
                )
                LoggerHolder.instance.log(
                    "reader.fixed.spread",
                    diagnostic,
                    ReadiumEventPayloadFiller(
                        gesture = gesture,
                        webViewIndex = webViewIndex,
                        webView = webView,
                        reader = reader,
                    ),
                )
            }
        }
    }
}
