package app.sso

import android.app.Application
import android.content.Context
import app.analytics.Telemetry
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
        direction: String,
        peer: String = "",
        action: String = "-",
        result: String = "ok",
        error: AuthError? = null,
        operationId: String = "",
        elapsedMillis: Long = 0L,
        credentialId: String = "",
        userId: String = "",
        cardId: String = "",
        certFingerprint: String = "",
    ): String {
        // Unknown ids fall back to UNKNOWN and NONE; any direction other than "source" counts as
        // TARGET.
        val parsedStage = AccountOperation.entries.firstOrNull { it.id == stage } ?: AccountOperation.UNKNOWN
        val parsedDirection = if (direction == "source") LinkDirection.SOURCE else LinkDirection.TARGET
        val parsedAction = ResolveMode.entries.firstOrNull { it.id == action } ?: ResolveMode.NONE
        // A cancelled error overrides the passed result; an unrecognised result string reads as
        // FAILED.
        val parsedResult = if (error?.isCancelled == true) {
            StepStatus.CANCELLED
        } else {
            StepStatus.entries.firstOrNull { it.id == result } ?: StepStatus.FAILED
        }
        // Matched by the reason's enum name; no error or no match gives NONE.
        val reason = error?.reason?.let { errorReason ->
            AuthErrorCode.entries.firstOrNull { it.id == errorReason.name } ?: AuthErrorCode.NONE
        } ?: AuthErrorCode.NONE
        val peerApp = SsoApp.fromPackage(peer)
        // Deferred so the event is only built when the telemetry sink is enabled.
        val buildEvent = {
            SsoChannelEvent(
                parsedStage,
                parsedDirection,
                peerApp,
                parsedAction,
                parsedResult,
                reason,
                error,
                elapsedMillis,
            )
        }
        val sink = Telemetry.channel.value
        if (sink.enabled) {
            val event = buildEvent()
            val isProblem = event.result == StepStatus.FAILED || event.result == StepStatus.REJECTED
            sink.emit(
                "app.auth.sso_channel",
                if (isProblem) ReportType.PROBLEM else ReportType.EVENT,
                if (isProblem) LogLevel2.WARN else LogLevel2.INFO,
                attributes = { event },
            )
        }
        return buildString {
            append("WDSSO stage=").append(parsedStage.id)
            append(" dir=").append(parsedDirection.id)
            // The raw package is printed only when SsoApp recognises it.
            append(" peer=").append(if (peerApp != SsoApp.Unknown) peer else "-")
            append(" action=").append(parsedAction.id)
            append(" result=").append(parsedResult.id)
            append(" reason=").append(reason.id)
            // 0 when there is no error.
            append(" errno=").append(error?.code ?: 0)
            // A negative duration is logged as 0.
            append(" elapsedMs=").append(elapsedMillis.coerceAtLeast(0L))
            append(" op=").append(
                if (operationId.isNotEmpty()) {
                    // Logs only the first 8 hex chars (4 bytes) of the SHA-256 of the id, so lines
                    // for one operation match without exposing it; "%02x" keeps each byte two
                    // chars, e.g. 0x0a as "0a".
                    MessageDigest.getInstance("SHA-256")
                        .digest(operationId.toByteArray(Charsets.UTF_8))
                        .joinToString("") { "%02x".format(it) }
                        .take(8)
                } else {
                    "-"
                }
            )
            // Ids are truncated: last 4 of user and credential, last 8 of card, first 8 of the
            // cert fingerprint.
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

    fun createStorageError(message: String, cause: Throwable? = null): AuthError {
        val currentCause = cause
        return AuthError(
            source = AuthErrorSource.SsoStorage,
            reason = AuthErrorReason.StorageFailed,
            message = message,
            nativeCode = currentCause?.javaClass?.name.orEmpty(),
            cause = currentCause,
        )
    }

    fun getStore(context: Context): QueueRecordFactory =
        SsoProvider.getInstance() ?: synchronized(SsoProvider.Companion) {
            SsoProvider.getInstance()
                ?: QueueRecordFactory(context.applicationContext, TtsConfig.ENVIRONMENT) {
                    SsoProvider.getInstance()
                }.also { SsoProvider.setInstance(it) }
        }

    var application: Application? = null
    var tracker: ActivityTracker? = null
}
