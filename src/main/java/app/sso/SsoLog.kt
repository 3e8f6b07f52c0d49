/*
 * Builds diagnostics for SSO channel stages and holds shared helpers for storage errors and the
 * account visibility store. buildStageLog turns free-form stage, direction, action and result
 * strings into enums with fallbacks. It sends a structured event to the global sink when that sink
 * is enabled, and it returns a one-line summary in which identifiers are hashed or shortened.
 * getStore lazily creates a single AccountVisibilitySync and publishes it on SsoProvider.
 */
package app.sso

import android.app.Application
import android.content.Context
import app.diagnostics2.BibleType
import app.diagnostics2.EventSink
import app.diagnostics2.LoggerHolder
import app.diagnostics2.AccountOperation
import app.diagnostics2.AuthErrorCode
import app.diagnostics2.LinkDirection
import app.diagnostics2.LogLevel2
import app.diagnostics2.ReportType
import app.diagnostics2.ResolveMode
import app.diagnostics2.SsoChannelEvent
import app.diagnostics2.StepStatus
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import app.entity.SsoApp
import app.tts4.TtsConfig
import java.security.MessageDigest

object SsoLog {
    fun buildStageLog(
        stage: String,
        sourceLabel: String,
        sourcePackage: String = "",
        action: String = "-",
        result: String = "ok",
        error: AuthError? = null,
        requestId: String = "",
        elapsedMillis: Long = 0L,
        credentialId: String = "",
        userId: String = "",
        cardId: String = "",
        certFingerprint: String = "",
    ): String {
        // Unrecognized ids fall back instead of failing: stage becomes UNKNOWN and action becomes
        // NONE. Any sourceLabel other than exactly "source" counts as TARGET.
        val parsedStage = AccountOperation.entries.firstOrNull { it.id == stage } ?: AccountOperation.UNKNOWN
        val parsedDirection = if (sourceLabel == "source") LinkDirection.SOURCE else LinkDirection.TARGET
        val parsedAction = ResolveMode.entries.firstOrNull { it.id == action } ?: ResolveMode.NONE
        // A cancelled error overrides the result string, so result "ok" with a cancelled error
        // still gives CANCELLED; an unknown result string gives FAILED.
        val parsedResult = if (error?.isCancelled == true) {
            StepStatus.CANCELLED
        } else {
            StepStatus.entries.firstOrNull { it.id == result } ?: StepStatus.FAILED
        }
        // The reason is matched by the AuthErrorReason enum name; no error, or a name with no
        // matching code, gives NONE.
        val reason = error?.reason?.let { errorReason ->
            AuthErrorCode.entries.firstOrNull { it.id == errorReason.name } ?: AuthErrorCode.NONE
        } ?: AuthErrorCode.NONE
        val peerApp = SsoApp.findAppByPackageName(sourcePackage)
        // Built lazily, so no event object is created while the sink is disabled; the peer is
        // mapped by ordinal, which relies on BibleType listing its entries in the same order as
        // SsoApp.
        val buildEvent = {
            SsoChannelEvent(
                parsedStage,
                parsedDirection,
                BibleType.values()[peerApp.ordinal],
                parsedAction,
                parsedResult,
                reason,
                error?.code ?: 0,
                elapsedMillis,
            )
        }
        val sink: EventSink = LoggerHolder.instance
        if (sink.enabled) {
            val event = buildEvent()
            // Only FAILED and REJECTED are reported as a PROBLEM at WARN level; CANCELLED and
            // every other status go out as an INFO event.
            val isProblem = event.result == StepStatus.FAILED || event.result == StepStatus.REJECTED
            sink.log(
                "app.auth.sso_channel",
                if (isProblem) ReportType.PROBLEM else ReportType.EVENT,
                if (isProblem) LogLevel2.WARN else LogLevel2.INFO,
                fields = {
                    it["e_stage"] = event.stage.id; it["e_dir"] = event.direction.id; it["e_peer"] = event.peer.id
                    it["e_action"] = event.action.id; it["e_result"] = event.result.id; it["e_reason"] = event.reason.id
                },
            )
        }
        return buildString {
            append("WDSSO stage=").append(parsedStage.id)
            append(" dir=").append(parsedDirection.id)
            // The raw package name is printed only when it resolved to a known app; unknown
            // callers print "-".
            append(" peer=").append(if (peerApp != SsoApp.Unknown) sourcePackage else "-")
            append(" action=").append(parsedAction.id)
            append(" result=").append(parsedResult.id)
            append(" reason=").append(reason.id)
            append(" errno=").append(error?.code ?: 0)
            // The text clamps a negative elapsed time to zero, e.g. -5 prints elapsedMs=0, while
            // the event receives the unclamped value.
            append(" elapsedMs=").append(elapsedMillis.coerceAtLeast(0L))
            append(" op=").append(
                if (requestId.isNotEmpty()) {
                    // The request id is SHA-256 hashed and only the first 8 hex characters (4
                    // bytes) are kept, giving a short correlation tag without printing the id
                    // itself; an empty id prints "-".
                    MessageDigest.getInstance("SHA-256")
                        .digest(requestId.toByteArray(Charsets.UTF_8))
                        .joinToString("") { "%02x".format(it) }
                        .take(8)
                } else {
                    "-"
                }
            )
            // These identifiers are shortened, not hashed: user and credential keep their last 4
            // characters, card its last 8, and cert fingerprint its first 8. An empty value omits
            // its field entirely.
            if (userId.isNotEmpty()) {
                append(" user=").append(userId.takeLast(4))
            }
            if (credentialId.isNotEmpty()) {
                append(" credential=").append(credentialId.takeLast(4))
            }
            if (cardId.isNotEmpty()) {
                append(" card=").append(cardId.takeLast(8))
            }
            if (certFingerprint.isNotEmpty()) {
                append(" cert=").append(certFingerprint.take(8))
            }
        }
    }

    /**
     * The detail carries only the cause's class name, or an empty string when there is no cause.
     */
    fun createStorageError(reason: AuthErrorReason, message: String, cause: Throwable? = null): AuthError {
        val currentCause = cause
        return AuthError(
            source = AuthErrorSource.SsoStorage,
            reason = reason,
            message = message,
            detail = currentCause?.javaClass?.name.orEmpty(),
            cause = currentCause,
        )
    }

    /**
     * Double-checked creation: the unsynchronized read returns an existing store, and the second
     * read inside the lock keeps two threads from both creating one. The store is built from the
     * application context, and its callback forwards to rebuildVisibility on whichever instance is
     * current.
     */
    fun getStore(context: Context): AccountVisibilitySync =
        SsoProvider.instance ?: synchronized(SsoProvider.Companion) {
            SsoProvider.instance
                ?: AccountVisibilitySync(context.applicationContext, TtsConfig.ENVIRONMENT) {
                    SsoProvider.instance?.rebuildVisibility(it)
                }.also { SsoProvider.instance = it; SsoProvider.instanceRef = java.lang.ref.WeakReference(it) }
        }

    val lifecycleLock = Any()
    var registeredApplication: Application? = null
    var activityCallbacks: Application.ActivityLifecycleCallbacks? = null
}
