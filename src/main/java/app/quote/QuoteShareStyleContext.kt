/*
 * Plain value of four string ids; themeId and backgroundId are exposed as Java fields.
 */
package app.quote

data class QuoteShareStyleContext(
    val resourceId: String,
    val quoteSessionId: String,
    @JvmField val themeId: String,
    @JvmField val backgroundId: String,
)
