package app.integrity

/** Whether the runtime check restricted the app; [wire] is the value reported as `e_state`. */
enum class RestrictionState(val wire: String) {
    UNRESTRICTED("unrestricted"),
    RESTRICTED("restricted"),
}
