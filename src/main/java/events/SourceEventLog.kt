package events

import app.entity.AuthError

/** Builds the one-line trace written for each cross-app source request and its result. */
object SourceEventLog {
    @JvmStatic
    fun format(
        stage: String,
        direction: String,
        peer: String,
        action: String,
        result: String,
        error: AuthError? = null,
        requestId: String = "",
        elapsedMs: Long? = null,
    ): String {
        val reason = error?.reason?.name ?: "none"
        val elapsed = if (elapsedMs != null) " elapsedMs=$elapsedMs" else ""
        return "WDSSO stage=$stage dir=$direction peer=$peer action=$action result=$result" +
            " reason=$reason req=$requestId$elapsed"
    }
}
