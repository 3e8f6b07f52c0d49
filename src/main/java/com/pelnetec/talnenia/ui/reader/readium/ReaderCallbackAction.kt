/*
 * Runs one of five reader steps chosen by the action code; every branch does nothing once the
 * reader is destroyed. Code 0 loads the current reading-order resource into the WebView, 1
 * installs a PaginationBridge, 2 installs a FixedLayoutBridge and applies fixed layout, 3 switches
 * on fixedPageMode, and codes 1, 3 and any other code end by calling updateReaderState.
 */
package com.pelnetec.talnenia.ui.reader.readium

import json.JsonCodec
import layout.ViewportSettings
import navigation.ReadingOrder
import text.JsQuoting
import webbridge.FixedLayoutBridge
import webbridge.IgnoreResultCallback
import webbridge.PaginationBridge

class ReaderCallbackAction(
    val reader: ReadiumPageView,
    val action: Int,
) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> {
                if (reader.destroyed) return
                val webView = reader.webView
                val controller = reader.controller
                val readingOrder = controller.publication.readingOrder as ReadingOrder
                // reader.index must lie within the reading-order links, or this lookup throws.
                val href = readingOrder.links[reader.index].href
                val url = controller.baseUrl.resolve(href)
                // The resolved URL is encoded as a JSON element, and that JSON text is then quoted
                // for JavaScript before being passed to loadResource.
                webView.evaluateJavascript(
                    "singleInitialization.loadResource(" +
                        JsQuoting.quote(JsonCodec.Default.encodeToElement(url).toString()) +
                        ");",
                    IgnoreResultCallback(),
                )
            }
            1 -> {
                if (reader.destroyed) return
                reader.paginationBridge = PaginationBridge(reader.webView)
                reader.updateReaderState()
            }
            2 -> {
                if (reader.destroyed) return
                // bindingJob is set before applyFixedLayout is called.
                reader.bindingJob = FixedLayoutBridge(
                    reader.webView,
                    reader.controller.options.viewport as ViewportSettings,
                )
                reader.applyFixedLayout()
            }
            3 -> {
                if (reader.destroyed) return
                reader.fixedPageMode = true
                reader.updateReaderState()
            }
            else -> {
                if (reader.destroyed) return
                reader.updateReaderState()
            }
        }
    }
}
