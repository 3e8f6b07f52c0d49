package com.pelnetec.talnenia.ui.reader.readium

/**
 * État d'un glissement vers un bord de page.
 */
data class DragState(
    val isEdgeLatched: Boolean = false,
    val lastPoint: Point2? = null,
    val accumulatedOutwardDistance: Float = 0F,
    val accumulatedVerticalDistance: Float = 0F,
    val activeEdgeAxis: PageOrientation? = null,
    /** Horodatage du dernier événement. */
    val lastEventTimeMs: Long? = null,
    /** Début de l'intention vers le bord ; nullable comme [lastEventTimeMs]. */
    val edgeIntentStartedAtMs: Long? = null,
)
