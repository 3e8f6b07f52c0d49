package app.analytics

/** Which part of a profile page a request loads; id is the value written as e_stage. */
enum class StageKind(val id: String) {
    DETAILS("details"),
    PRODUCTS("products"),
}
