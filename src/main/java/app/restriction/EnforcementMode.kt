package app.restriction

/** Whether a startup restriction is enforced or only observed and reported. */
enum class EnforcementMode {
    OBSERVE,
    ENFORCE,
}
