package app.integrity

/** Where a runtime restriction was met; [wire] is the value reported as `e_stage`. */
enum class RestrictionStage(val wire: String) {
    /** No restriction. */
    NONE("none"),
    /** The native library failed to load. */
    LIBRARY_LOAD("library_load"),
    /** A restriction met outside the expected stages. */
    UNEXPECTED("unexpected"),
}
