package app.update

/** What started an API error-code probe; [logName] is how the probe log names it. */
enum class ProbeTrigger(val logName: String) {
    ENTER_FOREGROUND("enter_foreground"),
}
