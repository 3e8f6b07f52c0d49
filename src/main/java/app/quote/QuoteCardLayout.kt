/*
 * Bundles a card spec with its frame, the body and source layouts and text sizes, a list of
 * layouts each paired with a float, and an optional bitmap.
 */
package app.quote

import android.graphics.Bitmap
import android.text.StaticLayout
import app.quote2.QuoteCardSpec

internal class QuoteCardLayout(
    val spec: QuoteCardSpec,
    val frame: QuoteCardFrame,
    val bodyLayout: StaticLayout,
    val sourceLayout: StaticLayout,
    val bodyTextSize: Float,
    val sourceTextSize: Float,
    val lines: List<Pair<StaticLayout, Float>>,
    val bitmap: Bitmap?
)
