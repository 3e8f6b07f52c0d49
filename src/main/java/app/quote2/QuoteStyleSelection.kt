/*
 * Records the chosen card style, image id and per-style background names, and resolves what the
 * current style shows.
 */
package app.quote2

data class QuoteStyleSelection(
    val theme: CardStyle,
    val imageId: String,
    val backgrounds: Map<CardStyle, String?>
) {
    /**
     * A style that is absent from the map, or mapped to null, gets its default background.
     */
    fun backgroundFor(theme: CardStyle): String? = backgrounds[theme]
        ?: QuoteDefaults.defaultBackgroundName(theme)

    /**
     * Image styles return the image id, not a background name.
     */
    fun currentBackground(): String? = when {
        theme.usesImage -> imageId
        else -> backgroundFor(theme)
    }

    companion object {
        /**
         * Default theme, image "scenery-1", each non-image style on its default background.
         */
        val DEFAULT = QuoteStyleSelection(
            theme = QuoteDefaults.defaultTheme,
            imageId = "scenery-1",
            backgrounds = CardStyle.nonImageStyles().associateWith { QuoteDefaults.defaultBackgroundName(it) }
        )
    }
}
