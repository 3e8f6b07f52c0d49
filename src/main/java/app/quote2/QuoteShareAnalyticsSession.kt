/*
 * Holds a resource id and a session id for share analytics.
 */
package app.quote2

data class QuoteShareAnalyticsSession(
    val resourceId: String,
    val sessionId: String
)
