package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import paging.PageItem
import app.reader5.ViewportSlice
import timber.log.Timber

/**
 * Members of ReaderLambda3 that nothing in the app calls; moved out unchanged: they need Readium's
 * internals (uz/xz decorations and fonts), Compose internals (g1/d0), or classes that exist nowhere
 * (paging.PageItem, app.reader5.ViewportSlice). Kinds 1-7, 10, 12 and the else branch (kind 29,
 * built only by app/config/FlingDefaults.java, a Compose copy outside the build), and kind 19 (closes
 * Readium's obfuscated publication i00.j0_2; its only builder, ReadiumBookSession, is constructed nowhere).
 */
private class ReaderLambda3Pending(private val kind: Int) {
    fun invoke(p: Any?): Any? {
        return when (this.kind) {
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
            10 -> {
                (p as xz.r).a(ReaderLambda3(12))
                Unit
            }
            12 -> {
                (p as xz.q_2).a("fonts/SourceHanSerifCN-Regular.otf")
                Unit
            }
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
