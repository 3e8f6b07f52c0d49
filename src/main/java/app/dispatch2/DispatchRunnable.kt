package app.dispatch2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.hardware.Camera
import android.net.Uri
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.e_2
import androidx.fragment.app.i2_2
import androidx.fragment.app.p_2
import app.assets.AssetContext
import app.captcha.CaptchaError
import app.captcha.CaptchaException
import app.compose.DelayedTask
import app.crash.CrashReporter
import app.diagnostics2.LoggerHolder
import app.effects.LambdaWrapper
import app.emoji.FontRequestLoader
import app.emoji.LoaderCallback
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import app.insets.WindowInsetsHelper
import app.lambda.IndexedLambda
import v9.Logger2
import app.menu.Body
import app.menu.MenuHost
import app.menu.MenuPopulator
import app.menu.MenuScope
import app.metadata.CustomKeyStore
import app.qrlogin.CameraPreviewView
import app.reader5.PageLocator
import app.reader5.PublicationProfile
import app.scope.ScopeComposite
import app.sso.OnceResultCallback
import app.sso.SsoSessionManager
import app.util7.CharUtils
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.microsoft.clarity.ClarityConfig
import com.microsoft.clarity.a.G
import com.microsoft.clarity.g.P
import com.microsoft.clarity.k.f_2
import com.stripe.hcaptcha.webview.HCaptchaWebView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.DiagnosticReason
import com.pelnetec.talnenia.ui.reader.readium.BoundaryDwellKey
import com.pelnetec.talnenia.ui.reader.readium.FixedPagingView
import com.pelnetec.talnenia.ui.reader.readium.ReaderActionCallback
import com.pelnetec.talnenia.ui.reader.readium.ReaderDrmPresentation
import com.pelnetec.talnenia.ui.reader.readium.ReaderPublicationProfileRescan
import com.pelnetec.talnenia.ui.reader.readium.ReaderSupport
import com.pelnetec.talnenia.ui.reader.readium.ReadiumBookSession
import com.pelnetec.talnenia.ui.reader.readium.ReadiumPageView
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ScrollEdge
import com.pelnetec.talnenia.ui.reader.readium.Point2
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import io.sentry.android.core.n_2
import io.sentry.b6_2
import io.sentry.cache.a_2
import io.sentry.k3_2
import io.sentry.m5_2
import io.sentry.protocol.t_2
import io.sentry.SentryLevel as s4_2
import io.sentry.z5_2
import java.util.concurrent.ThreadPoolExecutor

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
     * ClassCastException. Kinds outside 0 to 16 fall to the last branch.
     */
    override fun run() {
        when (kind) {
            0 -> {
        val scope = first as ScopeComposite
        val client = second as CaptchaClient
        val uri = third as Uri?
        (scope.third as HCaptchaWebView).run {
            // Both bridges are removed before the error is reported, so the page can no longer
            // call into the app after the insecure request.
            removeJavascriptInterface("JSInterface")
            removeJavascriptInterface("JSDI")
        }
        client.callbacks.onError(
            CaptchaException(
                CaptchaError.INSECURE_HTTP_REQUEST_ERROR,
                "Insecure resource $uri requested"
            )
        )
            }
            1 -> {
        val container = first as ViewGroup
        container.endViewTransition(second as View?)
        (third as e_2).run {
            c.a.c(this)
        }
            }
            2 -> {
        val inFragment = first as i2_2
        val outFragment = second as i2_2
        val controller = third as p_2
        val inFrag = inFragment.c
        val outFrag = outFragment.c
        val transaction = controller.o
        if (transaction) {
            outFrag.enterTransitionCallback
        } else {
            inFrag.enterTransitionCallback
        }
            }
            3 -> {
        val view = first as FixedPagingView
        val spread = second as PageLocator
        val page = third as ReadiumPageView
        // Settling is cleared first. If a newer spread became pending while settling, this page is
        // discarded and the newer spread is loaded instead.
        view.settling = false
        if (view.pendingSpread == spread) {
            view.onSpreadReady(spread, page)
        } else {
            view.resetPages()
            view.loadPendingSpread()
        }
            }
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
            8 -> {
        val task = first as Runnable
        val options = second as m5_2
        val callClass = third as String
        // Throwable is caught so a failing task is logged with its class name instead of escaping
        // this runnable.
        try {
            task.run()
        } catch (e: Throwable) {
            options.logger.e(s4_2.ERROR, "Failed to execute task $callClass", e)
        }
            }
            9 -> {
        val options = (first as io.sentry.cache.e_2).a
        val trace = second as z5_2?
        val scope = third as k3_2
        // With no trace given, one is built from the scope's trace and span ids and marked "auto".
        // Either way it goes to ".scope-cache" as "trace.json".
        if (trace == null) {
            val (traceId, spanId) = scope.r.first as t_2 to scope.r.second as b6_2
            val localTrace = z5_2(traceId, spanId, "default", null).apply {
                i = "auto"
            }
            a_2.d(options, localTrace, ".scope-cache", "trace.json")
        } else {
            a_2.d(options, trace, ".scope-cache", "trace.json")
        }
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
            11 -> {
        val block = first as DelayedTask
        val layout = second as CommTopTitleLayout
        val activity = third as Activity
        // Insets come from the layout, or from the decor view when the layout has none. They are
        // then re-dispatched.
        block(WindowInsetsHelper.get(layout) ?: WindowInsetsHelper.get(activity.window.decorView))
        layout.requestApplyInsets()
            }
            12 -> {
        val block = first as DelayedTask
        val view = second as View
        val activity = third as Activity
        block(WindowInsetsHelper.get(view) ?: WindowInsetsHelper.get(activity.window.decorView))
        view.requestApplyInsets()
            }
            13 -> {
        val scope = first as MenuScope
        val populator = second as MenuPopulator
        val menuHost = third as MenuHost
        val mode = scope.host.startActionMode(
            Body(populator),
            ActionMode.TYPE_FLOATING
        )
        scope.activeMode == mode
        // If no action mode could be started, the host menu is closed.
        if (mode == null) {
            menuHost.close()
        }
            }
            14 -> {
        val assetLoader = first as AssetContext
        val future = second as d_2
        val executorService = third as ThreadPoolExecutor
        try {
            val config = c_2.k(assetLoader.context)
                ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
            val metadataRepoLoader = (config.metadataLoader as FontRequestLoader)
            // The executor is set under the loader's lock.
            synchronized(metadataRepoLoader.lock) {
                metadataRepoLoader.executor = executorService
            }
            config.metadataLoader.load(LoaderCallback(future, executorService))
        } catch (t: Throwable) {
            future.Y(t)
            executorService.shutdown()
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
            16 -> {
        G.a(first as Application, second as ClarityConfig, third as f_2)
            }
            else -> {
        P.b(first as Function0<Unit>, second as Function1<Any?, Unit>, third as Function0<String>)
            }
        }
    }
}
