package app.analytics

/** What became of an auth prompt; [id] is the value recorded as e_decision. */
enum class AnalyticsDecision(val id: String) {
    CANCELLED("cancelled"),
}
