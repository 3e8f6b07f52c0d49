package app.reader5

/** What a request to switch the reading mode comes to, before the switch starts. */
enum class ModeSwitchDecision {
    /** The requested mode is the current one. */
    SKIP_SAME_MODE,

    /** Another switch is still running. */
    SKIP_IN_PROGRESS,

    /** A switch to continuous scroll while rollback is not allowed; it is refused. */
    REJECT_ROLLBACK,

    /** The publication, restored state or viewport is not ready; the screen is recreated instead. */
    FALLBACK_RESTART,

    /** The switch goes ahead in place. */
    PROCEED,
}
