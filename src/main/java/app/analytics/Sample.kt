/*
 * Value record bundling sentence scroll geometry, top and bottom safe insets in pixels, and the
 * resulting scroll follow decision.
 */
package app.analytics

import com.pelnetec.talnenia.ui.reader.readium.ScrollFollowDecision
import com.pelnetec.talnenia.ui.reader.readium.SentenceScrollGeometry

private data class Sample(
    val geometry: SentenceScrollGeometry,
    val safeTopPx: Int,
    val safeBottomPx: Int,
    val decision: ScrollFollowDecision,
)
