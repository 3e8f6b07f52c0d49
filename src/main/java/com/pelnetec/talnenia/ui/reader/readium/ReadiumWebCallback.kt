/*
 * Forwards reader web events to page JavaScript. The first function maps a message's "kind" to a
 * handled flag and, for taps, passes its token to the page; the second has the activity's host run
 * a selection handoff script on a given web view.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import org.json.JSONObject

internal suspend fun runReadiumWebCallback(
    view: FixedPageHost,
    value: JSONObject?,
    args: ObjectHolder,
): Boolean =
    when (value?.optString("kind")) {
        // optString yields a non-null default for a missing key, so this branch is taken only when
        // value itself is null.
        null -> {
            true
        }

        "decoration",
        "link",
        -> {
            val webView = view.webView[args.webView]
            if (webView != null) {
                val token =
                    (
                        value as org.json.JSONObject
                    ).getString("token")
                // JSONObject.quote escapes the token and wraps it in quotes, so it lands as one
                // JavaScript string literal.
                val js =
                    "window.__wdFixedActivateTap(" +
                        JSONObject.quote(token) +
                        ")"
                webView.evaluate(js, 1000L)
            }
            true
        }

        "none" -> {
            // This is the only kind that reports false.
            false
        }

        else -> {
            true
        }
    }

internal suspend fun runReadiumWebCallback(
    activity: ReadiumReaderActivity,
    source: String,
    target: WebView?,
) {
    if (target == null) {
        return
    }
    // Without a host, nothing is evaluated and the call just returns.
    val host = activity.host ?: return
    host.evaluateForWebView(
        target,
        "window.__wdSel&&window.__wdSel.preparePendingMarkHandoff(" +
            JSONObject.quote(source) +
            ");",
    )
}
