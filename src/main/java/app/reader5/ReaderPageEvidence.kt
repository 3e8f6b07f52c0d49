/*
 * Records what was observed about one page: text presence, fixed-canvas evidence, optional canvas
 * and geometry, and container count.
 */
package app.reader5

data class ReaderPageEvidence(
    val href: String,
    val isEligibleBodyPage: Boolean,
    val hasFixedCanvasEvidence: Boolean,
    val hasVisibleText: Boolean,
    val isImageOrSvgOnly: Boolean = false,
    val canvas: PageCanvasProfile? = null,
    val fixedGeometry: ReaderFixedPageGeometry? = null,
    val fixedLayoutContainerCount: Int = 0,
)
