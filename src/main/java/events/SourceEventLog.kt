package events

import app.entity.AuthError
import app.sso.SsoLog

/**
 * The one-line trace written for each cross-app source request and its result: the first commit's
 * SsoLog.buildStageLog writes it (and reports the stage to the diagnostics sink).
 */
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
    ): String = SsoLog.buildStageLog(stage, direction, peer, action, result, error, requestId, elapsedMs ?: 0L)
}
