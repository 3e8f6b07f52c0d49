/*
 * Runs one of many unrelated single-argument callbacks, chosen by the integer kind fixed at
 * construction. The callbacks cover byte-to-hex formatting, page-side codes, decoration HTML,
 * WebView teardown and failure logging, font family registration, and diagnostic strings. Each
 * call casts its argument to the type its branch expects and returns a value or Unit. Kind is the
 * only field, so calls share no state; kinds 20 and 21 act on the object passed in.
 */
package com.pelnetec.talnenia.tools.download

import android.view.ViewGroup
import android.webkit.WebView
import com.bumptech.glide.e_2
import com.pelnetec.talnenia.ui.reader.readium.ColorOverlayStyle
import com.pelnetec.talnenia.ui.reader.readium.DecorationTemplates
import com.pelnetec.talnenia.ui.reader.readium.HighlightStyle
import com.pelnetec.talnenia.ui.reader.readium.NoteFlagStyle2
import com.pelnetec.talnenia.ui.reader.readium.PageSide
import com.pelnetec.talnenia.ui.reader.readium.ReaderNavigationReadiness
import com.pelnetec.talnenia.ui.reader.readium.ReaderPageReadiness
import com.pelnetec.talnenia.ui.reader.readium.SearchHighlightStyle2
import com.pelnetec.talnenia.ui.reader.readium.TtsHighlightStyle
import com.pelnetec.talnenia.ui.reader.readium.UnderlineStyle
import java.util.Locale
import java.util.zip.ZipEntry

/**
 * 单参数回调集合，按 [kind] 选择要执行的格式化或回调逻辑。
 */
class ReaderFormatFunction(val kind: Int) : (Any?) -> Any? {

    /** 页面就绪状态的格式化入口，固定使用 23 号逻辑。 */
    constructor(readiness: ReaderNavigationReadiness) : this(23)

    /**
     * Every branch uses a hard cast, so an argument of the wrong type throws instead of falling
     * through to another branch.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Masking with 0xff maps the signed byte to 0..255 before formatting, so byte -1
            // prints as ff; kinds 3, 26 and 27 repeat this.
            0 -> return String.format("%02x", (p1 as Byte).toInt() and 0xff)
            // Yields null when the throwable has no cause.
            1 -> return (p1 as Throwable).cause
            2 -> {
                val receiver = p1 as c3.b0_2
                c3.y_2.i(receiver, 0)
                return Unit
            }
            3 -> return String.format("%02x", (p1 as Byte).toInt() and 0xff)
            4 -> return p1 as s3.h_2
            5 -> {
                p1 as s3.g_2
                return Unit
            }
            6 -> {
                // Centering wins over direction; otherwise only the sign of direction counts, e.g.
                // -3 gives l, 2 gives r and 0 gives a dash.
                val side = p1 as PageSide
                return if (side.centered) {
                    "c"
                } else {
                    val direction = side.direction
                    if (direction < 0) "l" else if (direction > 0) "r" else "-"
                }
            }
            // Kinds 7, 8 and 9 log a warning with the exception's toString appended and return
            // Unit without rethrowing.
            7 -> {
                val e = p1 as Throwable
                v9.Logger2.w("FixedPageHost", "[READER] \u56fa\u5b9a\u7248\u5f0f WebView \u91ca\u653e\u5931\u8d25 " + e)
                return Unit
            }
            8 -> {
                val e = p1 as Throwable
                v9.Logger2.w(
                    "FixedPageHost",
                    "[READER] \u56fa\u5b9a\u7248\u5f0f\u79bb\u5c4f WebView \u91ca\u653e\u5931\u8d25 " + e
                )
                return Unit
            }
            9 -> {
                v9.Logger2.w(
                    "FixedPageHost",
                    "[READER] \u56fa\u5b9a\u7248\u5f0f\u79bb\u5c4f WebView \u5ef6\u8fdf\u91ca\u653e\u5931\u8d25 " + (p1 as Throwable)
                )
                return Unit
            }
            // Kinds 10 to 13 all return the entry name unchanged.
            10 -> return (p1 as ZipEntry).name
            11 -> return (p1 as ZipEntry).name
            12 -> return (p1 as ZipEntry).name
            13 -> return (p1 as ZipEntry).name
            14 -> {
                // Kinds 14 to 19 read the color only when the style is the matching subtype; any
                // other style falls back to color 0. Kinds 14 and 15 differ only in the last flag
                // passed to highlightTemplate.
                val style = p1 as bz.a_2
                return DecorationTemplates.highlightTemplate(null, (style as? HighlightStyle)?.color ?: 0, false)
            }
            15 -> {
                val style = p1 as bz.a_2
                return DecorationTemplates.highlightTemplate(null, (style as? UnderlineStyle)?.color ?: 0, true)
            }
            16 -> {
                val style = p1 as bz.a_2
                return DecorationTemplates.ttsTemplate((style as? TtsHighlightStyle)?.color ?: 0, null)
            }
            17 -> {
                val style = p1 as bz.a_2
                val color = (style as? NoteFlagStyle2)?.color ?: 0
                // trimIndent strips the shared indentation and the blank first and last lines,
                // leaving a compact snippet with the color inlined.
                return ("\n        <div class=\"wd-note-flag-container\">\n            <span class=\"wd-note-flag-box\" data-activable=\"1\" style=\"background-color: "
                        + e_2.f0(color, null)
                        + " !important;\"></span>\n        </div>\n    ").trimIndent()
            }
            18 -> {
                val style = p1 as bz.a_2
                val color = (style as? SearchHighlightStyle2)?.color ?: 0
                return "<div class=\"wd-search-highlight\" style=\"background-color: " +
                        e_2.f0(color, null) + " !important;\"></div>"
            }
            19 -> {
                val style = p1 as bz.a_2
                return DecorationTemplates.overlayTemplate((style as? ColorOverlayStyle)?.color ?: 0, null)
            }
            20 -> {
                val builder = p1 as cz.g_2
                val empty = pw.g_2.b
                val alternates = empty.s(listOf(e00.l("serif")))
                // The builder's current a is captured here and later replaced by the result of
                // calling r on it with the new entry.
                val declared = builder.a
                val alternateNames = alternates.map { (it as e00.l).a }
                // The mapped names are used as they are when already an ow.b_2, and are otherwise
                // passed to c_2.G.
                val immutableNames = alternateNames as? ow.b_2 ?: com.bumptech.glide.c_2.G(alternateNames)
                val fontFace = cz.f_2("Source Han Serif CN")
                // The bundled font asset path is given to the face before its b is read for the
                // face list.
                cz.f_2.a(fontFace, "fonts/SourceHanSerifCN-Regular.otf")
                val fontFaces = empty.r(cz.a_2("Source Han Serif CN", fontFace.b))
                // check throws IllegalStateException if the face list is empty.
                check(fontFaces.isNotEmpty())
                builder.a = declared.r(cz.c_2("Source Han Serif CN", immutableNames, fontFaces))
                return Unit
            }
            21 -> {
                val view = p1 as WebView
                // Loading stops and the view leaves its parent before destroy, as a WebView should
                // be out of the view hierarchy when destroyed; a view without a parent is just
                // destroyed.
                view.stopLoading()
                (view.parent as? ViewGroup)?.removeView(view)
                view.destroy()
                return Unit
            }
            22 -> {
                val e = p1 as Throwable
                v9.Logger2.w(
                    "OfficialScrollReader",
                    "[READER] \u6eda\u52a8\u6e32\u67d3\u5668 WebView \u91ca\u653e\u5931\u8d25 " + e
                )
                return Unit
            }
            23 -> {
                val j = p1 as ReaderPageReadiness
                // Starts with index:flags, where 1 marks a scroll controller and 2 a progression
                // range, so flags run from 0 to 3.
                return buildString {
                    append("${j.index}:")
                    append((if (j.hasScrollController) 1 else 0) or (if (j.hasProgressionRange) 2 else 0))
                    // Details appear only for a controller without a range, e.g. index 4, start
                    // 0.25, no end, y 120, max 900 gives 4:1(s=0.250,e=nan,y=120,max=900).
                    if (j.hasScrollController && !j.hasProgressionRange) {
                        val y = j.scrollYPx
                        val max = j.maxScrollYPx
                        val scroll = if (y != null && max != null) ",y=$y,max=$max" else ""
                        // Locale.ROOT keeps a dot as the decimal separator on any device locale; a
                        // missing bound prints as nan.
                        val start = j.startProgression?.let { String.format(Locale.ROOT, "%.3f", it.toDouble()) } ?: "nan"
                        val end = j.endProgression?.let { String.format(Locale.ROOT, "%.3f", it.toDouble()) } ?: "nan"
                        append("(s=$start,e=$end$scroll)")
                    }
                }
            }
            24 -> {
                p1 as Int
                return Unit
            }
            25 -> {
                // Unlike the other failure handlers, this one logs at error level.
                val e = p1 as Throwable
                v9.Logger2.e(
                    "ReaderProgressSync",
                    "[READER] \u9605\u8bfb\u8fdb\u5ea6\u5373\u65f6\u4e0a\u4f20\u5931\u8d25 " + e
                )
                return Unit
            }
            26 -> return String.format("%02x", (p1 as Byte).toInt() and 0xff)
            27 -> return String.format("%02x", (p1 as Byte).toInt() and 0xff)
            28 -> {
                val canvas = p1 as yn.e0_2
                // Field a is hex-encoded from its UTF-8 bytes, so it adds no comma to the
                // comma-joined result; for example, "ab" becomes 6162.
                return listOf(
                    canvas.a.toByteArray(Charsets.UTF_8).joinToString("") { String.format("%02x", it.toInt() and 0xff) },
                    canvas.b.toString(),
                    canvas.c.toString(),
                    canvas.d.name
                ).joinToString(",")
            }
            else -> {
                // Any kind outside 0 to 28, negatives included, lands here and needs a map entry
                // with a String key and a yn.p1_2 value. The key is hex-encoded as in kind 28.
                val entry = p1 as Map.Entry<*, *>
                val key = entry.key as String
                val value = entry.value as yn.p1_2
                return listOf(
                    key.toByteArray(Charsets.UTF_8).joinToString("") { String.format("%02x", it.toInt() and 0xff) },
                    value.a.name,
                    value.b.name,
                    value.c.toString()
                ).joinToString(",")
            }
        }
    }
}
