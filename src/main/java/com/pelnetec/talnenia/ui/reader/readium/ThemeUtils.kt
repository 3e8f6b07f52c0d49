/*
 * Maps a ThemePalette to its style resource and to ARGB colors. For light themes, it also derives
 * the selection mark color by alpha-blending the theme's rgba selection color over its content
 * color, using exact decimal arithmetic.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.constants.ThemePalette
import app.reader5.ReaderContentSurface
import com.pelnetec.talnenia.R
import java.math.BigDecimal

internal object ThemeUtils {

    fun themeStyleRes(theme: ThemePalette): Int {
        return when (theme) {
            ThemePalette.DEFAULT -> R.style.AppTheme_light
            ThemePalette.DARK -> R.style.AppTheme_Dark_dark
            ThemePalette.WARM -> R.style.ReaderTheme_Warm
            ThemePalette.GREEN -> R.style.ReaderTheme_Green
            ThemePalette.BLUE -> R.style.ReaderTheme_Blue
        }
    }

    fun navBarColor(theme: ThemePalette): Int {
        val hex = theme.navHex ?: return 0xFF1E1E1E.toInt()
        // The hex is made opaque by OR-ing in full alpha; for example, "#336699" gives 0xFF336699.
        return 0xFF000000.toInt() or hex.removePrefix("#").toInt(16)
    }

    fun contentColor(theme: ThemePalette): Int {
        val hex = theme.contentHex ?: return 0xFF1E1E1E.toInt()
        return 0xFF000000.toInt() or hex.removePrefix("#").toInt(16)
    }

    fun selectionColors(theme: ThemePalette): ReaderContentSurface? {
        val baseHex = theme.contentHex ?: return null
        // Dark themes, and themes without a content hex, get no selection surface.
        if (theme.isDark) return null

        val color = parseSelectionRgba(theme.selectionRgba)
        val base = contentColor(theme)
        val bgR = (base shr 16) and 0xFF
        val bgG = (base shr 8) and 0xFF
        val bgB = base and 0xFF

        // Each channel is selection*alpha + background*(1-alpha), rounded half up. For example,
        // red 100 at alpha 0.4 over background 200 gives 40 + 120 = 160.
        val blendR = color.red.blendChannel(bgR, color.alpha)
        val blendG = color.green.blendChannel(bgG, color.alpha)
        val blendB = color.blue.blendChannel(bgB, color.alpha)
        val mark = "#%02X%02X%02X".format(blendR, blendG, blendB)

        return ReaderContentSurface(baseHex, mark)
    }

    fun parseSelectionRgba(raw: String): SelectionColor {
        // The input must match the form rgba(r, g, b, a), with whitespace allowed around each
        // part; anything else throws IllegalArgumentException.
        val match = rgbaPattern.matchEntire(raw.trim())
            ?: throw IllegalArgumentException("非法选区色：$raw")
        val groups = match.destructured
        return SelectionColor(
            red = groups.component1().toInt(),
            green = groups.component2().toInt(),
            blue = groups.component3().toInt(),
            alpha = BigDecimal(groups.component4()),
        )
    }

    fun Int.blendChannel(background: Int, alpha: BigDecimal): Int {
        return BigDecimal(this)
            .multiply(alpha)
            .add(BigDecimal(background).multiply(BigDecimal.ONE.subtract(alpha)))
            .setScale(0, java.math.RoundingMode.HALF_UP)
            .toInt()
    }

    val rgbaPattern = "rgba\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*([0-9.]+)\\s*\\)".toRegex()
}
