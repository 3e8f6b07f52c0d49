package analytics

/**
 * One login attempt begun on an auth screen visit ([reporter]). It ends once, through
 * reporter.report (success, failure) or [cancel].
 */
class AuthAttempt(
    val reporter: AuthAnalytics,
    val method: LoginMethod,
    val source: PromptSource,
) {
    fun cancel() {
        reporter.report(this, "cancelled", null)
    }
}
