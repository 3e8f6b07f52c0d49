/*
 * Pairs the source Uri to save with the share style context to apply.
 */
package app.quote

import android.net.Uri

data class SaveRequest(
    val source: Uri,
    val style: QuoteShareStyleContext,
)
