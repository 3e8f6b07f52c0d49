package app.dispatch2

import android.content.Context
import android.content.pm.ApplicationInfo
import app.crash.CrashReporter
import app.diagnostics2.LoggerHolder
import app.lambda.IndexedLambda
import v9.Logger2
import app.metadata.CustomKeyStore
import app.reader5.PublicationProfile
import app.util7.CharUtils
import com.pelnetec.talnenia.ui.reader.readium.BoundaryDwellKey
import com.pelnetec.talnenia.ui.reader.readium.ReaderActionCallback
import com.pelnetec.talnenia.ui.reader.readium.ReaderPublicationProfileRescan
import com.pelnetec.talnenia.ui.reader.readium.ReaderSupport
import com.pelnetec.talnenia.ui.reader.readium.ScrollEdge
import com.pelnetec.talnenia.ui.reader.readium.Point2
import io.sentry.android.core.AppLog
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import androidx.fragment.app.e_2
import androidx.fragment.app.i2_2
import androidx.fragment.app.p_2
import app.assets.AssetContext
import app.emoji.FontRequestLoader
import app.emoji.LoaderCallback
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.microsoft.clarity.ClarityConfig
import com.microsoft.clarity.a.G
import com.microsoft.clarity.g.P
import com.microsoft.clarity.k.f_2
import com.stripe.hcaptcha.webview.HCaptchaWebView
import io.sentry.b6_2
import io.sentry.cache.a_2
import io.sentry.k3_2
import io.sentry.m5_2
import io.sentry.protocol.t_2
import io.sentry.z5_2
import java.util.concurrent.ThreadPoolExecutor
import app.scope.ScopeComposite
import android.app.Application
import android.net.Uri
import app.captcha.CaptchaError
import app.captcha.CaptchaException
import app.compose.DelayedTask
import app.insets.WindowInsetsHelper
import app.menu.Body
import app.menu.MenuHost
import app.menu.MenuPopulator
import app.menu.MenuScope
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import app.reader5.PageLocator
import com.pelnetec.talnenia.ui.reader.readium.FixedPagingView
import com.pelnetec.talnenia.ui.reader.readium.ReadiumPageView

/**
 * Members of DispatchRunnable that nothing in the app calls; moved out unchanged: no constructor call builds
 * these kinds, and they are copies of library internals (hCaptcha web view, AndroidX fragment transitions,
 * Sentry options/scope cache, EmojiCompat font loader, Clarity start-up) that need obfuscated classes
 * existing nowhere (e_2, i2_2, m5_2, k3_2, d_2, f_2, CaptchaClient ...); kinds 11 to 13 need app.compose.DelayedTask,
 * app.insets.WindowInsetsHelper, app.menu.MenuScope and MenuHost, which exist nowhere; kind 3 needs the fixed-layout
 * navigator (FixedPagingView, ReadiumPageView), which nothing in the app builds.
 */
private class DispatchRunnablePending(val first: Any?, val second: Any?, val third: Any?, val kind: Int) {
    fun run() {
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
            16 -> {
        G.a(first as Application, second as ClarityConfig, third as f_2)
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
        scope.activeMode = mode
        // If no action mode could be started, the host menu is closed.
        if (mode == null) {
            menuHost.close()
        }
            }
            else -> {
        P.b(first as Function0<Unit>, second as Function1<Any?, Unit>, third as Function0<String>)
            }
        }
    }
}

/** Kinds 5, 6 and 15 of DispatchRunnable, moved out unchanged (H123). Nothing in the app builds 5 or 6 (no
 * DispatchRunnable(.., 5/6) anywhere) and they need ReaderSupport, CharUtils.rendererOf/mergeProfiles, IndexedLambda,
 * PublicationProfile.renderingLayout and LoggerHolder.track, which exist nowhere. Kind 15 is Firebase Crashlytics'
 * setCustomKey internals (CrashReporter, CustomKeyStore), built only by app/drm/migration/ActionDispatcher.kt, itself
 * a copy of Crashlytics internals outside the build. */
private class DispatchRunnablePending2(val first: Any?, val second: Any?, val third: Any?, val kind: Int) {
    fun run() {
        when (kind) {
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
            AppLog.error(tag, message, t)
        }
            }
        }
    }
}
