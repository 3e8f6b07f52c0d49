package app.callbacks

import android.os.PersistableBundle
import android.util.Log
import android.view.textclassifier.TextClassifier
import android.webkit.WebView
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.drm.DrmFiles
import com.pelnetec.talnenia.drm.KeyCache
import com.pelnetec.talnenia.drm.LicenseCodec
import com.pelnetec.talnenia.drm.LicenseFileStore
import com.pelnetec.talnenia.drm.LicenseKey
import com.pelnetec.talnenia.drm.LicenseSync
import com.pelnetec.talnenia.drm.NetworkDueValidation
import com.pelnetec.talnenia.drm.NetworkValidation
import com.pelnetec.talnenia.drm.TokenValidation
import com.pelnetec.talnenia.drm.ValidationRequest
import com.pelnetec.talnenia.drm.ValidationRequired
import com.pelnetec.talnenia.drm.ValidationTrigger
import com.pelnetec.talnenia.tools.download.DownloadCommand
import com.pelnetec.talnenia.tools.download.DownloadController
import com.pelnetec.talnenia.tools.download.DownloadEvent
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.tools.download.DownloadQueue
import com.pelnetec.talnenia.tools.download.DownloadRequest
import com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity
import com.pelnetec.talnenia.ui.reader.readium.ModeSwitchCoroutine
import com.pelnetec.talnenia.ui.reader.readium.ReaderFrames
import com.pelnetec.talnenia.ui.reader.readium.ReaderTaskRunner
import com.pelnetec.talnenia.ui.reader.readium.ReaderWebBridge
import app.epub.util.DrmFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import license.LicenseRepository
import license.LicenseVerifier
import com.pelnetec.talnenia.constants.DownloadStatus
import org.json.JSONException
import org.json.JSONObject
import records.DownloadRecord
import shelf.BookFolders
import shelf.LocalBook
import shelf.LocalBookScanner
import shelf.UserSession
import store.Success
import store.SyncRepository
import store.SyncRequest
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.coroutineContext


/** Members of SuspendTask that nothing in the app builds (cases 0-8, 10-18, 20-28 and the
 * final else branch, and the case-0 and case-28 constructors); moved out unchanged: they are copies of library
 * internals (Firebase sessions settings, AndroidX lifecycle LiveData scope, Compose) or need classes that exist
 * nowhere (oz.l, q00.s, QuoteImageEditorActivity, ...). Case 15 (licence validation: LicenseSync, ValidationRequest ...)
 * has no builder any more (DrmRenewalJobService does that work); case 17 (DownloadQueue, DownloadController, bn.q0_2) is
 * built only by androidx/lifecycle/z_2.kt and case 23 (ReaderWebBridge, which is FixedPageHost: awaitImagesReady(view,
 * true) / checkLenovoLayout(view)) only by TimedFetchCoroutine; both builders are excluded and nothing in the app reaches
 * them. */
private class SuspendTaskPending(
    private val receiver: Any?,
    private val captured: Any?,
    private val completion: Continuation<Any?>?,
    private val caseIndex: Int,
) {
    /**
     * Pairs the classifier with its block as case 0. A null classifier makes the block get skipped
     * and the call return null.
     */
    constructor(
        classifier: TextClassifier?,
        block: suspend (TextClassifier) -> Any?,
        completion: Continuation<Any?>?,
    ) : this(classifier, block, completion, 0)

    /**
     * Stores the session as receiver and the block as captured value, which is the order case 28
     * unpacks.
     */
    constructor(
        block: suspend (oz.l) -> Any?,
        session: oz.l,
        completion: Continuation<Any?>?,
    ) : this(session, block, completion, 28)

    suspend fun invoke(argument: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                val classifier = receiver as TextClassifier?
                if (classifier != null) {
                    (captured as suspend (TextClassifier) -> Any?)(classifier)
                } else {
                    null
                }
            }
            1 -> {
                val settings = captured as ai.e_2
                val json = argument as JSONObject
                Log.d("FirebaseSessions", "Fetched settings: $json")
                var sessionsEnabled: Boolean? = null
                var samplingRate: Double? = null
                var sessionTimeoutSeconds: Int? = null
                var cacheDuration: Int? = null
                // Without an "app_quality" object every setting stays null and only the cache
                // duration gets its default.
                if (json.has("app_quality")) {
                    val appQuality = json.get("app_quality") as JSONObject
                    // A JSONException part way through keeps the fields already read, and the
                    // later ones stay null.
                    try {
                        sessionsEnabled = if (appQuality.has("sessions_enabled")) {
                            appQuality.get("sessions_enabled") as Boolean
                        } else {
                            null
                        }
                        samplingRate = if (appQuality.has("sampling_rate")) {
                            appQuality.get("sampling_rate") as Double
                        } else {
                            null
                        }
                        sessionTimeoutSeconds = if (appQuality.has("session_timeout_seconds")) {
                            appQuality.get("session_timeout_seconds") as Int
                        } else {
                            null
                        }
                        if (appQuality.has("cache_duration")) {
                            cacheDuration = appQuality.get("cache_duration") as Int
                        }
                    } catch (e: JSONException) {
                        io.sentry.android.core.AppLog.error(
                            "FirebaseSessions",
                            "Error parsing the configs remotely fetched: ",
                            e,
                        )
                    }
                }
                // This is written even when nothing was parsed. A missing "cache_duration" falls
                // back to ai.e_2.g.
                settings.e.c(
                    ai.j_2(
                        sessionsEnabled,
                        samplingRate,
                        sessionTimeoutSeconds,
                        cacheDuration ?: ai.e_2.g,
                        settings.a.a().c,
                    ),
                )
                Unit
            }
            2 -> {
                val runner = captured as an.f_2
                val scope = argument as CoroutineScope
                val liveDataScope = androidx.lifecycle.r0_2(
                    runner.b as androidx.lifecycle.h_2,
                    scope.coroutineContext,
                )
                (runner.c as suspend (androidx.lifecycle.r0_2) -> Any?)(liveDataScope)
                (runner.e as am.a_2).invoke()
                Unit
            }
            3 -> {
                (receiver as ww.y0_2).a.collect(androidx.lifecycle.m(captured as vw.x_2))
                Unit
            }
            4 -> {
                val liveData = (receiver as androidx.lifecycle.r0_2).a
                liveData.b()
                liveData.setValue(captured)
                Unit
            }
            5 -> {
                (captured as suspend (CoroutineScope) -> Any?)(argument as CoroutineScope)
                Unit
            }
            6 -> {
                (receiver as f0.m).a(captured as f0.h_2)
                Unit
            }
            7 -> {
                (receiver as f0.m).a(captured as f0.i_2)
                Unit
            }
            8 -> {
                val state = receiver as b3.c_2
                val animation = state.f
                // Negates the current value, so 0.75 becomes -0.75.
                animation.b(0.0f - animation.b)
                (state.c.b as androidx.compose.runtime.MutableState<Any?>).setValue(false)
                (captured as Runnable).run()
                Unit
            }
            10 -> {
                // Any result other than Success yields null.
                val result = (receiver as LicenseRepository).load(captured as LocalBook)
                (result as? Success)?.value
            }
            11 -> {
                (receiver as QuoteImageEditorActivity).editor.F(captured as xn.r)
                Unit
            }
            12 -> {
                (argument as c10.m).h0(captured as rt.l)
            }
            13 -> {
                val request = argument as SyncRequest
                (captured as SyncRepository).api.fetch(request.id, request.cursor, request.since)
            }
            14 -> {
                (receiver as an.s1_2).B(captured as String)
            }
            15 -> {
                val extras = captured as PersistableBundle
                val request = receiver as ValidationRequest
                // The finally block runs after a refresh, a report or a thrown error alike.
                try {
                    when (request) {
                        NetworkValidation -> LicenseSync.provider.refresh(ValidationTrigger.NETWORK)
                        NetworkDueValidation -> LicenseSync.provider.refresh(ValidationTrigger.NETWORK_DUE)
                        is TokenValidation -> {
                            val outcome = LicenseSync.checker.evaluate(request.token, a.a_2.n())
                            // An outcome needing validation starts a refresh with its own trigger.
                            // Every other outcome is only reported.
                            if (outcome is ValidationRequired) {
                                LicenseSync.provider.refresh(outcome.trigger)
                            } else {
                                LicenseSync.report(outcome)
                            }
                        }
                    }
                } finally {
                    // A cancelled coroutine skips finish, so the extras are not finished when the
                    // job was cancelled.
                    if (coroutineContext.isActive) {
                        LicenseSync.finish(extras)
                    }
                }
                Unit
            }
            16 -> {
                LicenseSync.validate(captured as xx.d_2, argument as ValidationTrigger)
                Unit
            }
            17 -> {
                (receiver as DownloadQueue).tasks.collect(bn.q0_2(1, captured as DownloadController))
            }
            18 -> {
                (receiver as DownloadController).commands.emit(captured as DownloadCommand)
                Unit
            }
            20 -> {
                (receiver as DownloadController).handle(captured as DownloadEvent)
                Unit
            }
            21 -> {
                (receiver as DownloadController).progress.a.collect(bn.q0_2(3, captured as DownloadManager))
            }
            22 -> {
                val runner = captured as ReaderTaskRunner
                for (task in runner.tasks) {
                    try {
                        (task as suspend () -> Any?)()
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so it stops the remaining tasks.
                        throw e
                    } catch (e: Exception) {
                        // Other failures are only logged so the queue keeps running.
                        lm.m.a(e)
                    } finally {
                        // Runs once per task whether it succeeded, failed or was cancelled, so the
                        // running count always drops.
                        runner.running--
                        runner.onTaskDone()
                    }
                }
                Unit
            }
            23 -> {
                val bridge = captured as ReaderWebBridge
                val webView = argument as WebView
                if (!ReaderWebBridge.awaitReady(bridge, webView, true)) {
                    // Layout is applied only once the bridge reports the view ready. Otherwise the
                    // result is false.
                    false
                } else {
                    ReaderWebBridge.applyLayout(bridge, webView)
                }
            }
            24 -> {
                val bridge = receiver as ReaderWebBridge
                val modes = ww.r.k(
                    p5.p_2(3, g1.i_2.H(com.pelnetec.talnenia.ui.reader.readium.f0_2(bridge, 1))),
                )
                ww.r.h(modes, ModeSwitchCoroutine(bridge, captured as b0.b_2, null, 1))
                Unit
            }
            25 -> {
                ReaderWebBridge.applyLayout(receiver as ReaderWebBridge, captured as WebView)
                Unit
            }
            26 -> {
                val session = argument as oz.l
                val frames = ReaderFrames.encode(captured as i00.y_2)
                tw.d0_2.n(iz.b0_2(session.d, frames, null, 21))
                Unit
            }
            27 -> {
                val session = argument as oz.l
                session.d.m(i00.s.e(captured as i00.s, null, 3))
                Unit
            }
            28 -> {
                (captured as suspend (oz.l) -> Any?)(receiver as oz.l)
                Unit
            }
            else -> {
                (argument as oz.l).d.m(captured as q00.s)
                Unit
            }
        }
    }
}
