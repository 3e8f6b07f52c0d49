package app.dispatch2

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.hardware.Camera
import android.view.View
import app.crash.CrashReporter
import app.diagnostics2.LoggerHolder
import app.effects.LambdaWrapper
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import app.lambda.IndexedLambda
import v9.Logger2
import app.metadata.CustomKeyStore
import app.qrlogin.CameraPreviewView
import app.reader5.PublicationProfile
import app.sso.OnceResultCallback
import app.sso.SsoSessionManager
import app.util7.CharUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.DiagnosticReason
import com.pelnetec.talnenia.ui.reader.readium.BoundaryDwellKey
import com.pelnetec.talnenia.ui.reader.readium.ReaderActionCallback
import com.pelnetec.talnenia.ui.reader.readium.ReaderDrmPresentation
import com.pelnetec.talnenia.ui.reader.readium.ReaderPublicationProfileRescan
import com.pelnetec.talnenia.ui.reader.readium.ReaderSupport
import com.pelnetec.talnenia.ui.reader.readium.ReadiumBookSession
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ScrollEdge
import com.pelnetec.talnenia.ui.reader.readium.Point2
import io.sentry.android.core.n_2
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
        // This task may run after the session was replaced or the activity began closing, so the
        // notice is dropped in either case.
        if (activity.activeSession !== session || activity.isFinishing || activity.isDestroyed) {
            return
        }
        activity.showDrmNotice(
            ReaderDrmPresentation(
                messageRes = when (reason) {
                    DiagnosticReason.LICENSE_REVOKED -> R.string.drm_license_revoked
                    DiagnosticReason.ARTIFACT_RETIRED -> R.string.drm_artifact_retired_redownloading
                    DiagnosticReason.ACCOUNT_CHANGED -> R.string.drm_account_changed
                    DiagnosticReason.AUTHORIZATION_CHANGED -> R.string.drm_authorization_updated
                    DiagnosticReason.RISK_BLOCKED -> R.string.drm_risk_blocked_reinstall
                    // These three reasons share the generic book-data error message.
                    DiagnosticReason.SESSION_FAILED,
                    DiagnosticReason.NOT_CURRENT,
                    DiagnosticReason.UNSPECIFIED -> R.string.drm_book_data_error
                },
                closeOnDismiss = false
            )
        )
            }
            5 -> {
        val activity = first as ReadiumReaderActivity
        val key = second as BoundaryDwellKey
        val endpoint = third as Point2
        // Pending turn, locator and touch are cleared before the key check, so even a stale dwell
        // cancels them.
        activity.pendingTurn = null
        activity.pendingLocator = null
        activity.pendingTouch = null
        // The dwell acts only if the selection key still matches the one captured when it was
        // scheduled.
        if (activity.selectionState.currentKey() != key) {
            return
        }
        val start = activity.selectionState.fallbackPoint
        val current = activity.selectionState.currentKey()
        if (current == null || start == null) {
            return
        }
        // The slop distance is scaled by screen density. Movement past it scrolls past the page,
        // otherwise the edge turn goes toward END or the start.
        if (ReaderSupport.hasMovedBeyondSlop(endpoint, start, density = activity.resources.displayMetrics.density)) {
            activity.scrollPastPage()
        } else {
            activity.onScrollEdge(key.endpoint == ScrollEdge.END)
        }
            }
            6 -> {
        val activity = first as ReadiumReaderActivity
        val rescan = second as ReaderPublicationProfileRescan
        val rescanned = third as PublicationProfile
        if (activity.isFinishing || activity.isDestroyed) return
        // The rescan is recorded even when there is no current profile to compare against.
        activity.lastScan = rescan
        val current = activity.currentProfile ?: return
        // A renderer change cannot be merged in place, so it reopens the session. Otherwise the
        // profiles are merged.
        val layoutChanged = CharUtils.rendererOf(current) != CharUtils.rendererOf(rescanned)
        LoggerHolder.instance.track(
            "reader.profile.rescanned",
            activity.buildEventParams(activity.bookId, "profile"),
            IndexedLambda(rescan, layoutChanged, activity, 6)
        )
        if (layoutChanged) {
            val previousLayout = current.renderingLayout
            val nextLayout = rescanned.renderingLayout
            Logger2.info("ReadiumReaderActivity", "[ReaderProfile] 补扫升级渲染器 $previousLayout -> $nextLayout，重开会话")
            activity.dispatchAction(ReaderActionCallback(activity, 8))
        } else {
            // The merge is applied before the state refresh, and a pending publication, if any, is
            // reopened last.
            activity.applyLayoutUpdate(CharUtils.mergeProfiles(current, rescanned))
            ReadiumReaderActivity.refreshReaderState(activity)
            activity.pendingPublication?.let(activity::reopenPublication)
        }
            }
            7 -> {
        val manager = first as SsoSessionManager
        val requestId = second as String
        val callback = third as OnceResultCallback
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
            // The guard is cleared before the delegate and onDecoded run, so only one decoded code
            // is delivered.
            if (preview.frameThrottle.guarded) {
                preview.frameThrottle.guarded = false
                (preview.frameThrottle.delegate as LambdaWrapper).invoke()
                preview.onDecoded(code)
            }
        } else {
            // With no code, one more preview frame is requested, so decoding continues one frame
            // at a time.
            camera.setOneShotPreviewCallback { data, previewCamera ->
                CameraPreviewView.onPreviewFrame(preview, data, previewCamera)
            }
        }
            }
            15 -> {
        val crashlytics = first as CrashReporter
        val keyStr = second as String?
        val valueStr = third as String?
        val core = crashlytics.core
        try {
            (core.metadataHolder.store as CustomKeyStore).setCustomKey(keyStr, valueStr)
        } catch (malformedKey: IllegalArgumentException) {
            // Debuggable builds rethrow; release builds only log the rejected key.
            val tag = "FirebaseCrashlytics"
            val message = "Attempting to set custom attribute with null key, ignoring."
            val t: Throwable? = null

            val ctx: Context? = core.context
            // A missing context counts as non-debuggable, so the key is only logged.
            val isDebuggable = if (ctx == null) {
                false
            } else {
                val flags = ctx.applicationInfo.flags
                (flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            }

            if (isDebuggable) {
                throw malformedKey
            }
            n_2.c(tag, message, t)
        }
            }
            else -> throw IllegalArgumentException("DispatchRunnable kind $kind")
        }
    }
}
