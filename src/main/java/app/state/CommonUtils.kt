/*
 * Holds shared helpers: packed two-float Long arithmetic and formatting, list and capacity
 * helpers, reflection lookups, log-tag handling, a reader for fields of a Sentry event, an
 * instant-app check, and a pure reducer that picks the speech engine. The reducer takes the
 * current state, an event and a clock value, and returns a new state plus a list of commands for
 * the caller to run. It does no I/O itself and relies on scheduleRetry, markUnavailable and
 * canAutoRetry to decide on failover and probe timing. The top-level mutable vars cache results of
 * isInstantApp and reflectionMethods across calls, and nothing guards them against concurrent
 * access.
 */
package app.state

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log

import androidx.appcompat.widget.ResourceManagerInternal
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames as BuiltinNames

import kotlin.collections.builders.ListBuilder

import androidx.compose.runtime.ReusableContentHost
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadTrafficEstimate as DownloadSizeSummary
import com.pelnetec.talnenia.tools.download.SizeKnowledge

import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.Java16SealedRecordLoader.Cache as ReflectionMethods

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor as ClassSymbol
import kotlin.reflect.jvm.internal.impl.descriptors.MultiFieldValueClassRepresentation as MultiFieldValueRepresentation
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor as TypeParameterSymbol

import format.NumberFormatting

import io.sentry.ILogger as p0_2
import io.sentry.protocol.User.Deserializer as d0_2
import io.sentry.ObjectReader as w1_2
import io.sentry.SentryBaseEvent as y3_2

import java.io.EOFException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Collections



import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils as FqNames


import kotlin.reflect.KCallable as Callable
import kotlin.reflect.KParameter.Kind as ParameterKind




import theme.ThemeColors

import speech.AiUnavailable as AiRequestFailed
import speech.Start as ConfigLoaded
import speech.VoiceMode as EnginePreference
import speech.NetworkChanged
import speech.ProbeFinished as ProbeCompleted
import speech.PlaybackFailed as ReportUnavailable
import speech.RecoveryEvent as TtsCommand
import speech.FailureReason as TtsError
import speech.TtsState as TtsEngine
import speech.ServiceStatus as TtsSignal
import speech.SpeechTtsFallbackState as TtsState
import speech.SpeechTtsResolverOutcome as TtsTransition
import speech.SwitchToLocal as UseLocal
import speech.EnterWaiting as WaitForAi

import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt as TypeParameterUtils

import kotlin.reflect.jvm.internal.impl.types.TypeUtils as TypeChecks
import kotlin.reflect.jvm.internal.impl.types.KotlinType as TypeRef

import ui.ComposeTags

import kotlin.reflect.jvm.internal.impl.resolve.InlineClassesUtilsKt as ValueClassChecks

import app.tts2.TtsVoiceGroup as VoiceGroup
import app.tts2.TtsPlayerUiState as VoicePanelState

/**
 * Last result of isInstantApp; null means not yet computed. It only counts as valid while
 * instantAppContext equals the caller's application context.
 */
@JvmField
var instantAppCache: Boolean? = null

/**
 * Application context that instantAppCache and packageManagerHolder were computed for; changing
 * context forces a fresh lookup.
 */
@JvmField
var instantAppContext: Context? = null

/**
 * Wraps the package manager of instantAppContext and is rebuilt whenever that context changes.
 */
@JvmField
var packageManagerHolder: wrappers.Holder? = null

/**
 * Filled on the first reflectionMethods call. Threads racing on first use may each do the lookup,
 * and the last write wins.
 */
@JvmField
var reflectionMethodsCache: ReflectionMethods? = null

/**
 * A null input gives an empty list; any other value gives an immutable one-element list built by
 * wrapInList.
 */
fun <T> singletonOrEmptyList(singleElement: T?): List<T> = singleElement?.let { wrapInList(it) } ?: listOf()

/**
 * Returns null when the running Class has no isSealed method, because the cache then holds nulls;
 * otherwise invokes it on the receiver.
 */
fun Class<*>.isSealedClass(): Boolean? {
    val isSealed = reflectionMethods().isSealed() as Method? ?: return null
    return isSealed.invoke(this) as Boolean
}

/**
 * Always builds a new ArrayList that copies the elements, so later changes to the list do not
 * write through to the vararg array.
 */
fun <T> arrayListFromVarargs(vararg elements: T): ArrayList<T> {
    if (elements.size == 0) {
        return ArrayList()
    }
    return ArrayList(elements.asList())
}

fun <T> normalizeList(list: List<T>): List<T> {
    // Empty lists collapse to the shared empty list, and a single element becomes a new immutable
    // singleton; longer lists are returned as the same instance. Example: [7] becomes
    // singletonList(7).
    return when (list.size) { 0 -> emptyList(); 1 -> wrapInList(list[0]); else -> list }
}

// Adds an integer offset to a float offset; both are packed as two 32-bit halves (x high, y low).
fun offsetPlusIntOffset(offset: Long, intOffset: Long): Long {
    // The float in the high half gains the int in the high half; for example x = 1.5f plus 2 gives
    // 3.5f.
    val x = Float.fromBits((offset shr 32).toInt()) + (intOffset shr 32).toInt()
    val y = Float.fromBits((offset and 0xffffffffL).toInt()) + (intOffset and 0xffffffffL).toInt()
    // y is masked to 32 bits so its sign extension cannot overwrite the x half when the two are
    // OR-ed.
    return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
}

// Advances the speech engine state for an event and returns the new state with the commands to run.
internal fun reduceState(state: TtsState, event: io.sentry.config.ValueBase, now: Long): TtsTransition {
    // Command emitted whenever a probe should start now: the network came back, waiting resumed,
    // or the scheduled probe time has passed.
    val retryCommand = TtsCommand.BUSY_STATE
    // Snapshot of the incoming state; some branches compare against these pre-event values, for
    // example the earlier network flag in NetworkChanged.
    val suspended = state.halted
    val waitingSince = state.waitingSinceMs
    val networkSince = state.networkAvailableSinceMs
    val networkAvailable = state.networkAvailable
    val preference = state.playbackMode
    val engine = state.route
    // Each event type or signal has its own branch, and an unmatched event throws
    // NoWhenBranchMatchedException.
    return when (event) {
        is ConfigLoaded -> {
            val config = event.context
            val localAvailable = config.localAvailable
            val configPreference = config.preference
            val configNetwork = config.networkAvailable
            // Starts from TtsState.initial rather than the incoming state, so any earlier route,
            // reason and probe data are dropped. A null network flag counts as available and
            // starts the availability clock at now.
            val initial = TtsState.initial.copy(
                hasLocalTts = localAvailable,
                networkAvailable = configNetwork,
                networkAvailableSinceMs = if (configNetwork != false) now else null,
                playbackMode = config.preference
            )
            // LOCAL_ONLY ignores login and error codes: it goes to the local engine if one exists,
            // otherwise to unavailable with no reason.
            if (configPreference == EnginePreference.LOCAL_ONLY) {
                if (localAvailable) {
                    return TtsTransition(initial.copy(route = TtsEngine.LOCAL), emptyList())
                }
                return markUnavailable(initial, null)
            }
            var error: TtsError? = null
            // The checks have a fixed precedence: not logged in beats disabled, which beats a
            // reported error code.
            if (!config.loggedIn) {
                error = TtsError.LOGIN
            } else if (config.disabled) {
                error = TtsError.DISABLED
            } else {
                val errorCode = config.errorCode
                if (errorCode != null) {
                    // Code mapping: 0 means network, 401 or 527 means login, 1806 means disabled,
                    // and any other non-null code means server.
                    error = when (errorCode) {
                        0 -> TtsError.NETWORK
                        401, 527 -> TtsError.LOGIN
                        1806 -> TtsError.DISABLED
                        else -> TtsError.SERVER
                    }
                }
            }
            if (error != null) {
                // With an error, CLOUD_ONLY or a missing local engine ends as unavailable;
                // otherwise playback fails over to local, keeping the error as the reason.
                if (configPreference == EnginePreference.CLOUD_ONLY) {
                    return markUnavailable(initial, error)
                }
                if (!localAvailable) {
                    return markUnavailable(initial, error)
                }
                return TtsTransition(initial.copy(route = TtsEngine.LOCAL, reason = error), listOf(UseLocal(error)))
            }
            // Only an explicit false counts as offline here. This path goes through scheduleRetry,
            // so CLOUD_ONLY still ends as unavailable.
            if (config.networkAvailable == false) {
                return scheduleRetry(initial, TtsError.NETWORK, true, now)
            }
            TtsTransition(initial.copy(route = TtsEngine.AI), emptyList())
        }

        is AiRequestFailed -> {
            // AI failures are ignored unless the AI engine is the current route.
            if (engine == TtsEngine.AI) {
                val code = event.errno
                // In AUTO mode, code 1804 leaves the state unchanged and emits no commands.
                if (code == 1804 && preference == EnginePreference.AUTO) {
                    return TtsTransition(state, emptyList())
                }
                val error = when (code) {
                    0 -> TtsError.NETWORK
                    401, 527 -> TtsError.LOGIN
                    1806 -> TtsError.DISABLED
                    else -> TtsError.SERVER
                }
                // DISABLED and LOGIN are never retried. Other errors are retried only for codes 0,
                // 500 and 604 and the range 1850 to 1899. Example: 503 maps to SERVER and is not
                // retried, while 1860 maps to SERVER and is retried.
                val retryable = if (error == TtsError.DISABLED || error == TtsError.LOGIN ||
                    code != 0 && code != 500 && code != 604 && (1850 > code || code >= 1900)
                ) false else true
                return scheduleRetry(state, error, retryable, now)
            }
            TtsTransition(state, emptyList())
        }

        TtsSignal.READY -> {
            // While on the AI route, READY is treated as a retryable timeout.
            if (engine == TtsEngine.AI) {
                return scheduleRetry(state, TtsError.TIMEOUT, true, now)
            }
            TtsTransition(state, emptyList())
        }

        is NetworkChanged -> {
            if (!event.available) {
                // Going offline clears the availability clock and any scheduled probe; if AI was
                // playing, scheduleRetry sees the network as down and schedules no probe.
                val offline = state.copy(networkAvailable = false, networkAvailableSinceMs = null, nextProbeAtMs = null)
                if (offline.route == TtsEngine.AI) {
                    return scheduleRetry(offline, TtsError.NETWORK, true, now)
                }
                return TtsTransition(offline, emptyList())
            }
            // The original since-time is kept only if the network was already known to be up;
            // otherwise the clock restarts at now, which feeds the 5 s stability check in
            // ProbeCompleted.
            val online = state.copy(
                networkAvailable = true,
                networkAvailableSinceMs = if (networkAvailable == true && networkSince != null) networkSince else now
            )
            if (!canAutoRetry(online)) {
                return TtsTransition(online, emptyList())
            }
            // The backoff is reset and a probe is requested at once.
            TtsTransition(online.copy(probeAttempt = 0, nextProbeAtMs = null), listOf(retryCommand))
        }

        is ProbeCompleted -> {
            val success = event.success
            // Probe results are dropped while auto-retry is not allowed, for example after a pause
            // or outside AUTO mode.
            if (!canAutoRetry(state)) {
                return TtsTransition(state, emptyList())
            }
            // With the network known to be down, the next probe is cancelled until a
            // NetworkChanged event arrives.
            if (networkAvailable == false) {
                return TtsTransition(state.copy(nextProbeAtMs = null), emptyList())
            }
            if (!success) {
                // The stored count is capped at 4 only for the delay, while the saved count keeps
                // growing. Example: probeAttempt 1 gives 60 s, 3 gives 240 s, and 4 or more gives
                // 480 s, capped to 300 s.
                var attempts = state.probeAttempt
                val nextCount = attempts + 1
                if (attempts > 4) {
                    attempts = 4
                }
                // Exponential backoff from 30 s, capped at 5 minutes.
                var delay = 30000L
                for (i in 0 until attempts) {
                    delay *= 2L
                }
                return TtsTransition(
                    state.copy(probeAttempt = nextCount, nextProbeAtMs = (if (delay > 300000L) 300000L else delay) + now),
                    emptyList()
                )
            }
            // The network must have been up for at least 5 s before switching back to the AI engine.
            val stableAt = (networkSince ?: now) + 5000L
            // Example: the network has been up since 10000 and now is 12000, so stableAt is 15000
            // and the next probe moves to 15000. A null network flag skips this wait.
            if (networkAvailable == true && now < stableAt) {
                return TtsTransition(state.copy(nextProbeAtMs = stableAt), emptyList())
            }
            // On success, playback returns to AI and every retry and waiting field is cleared,
            // then FAILED_STATE is emitted.
            TtsTransition(
                state.copy(
                    route = TtsEngine.AI,
                    reason = null,
                    probing = false,
                    probeAttempt = 0,
                    nextProbeAtMs = null,
                    waitingSinceMs = null,
                    halted = false,
                    waitingPausedAtMs = null
                ),
                listOf(TtsCommand.FAILED_STATE)
            )
        }

        TtsSignal.SPEAKING -> {
            // SPEAKING acts as a periodic tick. After 30 minutes in WAITING_AI without a pause,
            // the whole state resets to initial, which also forgets local availability and network
            // data.
            if (engine == TtsEngine.WAITING_AI && !suspended && waitingSince != null && now - waitingSince >= 1800000L) {
                return TtsTransition(TtsState.initial, listOf(TtsCommand.IDLE_STATE))
            }
            val retryAt = state.nextProbeAtMs
            // Otherwise, a probe that is due is started once and its schedule is cleared.
            if (canAutoRetry(state) && retryAt != null && now >= retryAt) {
                return TtsTransition(state.copy(nextProbeAtMs = null), listOf(retryCommand))
            }
            TtsTransition(state, emptyList())
        }

        TtsSignal.STOPPED -> {
            // STOPPED only resumes WAITING_AI; it also resumes when no pause was recorded, in
            // which case the shift is 0.
            if (engine != TtsEngine.WAITING_AI) {
                return TtsTransition(state, emptyList())
            }
            val suspendedAt = state.waitingPausedAtMs
            var suspendedFor = 0L
            if (suspendedAt != null) {
                // A negative elapsed time is ignored, so the start of waiting never moves
                // backwards.
                val elapsed = now - suspendedAt
                if (elapsed >= 0L) {
                    suspendedFor = elapsed
                }
            }
            // Paused time is excluded from the 30-minute limit. Example: waiting since 0, paused
            // at 600000 and resumed at 900000 moves waitingSinceMs to 300000.
            val resumed = state.copy(
                waitingSinceMs = if (waitingSince != null) waitingSince + suspendedFor else null,
                halted = false,
                waitingPausedAtMs = null
            )
            if (!canAutoRetry(resumed)) {
                return TtsTransition(resumed, emptyList())
            }
            TtsTransition(resumed.copy(nextProbeAtMs = null), listOf(retryCommand))
        }

        TtsSignal.PAUSED -> {
            // Only the first pause in WAITING_AI is recorded. Setting halted makes canAutoRetry
            // false until STOPPED arrives.
            if (engine == TtsEngine.WAITING_AI && !suspended) {
                return TtsTransition(state.copy(nextProbeAtMs = null, halted = true, waitingPausedAtMs = now), emptyList())
            }
            TtsTransition(state, emptyList())
        }

        TtsSignal.ERROR -> {
            // A local engine error while on another route only marks local TTS as missing.
            if (engine != TtsEngine.LOCAL) {
                return TtsTransition(state.copy(hasLocalTts = false), emptyList())
            }
            if (preference == EnginePreference.LOCAL_ONLY) {
                return markUnavailable(state.copy(hasLocalTts = false), null)
            }
            val previousError = state.reason
            // Waiting for AI reuses the last failure reason, or NETWORK if there was none; the
            // probe fields are left as they were.
            val reason = if (previousError == null) TtsError.NETWORK else previousError
            TtsTransition(
                state.copy(route = TtsEngine.WAITING_AI, hasLocalTts = false, waitingSinceMs = now, waitingPausedAtMs = null),
                listOf(WaitForAi(reason))
            )
        }

        else -> throw NoWhenBranchMatchedException()
    }
}

/**
 * Decides whether a type needs mangled names by checking the type's classifier and, for type
 * parameters, its representative upper bound.
 */
fun needsNameMangling(type: TypeRef): Boolean {
    val classifier = type.constructor.declarationDescriptor
    if (classifier != null) {
        // Inline value classes qualify, except kotlin.Result.
        if (ValueClassChecks.isValueClass(classifier) && ValueClassChecks.isInlineClass(classifier) &&
            FqNames.getFqNameSafe(classifier as ClassSymbol) != BuiltinNames.RESULT_FQ_NAME
        ) {
            return true
        }
        val current = type.constructor.declarationDescriptor
        // Multi-field value classes qualify only when the type is not nullable.
        if (current != null && current is ClassSymbol &&
            current.valueClassRepresentation is MultiFieldValueRepresentation<*> && !TypeChecks.isNullableType(type)
        ) {
            return true
        }
    }
    val typeParameter = type.constructor.declarationDescriptor as? TypeParameterSymbol
    // Recurses through the upper bound, so a type parameter bounded by a qualifying value class
    // also returns true.
    return typeParameter != null && needsNameMangling(TypeParameterUtils.getRepresentativeUpperBound(typeParameter))
}

fun roundOffset(offset: Long): Long {
    // Math.round rounds halves up. Example: 1.5f and -2.5f become 2 and -2, and y is masked before
    // packing so its sign stays out of x.
    val x = Math.round(Float.fromBits((offset shr 32).toInt()))
    return (Math.round(Float.fromBits((offset and 0xffffffffL).toInt())).toLong() and 0xffffffffL) or (x.toLong() shl 32)
}

/**
 * Sets the UNAVAILABLE route with halted true and probing false, so canAutoRetry blocks any later
 * probes. The error may be null in the LOCAL_ONLY cases.
 */
internal fun markUnavailable(state: TtsState, error: TtsError?): TtsTransition {
    return TtsTransition(
        state.copy(
            route = TtsEngine.UNAVAILABLE,
            reason = error,
            probing = false,
            nextProbeAtMs = null,
            waitingSinceMs = null,
            halted = true,
            waitingPausedAtMs = null
        ),
        listOf(ReportUnavailable(error))
    )
}

fun throwCountOverflow(): Nothing {
    throw ArithmeticException("Count overflow has happened.")
}

fun throwIndexOverflow(): Nothing {
    throw ArithmeticException("Index overflow has happened.")
}

/**
 * Equal halves print as circular and different halves print as elliptical. A NaN half is never
 * equal to itself, so it always prints as elliptical.
 */
fun cornerRadiusToString(packed: Long): String {
    val xBits = (packed shr 32).toInt()
    val x = Float.fromBits(xBits)
    val yBits = (packed and 0xffffffffL).toInt()
    if (x == Float.fromBits(yBits)) {
        return "CornerRadius.circular(" + NumberFormatting.formatFloat(Float.fromBits(xBits)) + ")"
    }
    return "CornerRadius.elliptical(" + NumberFormatting.formatFloat(Float.fromBits(xBits)) + ", " +
        NumberFormatting.formatFloat(Float.fromBits(yBits)) + ")"
}

// Clears the selection in every voice group that does not belong to the chosen engine.
fun voiceGroupsForEngine(state: VoicePanelState): List<VoiceGroup> {
    val groups = state.voiceGroups
    // With auto-switch on, the groups are returned untouched and every selection is kept.
    if (state.autoSwitchEnabled) {
        return groups
    }
    // Only LOCAL_ONLY keeps the "local" group; both AUTO and CLOUD_ONLY keep the "server" group.
    val activeKey = if (state.preferredSource == EnginePreference.LOCAL_ONLY) "local" else "server"
    return groups.map { group ->
        if (group.key != activeKey) {
            group.copy(voices = group.voices.map { voice -> voice.copy(isSelected = false) })
        } else {
            group
        }
    }
}

@Composable
fun ContentWrapper(flag: Boolean, content: @Composable () -> Unit) {
    // Passes flag as the active state of ReusableContentHost; when it is false, the content is
    // deactivated but its composition is kept for reuse.
    ReusableContentHost(flag, content)
}

/**
 * Always returns a new ArrayList that copies the elements.
 */
fun <T> mutableListFromVarargs(vararg elements: T): ArrayList<T> {
    if (elements.size == 0) {
        return ArrayList()
    }
    return ArrayList(elements.asList())
}

/**
 * Searches the whole list using compareValues, which sorts null before any value. It returns the
 * index of a match, or minus the insertion point minus one. Example: searching [1,3,5] for 4
 * returns -3.
 */
fun <T : Comparable<T>> binarySearchIn(list: ArrayList<T?>, element: T?): Int {
    var high = list.size
    val size = list.size
    var low = 0
    if (high < 0) {
        throw IllegalArgumentException("fromIndex (0) is greater than toIndex ($high).")
    }
    if (high > size) {
        throw IndexOutOfBoundsException("toIndex ($high) is greater than size ($size).")
    }
    // high becomes an inclusive bound from here on.
    high--
    while (low <= high) {
        // The unsigned shift keeps the midpoint correct even if low + high overflows Int.
        val mid = (low + high) ushr 1
        val comparison = compareValues(list[mid], element)
        if (comparison < 0) {
            low = mid + 1
            continue
        }
        // At this point the comparison can only be 0, which means a match.
        if (comparison <= 0) {
            return mid
        }
        high = mid - 1
    }
    low++
    return -low
}

internal fun finishList(builder: ListBuilder<*>): ListBuilder<*> {
    // build() marks the builder read-only; an empty builder is discarded in favour of the shared
    // EMPTY instance.
    return builder.build() as ListBuilder<*>
}

/**
 * Auto-retry is allowed only in AUTO mode, on the LOCAL or WAITING_AI route, with probing on and
 * not halted. Each retry path in reduceState checks this rule.
 */
fun canAutoRetry(state: TtsState): Boolean {
    if (state.playbackMode == EnginePreference.AUTO) {
        val engine = state.route
        if ((engine == TtsEngine.LOCAL || engine == TtsEngine.WAITING_AI) && state.probing && !state.halted) {
            return true
        }
    }
    return false
}

fun throwWriteDiscardFailure(count: Int, available: Int): Nothing {
    throw EOFException("Unable to discard $count bytes: only $available available for writing")
}

internal fun newListBuilder(): ListBuilder<Any?> {
    // The builder starts with a capacity of 10.
    return ListBuilder(10)
}

/**
 * The message is formatted only when debug logging is enabled for the tag, so no formatting cost
 * arises otherwise. The one argument fills the format string.
 */
fun logDebug(arg: Any?, tag: String, format: String) {
    val fullTag = logTag(tag)
    if (Log.isLoggable(fullTag, Log.DEBUG)) {
        Log.d(fullTag, String.format(format, arg))
    }
}

/**
 * Outside AUTO mode every failure ends as unavailable. In AUTO mode, a retryable error with the
 * network not known to be down schedules probe 1 at 30 s. Example: now = 1000 gives nextProbeAtMs
 * = 31000.
 */
internal fun scheduleRetry(state: TtsState, error: TtsError, retryable: Boolean, now: Long): TtsTransition {
    val preference = state.playbackMode
    val networkAvailable = state.networkAvailable
    if (preference != EnginePreference.AUTO) {
        return markUnavailable(state, error)
    }
    val updated = state.copy(
        reason = error,
        probing = retryable,
        probeAttempt = if (retryable && networkAvailable != false) 1 else 0,
        nextProbeAtMs = if (retryable && networkAvailable != false) 30000L + now else null,
        halted = false,
        waitingPausedAtMs = null
    )
    if (!state.hasLocalTts) {
        // Without a local engine the route is WAITING_AI, and the waiting clock restarts at now on
        // every call.
        return TtsTransition(updated.copy(route = TtsEngine.WAITING_AI, waitingSinceMs = now), listOf(WaitForAi(error)))
    }
    return TtsTransition(updated.copy(route = TtsEngine.LOCAL), listOf(UseLocal(error)))
}

/**
 * Reads the value of one known base-event key from the reader and returns true; unknown keys
 * return false without consuming anything. "contexts" is merged into the existing contexts, and
 * tags and extras are copied into concurrent maps.
 */
fun readBaseEventField(event: y3_2, name: String, reader: w1_2, logger: p0_2): Boolean {
    return when (name) {
        "debug_meta" -> {
            event.setDebugMeta(reader.nextOrNull(logger, io.sentry.protocol.DebugMeta.Deserializer()))
            true
        }
        "server_name" -> {
            event.setServerName(reader.nextStringOrNull())
            true
        }
        "contexts" -> {
            val contexts = io.sentry.protocol.Contexts.Deserializer().deserialize(reader, logger)
            event.getContexts().putAll(contexts)
            true
        }
        "environment" -> {
            event.setEnvironment(reader.nextStringOrNull())
            true
        }
        "breadcrumbs" -> {
            event.setBreadcrumbs(reader.nextListOrNull(logger, io.sentry.Breadcrumb.Deserializer()))
            true
        }
        "sdk" -> {
            event.setSdk(reader.nextOrNull(logger, io.sentry.protocol.SdkVersion.Deserializer()))
            true
        }
        "dist" -> {
            event.setDist(reader.nextStringOrNull())
            true
        }
        "tags" -> {
            event.setTags(io.sentry.util.CollectionUtils.newConcurrentHashMap(reader.nextObjectOrNull() as Map<String, String>?))
            true
        }
        "user" -> {
            event.setUser(reader.nextOrNull(logger, d0_2()))
            true
        }
        "extra" -> {
            event.setExtras(io.sentry.util.CollectionUtils.newConcurrentHashMap(reader.nextObjectOrNull() as Map<String, Any>?))
            true
        }
        "event_id" -> {
            event.setEventId(reader.nextOrNull(logger, io.sentry.protocol.SentryId.Deserializer()))
            true
        }
        "release" -> {
            event.setRelease(reader.nextStringOrNull())
            true
        }
        "request" -> {
            event.setRequest(reader.nextOrNull(logger, io.sentry.protocol.Request.Deserializer()))
            true
        }
        "platform" -> {
            event.setPlatform(reader.nextStringOrNull())
            true
        }
        else -> false
    }
}

fun throwReadDiscardFailure(count: Int, available: Int): Nothing {
    throw EOFException("Unable to discard $count bytes: only $available available for reading")
}

/**
 * Logs only when error level is enabled for the prefixed tag.
 */
fun logError(tag: String, message: String, exception: Exception) {
    val fullTag = logTag(tag)
    if (Log.isLoggable(fullTag, Log.ERROR)) {
        io.sentry.android.core.AppLog.error(fullTag, message, exception)
    }
}

/**
 * Compares all 64 bits, so packed floats match only when their bits do; 0f and -0f halves differ.
 */
fun packedEquals(first: Long, second: Long): Boolean {
    return first == second
}

/**
 * A negative minimum means the requested count overflowed Int. Growth is 1.5x + 1, or the next
 * power of two at or above the minimum if that is still short. Example: old 10 with min 12 gives
 * 16, and old 10 with min 40 gives 64.
 */
fun expandedCapacity(oldCapacity: Int, minCapacity: Int): Int {
    if (minCapacity < 0) {
        throw IllegalArgumentException("cannot store more than MAX_VALUE elements")
    }
    if (minCapacity <= oldCapacity) {
        return oldCapacity
    }
    var newCapacity = oldCapacity + (oldCapacity shr 1) + 1
    if (newCapacity < minCapacity) {
        newCapacity = Integer.highestOneBit(minCapacity - 1) shl 1
    }
    // A capacity that overflowed becomes Int.MAX_VALUE.
    return if (newCapacity < 0) Int.MAX_VALUE else newCapacity
}

fun loadDrawable(context: Context, resId: Int): Drawable? {
    // Loads the drawable through the shared ResourceManagerInternal instance.
    return ResourceManagerInternal.get().getDrawable(context, resId)
}

fun indicesOf(collection: Collection<*>): IntRange {
    // An empty collection gives the empty range 0..-1.
    return 0..collection.size - 1
}

fun lastIndex(list: List<*>): Int {
    // Returns -1 for an empty list.
    return list.size - 1
}

// Log tags are limited to 23 characters before API 26.
fun logTag(tag: String): String {
    // The prefix is 9 characters, so on older APIs any tag longer than 14 characters is cut.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        val prefixed = "TRuntime." + tag
        return if (prefixed.length > 23) prefixed.substring(0, 23) else prefixed
    }
    return "TRuntime." + tag
}

/**
 * Drops instance and extension receivers and keeps the value parameters in declaration order.
 */
fun valueParameters(callable: Callable<*>): ArrayList<Any?> {
    val parameters = callable.parameters
    val list = ArrayList<Any?>()
    for (parameter in parameters) {
        // Only VALUE parameters are kept.
        if (parameter.kind == ParameterKind.VALUE) {
            list.add(parameter)
        }
    }
    return list
}

// Looks up the sealed-class and record methods of java.lang.Class once; they are missing on older runtimes.
fun reflectionMethods(): ReflectionMethods {
    val cached = reflectionMethodsCache
    if (cached == null) {
        // getMethod throws at the first missing method, so all four entries become null together
        // even if some exist.
        val methods = try {
            ReflectionMethods(
                Class::class.java.getMethod("isSealed"),
                Class::class.java.getMethod("getPermittedSubclasses"),
                Class::class.java.getMethod("isRecord"),
                Class::class.java.getMethod("getRecordComponents")
            )
        } catch (e: NoSuchMethodException) {
            ReflectionMethods(null, null, null, null)
        }
        reflectionMethodsCache = methods
        return methods
    }
    return cached
}

/**
 * A null context throws IllegalArgumentException. The result is cached per application context and
 * recomputed when the context changes.
 */
fun isInstantApp(context: Context?): Boolean {
    if (context == null) {
        throw IllegalArgumentException("Context must be non-null")
    }
    val applicationContext = context.applicationContext
        ?: throw IllegalStateException("Application context is null!")
    val cached = instantAppCache
    if (cached != null && applicationContext == instantAppContext) {
        return cached
    }
    var result: Boolean? = null
    // The cache is cleared before recomputing, so an exception partway through leaves no stale
    // value.
    instantAppCache = null
    val sdkInt = Build.VERSION.SDK_INT
    if (sdkInt >= Build.VERSION_CODES.O) {
        // The package manager wrapper is rebuilt only for a new context.
        if (packageManagerHolder == null || applicationContext != instantAppContext) {
            packageManagerHolder = wrappers.Holder(4, applicationContext.packageManager)
        }
        val holder = packageManagerHolder!!
        if (sdkInt >= Build.VERSION_CODES.O) {
            var methodFound = true
            // The reflective lookup happens once per process; if it fails, the method stays null
            // and the lookup repeats on the next call.
            if (wrappers.Holder.isInstantAppMethod == null) {
                try {
                    wrappers.Holder.isInstantAppMethod = PackageManager::class.java.getDeclaredMethod("isInstantApp")
                } catch (e: NoSuchMethodException) {
                    methodFound = false
                }
            }
            if (methodFound) {
                try {
                    // Failures while invoking are swallowed and leave result null, which triggers
                    // the class-loading fallback.
                    result = wrappers.Holder.isInstantAppMethod!!.invoke(holder.value as PackageManager) as Boolean?
                } catch (e: InvocationTargetException) {
                } catch (e: IllegalAccessException) {
                }
            }
        }
    }
    // The context is recorded before the fallback so the cache written below belongs to it.
    instantAppContext = applicationContext
    val resolved = if (result != null) {
        result
    } else {
        // Fall back to probing for the instant apps runtime class.
        try {
            // The fallback reports true exactly when the instant apps runtime class can be loaded.
            applicationContext.classLoader
                .loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
    instantAppCache = resolved
    return resolved
}

fun <T> wrapInList(element: T): List<T> {
    // Returns an immutable list fixed at one element.
    return Collections.singletonList(element)
}

fun <T> listOfElements(vararg elements: T): List<T> {
    if (elements.size > 0) {
        // A non-empty result is a view backed by the vararg array, while an empty one is the
        // shared empty list.
        return elements.asList()
    }
    return emptyList()
}
