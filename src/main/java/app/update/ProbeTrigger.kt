package app.update

/** What started an API error-code probe; [logName] is how the probe log names it. */
enum class ProbeTrigger(val logName: String) {
    COLD_START("cold_start"),
    ENTER_FOREGROUND("enter_foreground"),
}
