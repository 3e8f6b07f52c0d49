package app.analytics

/** The step of an auth prompt a decision was made at; [id] is the value recorded as e_stage. */
enum class AnalyticsStage(val id: String) {
    CANDIDATE("candidate"),
}
