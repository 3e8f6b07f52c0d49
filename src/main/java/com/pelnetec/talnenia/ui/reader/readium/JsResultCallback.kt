/*
 * Receives the result of a WebView JavaScript evaluation and hands it to a string callback, in a
 * form chosen by kind.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.ValueCallback
import org.json.JSONTokener

class JsResultCallback : ValueCallback<Any?> {
    val kind: Int
    val callback: ((String?) -> Unit)?

    override fun onReceiveValue(value: Any?) {
        val text = value as String?
        when (this.kind) {
            // Kind 0 parses the result as JSON and passes on only a JSON string, unwrapped.
            // Numbers, objects, unparsable text or null all give null.
            0 -> {
                callback!!(
                    if (text != null) {
                        runCatching {
                            val jsonValue: Any? = JSONTokener(text).nextValue()
                            if (jsonValue is String) jsonValue else null
                        }.getOrNull()
                    } else {
                        null
                    },
                )
            }
            // Kind 1 passes the raw result text unchanged.
            1 -> {
                callback!!(text)
            }
            else -> {
                // Any other kind does nothing when no callback is set.
                callback?.invoke(text!!)
            }
        }
    }

    constructor(kind: Int, callback: ((String?) -> Unit)?) : super() {
        this.kind = kind
        this.callback = callback
    }
}
