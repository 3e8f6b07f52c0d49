package app.analytics

/**
 * Stages of opening a book in the reader; id is the value written as e_stage. A stage with a
 * durationStart also records the time elapsed since that earlier stage.
 */
enum class OverlayReason(val id: String) {
    PRESENTATION_STARTED("presentation_started"),
    PRESENTATION_RETURNED("presentation_returned"),
    CONTENT_FAILED("content_failed");

    val durationStart: OverlayReason?
        get() = when (this) {
            PRESENTATION_STARTED -> null
            PRESENTATION_RETURNED, CONTENT_FAILED -> PRESENTATION_STARTED
        }
}
