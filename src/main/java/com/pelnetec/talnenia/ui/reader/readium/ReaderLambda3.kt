/*
 * Packs many small one-argument functions into one class and picks the behaviour from the kind
 * given to the constructor. invoke casts its argument to the type that kind expects, so passing
 * the wrong type fails with a ClassCastException. Any kind not listed throws
 * IllegalArgumentException.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.res.Resources
import android.webkit.WebView
import v9.Logger2 as AppLogger
import app.epub.util.MediaTypes
import java.lang.ref.WeakReference
import java.util.zip.ZipEntry

class ReaderLambda3(private val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(p: Any?): Any? {
        return when (this.kind) {

            // True once the referent has been cleared.
            0 ->
                (p as WeakReference<*>).get() == null

            // Scopes the given CSS selector so it only matches while the root style attribute
            // contains readium-night-on.
            8 ->
                ":root[style*=\"readium-night-on\"] ${p as String}"

            // Builds a single-quoted literal. Backslashes are escaped before quotes, so the
            // backslash added for a quote is not doubled again; for example a'b becomes 'a\'b'.
            9 -> {
                val text = p as String
                "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'"
            }

            11 -> {
                val view = p as WebView
                // A view counts only once both its width and its height are positive.
                view.width > 0 && view.height > 0
            }

            13 ->
                (p as ZipEntry).name

            14 ->
                MediaTypes.isReadableHref(p as String)

            15 ->
                Unit

            // This kind and the next two mutate the given map in place instead of returning a new
            // one.
            16 -> {
                (p as MutableMap<String, Any?>).put("e_outcome", "position_unmatched")
                Unit
            }

            17 -> {
                (p as MutableMap<String, Any?>).put("e_outcome", "discarded")
                Unit
            }

            18 ->
                (p as MutableMap<String, Any?>).putAll(
                    mapOf(
                        Pair("e_write_mode", ErrorEvents.toDiagnosticToken("probe_interrupted")),
                        Pair("e_outcome", ErrorEvents.toDiagnosticToken("snapshot_fallback")),
                        Pair("b_probe_interrupted", true),
                    ),
                )

            20 ->
                (p as ByteArray).size.toLong()

            21 ->
                Unit

            // Masking with 0xff keeps negative bytes to two hex digits, so -1 gives ff rather than
            // ffffffff.
            22 ->
                "%02x".format((p as Byte).toInt() and 0xff)

            23 ->
                AppLogger.d(p as String)

            24 ->
                Unit

            25 ->
                AppLogger.log(p as String)

            26 ->
                AppLogger.d(p as String)

            27 ->
                false

            // UI_MODE_NIGHT_MASK == UI_MODE_NIGHT_YES
            28 ->
                (p as Resources).configuration.uiMode and 48 == 32

            else -> throw IllegalArgumentException("ReaderLambda3: unsupported kind $kind")

        }
    }

}
