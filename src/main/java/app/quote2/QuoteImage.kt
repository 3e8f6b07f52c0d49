/*
 * Pairs an image's id with the name of its asset.
 */
package app.quote2

data class QuoteImage(
    val id: String,
    val assetName: String
)
