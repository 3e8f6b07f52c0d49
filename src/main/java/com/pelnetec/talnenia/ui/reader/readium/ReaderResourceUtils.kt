/*
 * Holds stateless string helpers for reader resources, plus two sizes that are read once from
 * HrefUtils.defaultCacheTier when the object is first accessed.
 */
package com.pelnetec.talnenia.ui.reader.readium

import reader.AssetHost
import reader.InjectionVariant
import app.reader5.ReaderContentSurface
import strings.FloatMath
import java.util.Locale

/**
 * Reader 资源工具：资源缓存键、标记/样式资源判断、主题名。
 */
object ReaderResourceUtils {
    val baseWidth: Int
    val baseHeight: Int

    init {
        val tier = HrefUtils.defaultCacheTier
        baseWidth = tier.maxBytes
        baseHeight = tier.maxChapters
    }

    fun buildResourceKey(href: String, assetHost: AssetHost, injectionVariant: InjectionVariant, s: String): String {
        // Joins the fields with '#', and an empty s adds no trailing part, so ("a.xhtml", host H,
        // variant V, "") gives "a.xhtml#H#V".
        return href + "#" + assetHost.name + "#" + injectionVariant.name + if (s.length == 0) "" else "#" + s
    }

    fun isMarkupResource(href: String): Boolean {
        // Query and fragment are cut off before lowercasing, so "Text/Ch1.XHTML?v=2#p3" becomes
        // "text/ch1.xhtml" and counts as markup.
        val clean = href.substringBefore('#').substringBefore('?').lowercase(Locale.ROOT)
        return clean.endsWith(".xhtml", ignoreCase = false) || clean.endsWith(".html", ignoreCase = false) || clean.endsWith(".css", ignoreCase = false) || clean.endsWith("/anchors.xml", ignoreCase = false) || clean == "meta-inf/anchors.xml"
    }

    fun themeName(night: Boolean, surface: ReaderContentSurface?): String {
        if (night) return "night"
        // Falls back to "day" when there is no surface or when join returns null.
        return if (surface != null) FloatMath.join(surface.backgroundHex, "/", surface.selectionHex) ?: "day" else "day"
    }
}
