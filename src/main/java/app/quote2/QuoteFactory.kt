/*
 * Builds a QuoteStyleSelection from saved ids that may be null or unknown, replacing each
 * unmatched value with a default, and also defines four font tiers.
 */
package app.quote2

object QuoteFactory {
    /**
     * Tiers step down from 18/30 to 12/20; only the compact tier lowers the third value, from 12
     * to 10.
     */
    val fontLarge = QuoteFontTier(18, 30, 12)
    val fontMedium = QuoteFontTier(16, 26, 12)
    val fontSmall = QuoteFontTier(14, 22, 12)
    val fontCompact = QuoteFontTier(12, 20, 10)

    fun createSelection(
        themeId: String?,
        imageId: String?,
        backgrounds: Map<CardStyle, String?>
    ): QuoteStyleSelection {
        // A null id or one matching no CardStyle falls back to the default theme.
        val theme = CardStyle.entries.firstOrNull { it.id == themeId } ?: QuoteDefaults.defaultTheme
        val image = QuoteImageCatalog.findById(imageId)
        // An unknown image id becomes "scenery-1"; backgrounds are kept only for non-image styles,
        // and a name QuoteBackgrounds can't find becomes that style's default, e.g. "dusk" for
        // CARD.
        return QuoteStyleSelection(
            theme = theme,
            imageId = image?.id ?: "scenery-1",
            backgrounds = CardStyle.nonImageStyles().associateWith { style ->
                QuoteBackgrounds.findById(backgrounds[style])?.id
                    ?: QuoteDefaults.defaultBackgroundName(style)
            }
        )
    }
}
