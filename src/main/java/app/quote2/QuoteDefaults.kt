/*
 * Gives the fallback card style, CLASSIC, and each style's fallback background name: "dusk" for
 * CARD, otherwise "white".
 */
package app.quote2

object QuoteDefaults {
    val defaultTheme = CardStyle.CLASSIC
    fun defaultBackgroundName(theme: CardStyle) = when (theme) {
        CardStyle.PLAIN, CardStyle.CLASSIC, CardStyle.CALENDAR -> "white"
        CardStyle.CARD -> "dusk"
    }
}
