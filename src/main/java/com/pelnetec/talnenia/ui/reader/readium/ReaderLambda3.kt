package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import android.content.res.Resources
import android.webkit.WebView
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import v9.Logger2 as AppLogger
import app.epub.util.MediaTypes
import paging.PageItem
import app.reader5.ViewportSlice
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.zip.ZipEntry

/**
 * Each kind is a separate function. p is cast to the type that kind expects, so a wrong argument
 * throws ClassCastException.
 */
class ReaderLambda3(private val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(p: Any?): Any? {
        return when (this.kind) {

            // True once the referent has been collected, so dead weak entries can be detected.
            0 ->
                (p as WeakReference<*>).get() == null

            1 ->
                (p as PageItem).id

            2 ->
                "${(p as ViewportSlice).href}@${p.progression}-${p.endProgression}"

            3 -> {
                // Colour value is 0 when c is not a uz.d_2.
                val value = ((p as uz.g_2).c as? uz.d_2)?.d() ?: 0
                "<div class=\"wd-search-highlight\" style=\"background-color: ${com.bumptech.glide.e_2.f0(value, null)} !important;\"></div>"
            }

            4 ->
                ReaderSupport2.buildColorOverlayHtml(ReaderSupport2.getDecorationOffset(p as uz.g_2), p.a)

            5 -> {
                val value = ((p as uz.g_2).c as? uz.d_2)?.d() ?: 0
                "\n        <div class=\"wd-note-flag-container\">\n            <span class=\"wd-note-flag-box\" data-activable=\"1\" style=\"background-color: ${com.bumptech.glide.e_2.f0(value, null)} !important;\"></span>\n        </div>\n    ".trimIndent()
            }

            6 -> {
                val color = p as uz.g_2
                val id = ReaderSupport2.getDecorationOffset(color)
                ReaderSupport2.buildHighlightHtml(color.a, id, false)
            }

            7 -> {
                val offset = ReaderSupport2.getDecorationOffset(p as uz.g_2)
                ReaderSupport2.buildUnderlineHtml(offset, p.a)
            }

            8 ->
                ":root[style*=\"readium-night-on\"] ${p as String}"

            9 -> {
                // Backslashes are escaped before quotes, so the backslash added for a quote is not
                // doubled. For example, a'b becomes 'a\'b'.
                val v = p as String
                "'" + v.replace("\\", "\\\\").replace("'", "\\'") + "'"
            }

            10 -> {
                (p as xz.r).a(ReaderLambda3(12))
                Unit
            }

            11 -> {
                val view = p as WebView
                // True only after layout has given the view a nonzero width and height.
                view.width > 0 && view.height > 0
            }

            12 -> {
                (p as xz.q_2).a("fonts/SourceHanSerifCN-Regular.otf")
                Unit
            }

            13 ->
                (p as ZipEntry).name

            14 ->
                MediaTypes.isReadableHref(p as String)

            15 ->
                Unit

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
                        Pair("e_write_mode", DiagnosticTokens.toDiagnosticToken("probe_interrupted")),
                        Pair("e_outcome", DiagnosticTokens.toDiagnosticToken("snapshot_fallback")),
                        Pair("b_probe_interrupted", true),
                    ),
                )

            19 -> {
                val book = p as i00.j0_2
                // b is closed first. Each asset is then closed on its own, and an asset that
                // throws is logged without stopping the rest.
                book.b.close()
                for (asset in book.c.a) {
                    try {
                        asset.close()
                    } catch (error: Exception) {
                        Timber.a.b(error)
                    }
                }
                Unit
            }

            20 ->
                (p as ByteArray).size.toLong()

            21 ->
                Unit

            // Masking keeps the value in 0..255, so negative bytes still give two hex digits: -1
            // gives "ff".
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

            // TV (leanback) devices get a different spec
            else ->
                if ((g1.i_2.B(p as g1.s1_2, AndroidCompositionLocals_androidKt.b) as Context)
                        .packageManager.hasSystemFeature("android.software.leanback")) {
                    d0.f_2.b
                } else {
                    d0.c_2.c
                }

        }
    }

}
