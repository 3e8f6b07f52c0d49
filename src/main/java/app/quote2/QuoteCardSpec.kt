/*
 * Value holding one quote card's style, background, optional image asset, text, source, font tier,
 * date and QR link.
 */
package app.quote2

data class QuoteCardSpec(
    val theme: CardStyle,
    val background: QuoteBackground,
    val imageAssetName: String?,
    val text: String,
    val source: QuoteSourceLine,
    val fontTier: QuoteFontTier,
    val calendarDate: QuoteCalendarDate?,
    val qrUrl: String?
)
