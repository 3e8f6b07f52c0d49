/*
 * Runs deferred work whose three untyped arguments are cast according to an integer kind. Kind 4
 * shows a DRM notice on a reader activity. Kind 7 ends an SSO request with a timeout error. Kind
 * 10 handles the outcome of decoding one camera frame: it either delivers the decoded text or asks
 * the camera for another frame.
 */
package app.dispatch2

import android.app.Activity
import android.hardware.Camera
import android.view.View
import app.effects.LambdaWrapper
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import app.qrlogin.CameraPreviewView
import app.sso.OnceResultCallback
import app.sso.SsoSessionManager
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.DiagnosticReason
import com.pelnetec.talnenia.ui.reader.readium.ReaderDrmPresentation
import com.pelnetec.talnenia.ui.reader.readium.ReadiumBookSession
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import io.sentry.SentryLevel as s4_2

/**
 * Runnable that carries up to three arguments; [kind] selects which task runs with them.
 */
public class DispatchRunnable(
    public val first: Any?,
    public val second: Any?,
    public val third: Any?,
    public val kind: Int,
) : Runnable {
    /**
     * Each kind expects a fixed trio of argument types, and a mismatched kind fails with
     * ClassCastException. A kind without a branch here throws IllegalArgumentException.
     */
    override fun run() {
        when (kind) {
            4 -> {
        val activity = first as ReadiumReaderActivity
        val session = second as ReadiumBookSession
        val reason = third as DiagnosticReason
        // The work may run after the reader moved to another session or began closing, so an
        // identity check on the session and the lifecycle flags drop such stale notices.
        if (activity.activeSession !== session || activity.isFinishing || activity.isDestroyed) {
            return
        }
        activity.showDrmNotice(
            ReaderDrmPresentation(
                when (reason) {
                    DiagnosticReason.LICENSE_REVOKED -> R.string.drm_license_revoked
                    DiagnosticReason.ARTIFACT_RETIRED -> R.string.drm_artifact_retired_redownloading
                    DiagnosticReason.ACCOUNT_CHANGED -> R.string.drm_account_changed
                    DiagnosticReason.AUTHORIZATION_CHANGED -> R.string.drm_authorization_updated
                    DiagnosticReason.RISK_BLOCKED -> R.string.drm_risk_blocked_reinstall
                    DiagnosticReason.SESSION_FAILED,
                    DiagnosticReason.NOT_CURRENT,
                    DiagnosticReason.UNSPECIFIED -> R.string.drm_book_data_error
                },
                false
            )
        )
            }
            7 -> {
        val manager = first as SsoSessionManager
        val requestId = second as String
        val callback = third as OnceResultCallback
        // The manager receives the request id and its callback together with a Timeout error from
        // SsoTransport. The detail is left empty.
        manager.completeRequest(
            requestId,
            callback,
            AuthError(
                source = AuthErrorSource.SsoTransport,
                reason = AuthErrorReason.Timeout,
                message = "等待来源结果超过 60 秒",
                detail = ""
            )
        )
            }
            10 -> {
        val preview = first as CameraPreviewView
        val camera = second as Camera
        val code = third as String?
        if (!preview.frameThrottle.guarded || preview.camera !== camera) {
            return
        }
        if (code != null) {
            if (preview.frameThrottle.guarded) {
                // Clearing the flag before delivery makes any later result for this preview stop
                // at the guard above, so a code is delivered at most once.
                preview.frameThrottle.guarded = false
                (preview.frameThrottle.delegate as LambdaWrapper).invoke()
                preview.onDecoded(code)
            }
        } else {
            // With no code decoded, one more preview frame is requested, and it is fed back into
            // onPreviewFrame to continue scanning.
            camera.setOneShotPreviewCallback { data, previewCamera ->
                CameraPreviewView.onPreviewFrame(preview, data, previewCamera)
            }
        }
            }
            else -> throw IllegalArgumentException("DispatchRunnable kind $kind")
        }
    }
}
