/*
 * Runs one of five coroutine bodies, chosen by caseId, as a resumable state machine: label 0
 * starts the body, and label 1 resumes it after its single suspending call. Each case casts owner
 * and argument to its own types and passes flag into that call. create makes a new instance with
 * the same fields for a given completion, and invoke creates one and then starts it. Cases 1 and 2
 * load a voice list on the IO dispatcher and apply it to the reader activity, case 3 updates an
 * overlay after an IO task, and cases 0 and 4 forward to an animation or a proxy decision.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.ui

import android.content.Context
import app.animation.AnimationHelper
import app.animation.AnimationTarget
import kotlinx.coroutines.CoroutineScope
import app.coroutines.EngineManager
import app.tts6.TtsPackageFilter
import v9.Logger2 as AppLogger
import app.util9.NetworkEvent
import app.util9.ProxyDecisionCoroutine
import app.tts4.BaseActivity
import app.tts4.GlobalTtsOverlay
import app.scheduler.DefaultDispatcher
import app.tts3.VoiceDataState
import app.tts3.VoiceProfile
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.TtsResumeSuspendLambda
import tts.TtsPlaybackController
import tts.TtsSingleton
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * caseId picks the body that invokeSuspend runs. owner and argument must have the types that case
 * casts them to, or a ClassCastException is thrown.
 */
internal class ReaderSuspendLambda(
    val owner: Any?,
    val argument: Any?,
    val flag: Boolean,
    completion: Continuation<Any?>?,
    val caseId: Int,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * 0 means the body has not run yet, and 1 means the suspending call has been issued. Any other
     * value makes invokeSuspend throw IllegalStateException.
     */
    var label: Int = 0

    /**
     * Same as the primary constructor but with flag before argument in the parameter list. Cases 0
     * and 4 of create call this order.
     */
    constructor(
        owner: Any?,
        flag: Boolean,
        argument: Any?,
        completion: Continuation<Any?>?,
        caseId: Int
    ) : this(owner, argument, flag, completion, caseId)

    /**
     * value is ignored. The new instance keeps owner, argument, flag and caseId and starts at
     * label 0. Any caseId other than 0 to 3 falls into the download branch.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (caseId) {
            0 -> { val helper = owner as AnimationHelper; val target = argument as AnimationTarget; ReaderSuspendLambda(helper, flag, target, completion as Continuation<Any?>, 0) }
            1 -> ReaderSuspendLambda(owner as ReadiumReaderActivity, argument as TtsPlaybackController, flag, completion as Continuation<Any?>, 1)
            2 -> ReaderSuspendLambda(owner as ReadiumReaderActivity, argument as String, flag, completion as Continuation<Any?>, 2)
            3 -> ReaderSuspendLambda(owner as GlobalTtsOverlay, argument as TtsPlaybackController, flag, completion as Continuation<Any?>, 3)
            else -> { val callbacks = owner as DownloadCallbacks; val event = argument as NetworkEvent; ReaderSuspendLambda(callbacks, flag, event, completion as Continuation<Any?>, 4) }
        }
    }

    /**
     * A fresh instance is created on each invocation, so label always starts at 0. The scope only
     * reaches create, which ignores it.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
        return (create(scope, completion) as ReaderSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseId) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        // On the first run result is a success, so this only rethrows an exception
                        // passed in by the caller.
                        result.getOrThrow()
                        // flag true animates to full scale (1.0), and false animates to 0.8.
                        val targetScale = if (flag) 1.0f else 0.8f
                        // label is set before the call, so a later resumption enters branch 1
                        // instead of starting the animation again.
                        label = 1
                        if ((owner as AnimationHelper).animateScale(targetScale, argument as AnimationTarget, null, this, 12) === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            1 -> {
                val activity = owner as ReadiumReaderActivity
                val suspended = COROUTINE_SUSPENDED
                val outcome: Any?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        label = 1
                        // Runs TtsResumeSuspendLambda case 0 on the IO dispatcher. Its return
                        // value is cast below to the voice list.
                        val loaded = EngineManager.withContext(DefaultDispatcher.IO, TtsResumeSuspendLambda(argument as TtsPlaybackController, flag, null, 0), this)
                        if (loaded === suspended) {
                            return suspended
                        }
                        outcome = loaded
                    }
                    1 -> {
                        // When resumed, the voice list arrives as the result value, and any
                        // failure is rethrown here.
                        outcome = result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val voices = outcome as List<VoiceProfile>
                // The voices are applied only while the activity is not destroyed and
                // isResumedSafe holds. Otherwise the loaded list is discarded.
                if (!activity.isDestroyed && activity.isResumedSafe()) {
                    activity.voices = voices
                    activity.reloadVoices(null, 3)
                }
                return Unit
            }
            2 -> {
                val activity = owner as ReadiumReaderActivity
                val suspended = COROUTINE_SUSPENDED
                val outcome: Any?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The singleton is initialized with the application context only when
                        // needed, so requireInstance below has an instance.
                        if (!TtsSingleton.isInitialized()) {
                            val applicationContext: Context = activity.applicationContext
                            TtsSingleton.initialize(applicationContext)
                        }
                        val controller = TtsSingleton.requireInstance()
                        label = 1
                        val loaded = EngineManager.withContext(DefaultDispatcher.IO, TtsResumeSuspendLambda(controller, flag, null, 1), this)
                        if (loaded === suspended) {
                            return suspended
                        }
                        outcome = loaded
                    }
                    1 -> {
                        outcome = result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val voices = outcome as List<VoiceProfile>
                val pkg = argument as String
                // For engines that match the filter, the package becomes pendingEngine and
                // offlineAvailable is true if any voice is OFFLINE. For example, states [ONLINE,
                // OFFLINE] give true, and an empty list gives false.
                if (TtsPackageFilter.isLenovoEngine(pkg)) {
                    activity.pendingEngine = pkg
                    activity.offlineAvailable = voices.any { it.availability == VoiceDataState.OFFLINE }
                    AppLogger.log("ReadiumReaderActivity", "[READER] TTS 离线音色探测完成 engine=$pkg offlineAvailable=${activity.offlineAvailable}")
                } else {
                    // Engines that do not match set both fields to null, which is distinct from a
                    // probed false.
                    activity.offlineAvailable = null
                    activity.pendingEngine = null
                }
                // refreshTtsUi runs after either branch, but only if the activity is not
                // destroyed.
                if (!activity.isDestroyed) {
                    activity.refreshTtsUi()
                }
                return Unit
            }
            3 -> {
                val overlay = owner as GlobalTtsOverlay
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        label = 1
                        // The IO task's result is discarded, and only its completion or failure
                        // matters.
                        if (EngineManager.withContext(DefaultDispatcher.IO, TtsResumeSuspendLambda(argument as TtsPlaybackController, flag, null, 2), this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Assumes the host is a BaseActivity. publishUiState(null, 7) is called only when
                // that host is not a reader host.
                val host = overlay.hostProvider.host as BaseActivity
                if (!host.isReaderHost()) {
                    overlay.publishUiState(null, 7)
                }
                return Unit
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Casts proxyDecision to ProxyDecisionCoroutine and invokes it with flag
                        // and the event. This body finishes when that call finishes.
                        val decision = (owner as DownloadCallbacks).proxyDecision as ProxyDecisionCoroutine
                        val event = argument as NetworkEvent
                        label = 1
                        if (decision.invoke(flag, event, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
        }
    }
}
