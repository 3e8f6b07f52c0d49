/*
 * Adapts one holder object to several factory, visitor, listener and supplier interfaces, with the
 * integer kind and the untyped value deciding which role an instance plays. Each method casts
 * value to the type its role needs, so calling a method that doesn't match how the instance was
 * built throws a ClassCastException. The secondary constructors fill value for the fling-physics,
 * lock and spring roles, and the primary constructor takes value directly for the others. The
 * visitor methods route annotation arguments into a HeaderReader, and completeTransition moves a
 * TTS playback controller through a voice transition.
 */
package voice

import android.content.Context
import animation.FloatSpec
import animation.SpecSource
import androidx.compose.animation.core.SpringSpec
import audio.TimedAudioPlayer
import com.google.android.gms.tasks.Task
import common.InstanceFactory
import common.Supplier
import config.ConfigOption
import constants.ClassLiteral
import di.Dependency
import fling.FlingPhysics
import header.DataArrayCollector
import header.HeaderKind
import header.HeaderReader
import http.RequestOption
import inject.ValueHolder
import inject.ValueProvider
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import names.ClassId
import names.Name
import options.DispatchOptions
import platform.PlatformService
import app.player.PlayerState
import reflect.ArgumentVisitor
import reflect.ArrayArgumentVisitor
import scroll.FlingConstants
import scroll.ScrollConstants
import services.ServiceWrapper
import speech.VoiceMode
import speech.VoiceSource
import tasks.CompletionListener
import tts.PendingNetworkLoss
import tts.TtsPlaybackController
import units.ScreenDensity
import java.util.concurrent.locks.ReentrantLock

class DispatchHolder(
    @JvmField val kind: Int,
    @JvmField var value: Any?,
) : InstanceFactory, CompletionListener, Supplier, ValueProvider, SpecSource, ArgumentVisitor {

    /**
     * Kind 5 builds fling physics whose friction comes from ScrollConstants and whose physical
     * coefficient scales linearly with screen density.
     */
    constructor(screenDensity: ScreenDensity) : this(5, null) {
        val friction = ScrollConstants.friction
        val physics = FlingPhysics(0)
        physics.friction = friction
        val density = screenDensity.getDensity()
        val coefficient = FlingConstants.coefficient
        // For example, a density of 2.0 gives 2 × 386.0878 × 160 × 0.84, about 103,780.
        physics.physicalCoefficient = density * 386.0878f * 160.0f * 0.84f
        value = physics
    }

    /**
     * Only kind 7 gets a value here: a fair ReentrantLock, which grants the lock in request order.
     * Every other kind leaves value null until it is assigned.
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            7 -> value = ReentrantLock(true)
        }
    }

    /**
     * Kind 8 stores a spring spec with the given damping ratio and stiffness and a fixed third
     * argument of 0.01. get(index) reads it back.
     */
    constructor(dampingRatio: Float, stiffness: Float) : this(8, SpringSpec(dampingRatio, stiffness, 0.01f))

    /**
     * Expects value to be DispatchOptions and passes its seven slots, in order, into a
     * DispatchOrder. Any slot of the wrong type throws on its cast.
     */
    override fun create(): Any {
        val options = value as DispatchOptions
        return DispatchOrder(
            options.first as Dependency,
            options.second as Dependency,
            options.third as Dependency,
            options.fourth as Dependency,
            options.fifth as DispatchTarget,
            options.sixth as DispatchTarget,
            options.seventh as io.sentry.android.sqlite.SdkRepository
        )
    }

    override fun visitEnd() {
    }

    /**
     * Copies recognised arguments into the HeaderReader held in value. An unknown name, the "pn"
     * key, or an argument of the wrong type leaves the reader unchanged.
     */
    override fun visit(name: Name, argument: Any?) {
        val header: HeaderReader = this.value as HeaderReader
        when (name.asString()) {
            "k" -> {
                if (argument is Int) {
                    header.kind = HeaderKind.getById(argument)
                }
            }

            "mv" -> {
                if (argument is IntArray) {
                    header.metadataVersion = argument
                }
            }

            "xs" -> {
                if (argument is String) {
                    // An empty string is skipped, so an earlier non-empty extraString is never
                    // replaced by "".
                    if (!argument.isEmpty()) {
                        header.extraString = argument
                    }
                }
            }

            "xi" -> {
                if (argument is Int) {
                    header.extraInt = argument
                }
            }

            "pn" -> {
            }
        }
    }

    override fun visitEnum(name: Name, enumClassId: ClassId, entryName: Name) {
    }

    override fun visitClassLiteral(name: Name, literal: ClassLiteral) {
    }

    override fun visitAnnotation(classId: ClassId, name: Name): ArgumentVisitor? = null

    /**
     * Arrays "d1" and "d2" go to collectors tagged 0 and 1 that write back through this holder.
     * Any other array gets null, so its elements are not visited.
     */
    override fun visitArray(name: Name): ArrayArgumentVisitor? {
        return when (name.asString()) {
            "d1" -> DataArrayCollector(this, 0)

            "d2" -> DataArrayCollector(this, 1)

            else -> null
        }
    }

    /**
     * Kind 2 builds a LogWriterSetup from the Context inside the ValueHolder. Every other kind
     * expects the holder to carry a PlatformService and wraps it.
     */
    override fun get(): Any {
        return when (kind) {
            2 -> {
                val context = (value as ValueHolder).value as Context
                val configOption = ConfigOption(6)
                val requestOption = RequestOption(5)
                io.sentry.util.LogWriterSetup(context, configOption, requestOption, 25)
            }

            else -> {
                val holder = value as ValueHolder
                val service = holder.value as PlatformService
                ServiceWrapper(service)
            }
        }
    }

    /**
     * The index is ignored, so every index returns the same spec.
     */
    override fun get(index: Int): FloatSpec = value as SpringSpec<*>

    /**
     * Runs entirely under the controller's monitor. Returns true when a pending network loss
     * already exists or a new one is started, and false otherwise.
     */
    fun completeTransition(immediate: Boolean): Boolean {
        val controller = value as TtsPlaybackController
        synchronized(controller) {
            controller.apply {
                when {
                    immediate -> updatePlayback()

                    else -> {
                        // Inside apply, this is the controller, so this block re-enters the
                        // monitor already held. The generation and resume position are set before
                        // updatePlayback runs.
                        synchronized(this) {
                            generation++
                            val timedPlayer = player as? TimedAudioPlayer
                            // The resume position falls back to 0 when the player is not a
                            // TimedAudioPlayer or reports no start time.
                            resumePositionMs = timedPlayer?.getStartTime() ?: 0L
                            updatePlayback()
                        }
                    }
                }

                // An existing pending loss only has its immediate flag updated; nothing new is
                // started.
                pendingNetworkLoss?.apply {
                    this.immediate = immediate

                    return true
                }

                // A new pending loss is created only for non-immediate transitions in AUTO voice
                // mode with an AI voice source.
                if (!immediate && settings.voiceMode() == VoiceMode.AUTO && voiceSource() == VoiceSource.AI) {
                    val boundary = currentBoundary()
                    // This is read before player.stop(), so it reflects whether playback was
                    // running with a known segment end.
                    val deferStart = playback.state == PlayerState.PLAYING && boundary.endTimeMs != null
                    val parameters = PendingNetworkLoss(source, boundary)

                    pendingNetworkLoss = parameters
                    // Clears every prefetch field and job, so no prefetched segment or audio
                    // carries over into the new transition.
                    prefetchTask?.cancel()
                    prefetchTask = null
                    pendingSegment = null
                    pendingAudio = null
                    prefetching = false
                    prefetchJob?.cancel(null)
                    prefetchJob = null
                    progressJob?.cancel(null)

                    player.stop()

                    if (deferStart) {
                        // When start is deferred, startPending runs in a coroutine on the
                        // controller's scope and the job is kept in transitionJob. Otherwise it is
                        // called inline while the lock is held.
                        transitionJob = scope.launch {
                            startPending(parameters, false)
                        }

                        return true
                    }

                    startPending(parameters, false)
                    return true
                }

                return false
            }
        }
    }

    /**
     * Resumes the waiting coroutine with the task itself as a success value, whether the task
     * succeeded, failed or was cancelled.
     */
    override fun onComplete(task: Task<*>) {
        @Suppress("UNCHECKED_CAST")
        (value as CancellableContinuation<Task<*>>).resumeWith(Result.success(task))
    }
}
