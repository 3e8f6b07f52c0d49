package com.pelnetec.talnenia.ui.reader.readium

/**
 * Result of a page turn.
 *
 * @property outcome Outcome of the scroll.
 * @property geometry Sentence layout, when available.
 * @property decision Landing decision, when available.
 */
internal data class PageTurnResult2(
    val outcome: ScrollOutcome,
    val geometry: SentenceScrollGeometry?,
    val decision: LandingDecision?,
) {
    /**
     * Prints as "Result(...)". Geometry and decision may print as null.
     */
    override fun toString(): String = "Result(outcome=$outcome, geometry=$geometry, decision=$decision)"
}
