package app.css.parse

import speech.SpeechTtsFallbackState
import speech.SpeechTtsFallbackTransition
import speech.SpeechTtsRouteChange
import speech.TtsState
import speech.VoiceMode
import java.util.Locale

/** 根据前后路由生成切换事件，路由未变化或不属于已知切换时返回 null */
internal fun diffSourceState(
    previous: SpeechTtsFallbackState,
    transition: SpeechTtsFallbackTransition
): SpeechTtsRouteChange? {
    if (previous.route == transition.state.route) return null
    val toRoute = transition.state.route
    fun enumName(value: Enum<*>): String {
        return value.name.lowercase(Locale.ROOT)
    }
    // Branch order matters. A move to LOCAL counts as "source_selected" only under LOCAL_ONLY, and
    // every other move to LOCAL is "fallback". Moves into AI or IDLE from an unlisted previous
    // route return null.
    val action = when {
        toRoute == TtsState.LOCAL &&
            transition.state.playbackMode == VoiceMode.LOCAL_ONLY ->
            "source_selected"

        toRoute == TtsState.LOCAL ->
            "fallback"

        toRoute == TtsState.WAITING_AI ->
            "wait"

        toRoute == TtsState.UNAVAILABLE ->
            "unavailable"

        toRoute == TtsState.AI && previous.route == TtsState.LOCAL ->
            "switch_back"

        toRoute == TtsState.AI && previous.route == TtsState.WAITING_AI ->
            "resume"

        toRoute == TtsState.IDLE && previous.route == TtsState.WAITING_AI ->
            "wait_timeout"

        else -> return null
    }
    // Moves into AI carry no reason. Otherwise the new state's reason is used, falling back to the
    // previous state's reason, and may still be null.
    val reason = if (toRoute != TtsState.AI) {
        (transition.state.reason ?: previous.reason)?.let(::enumName)
    } else {
        null
    }
    return SpeechTtsRouteChange(
        action = action,
        reason = reason,
        from = enumName(previous.route),
        to = enumName(toRoute)
    )
}
