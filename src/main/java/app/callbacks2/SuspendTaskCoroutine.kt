/*
 * Suspending helpers: a delayed state emission that records the state on the holder, an animation
 * followed by a callback, a voice lookup by normalized language tag, and a pending-state reset
 * that emits a matching end event.
 */
package app.callbacks2

import app.coroutines.CoroutineDelays
import kotlinx.coroutines.CoroutineScope
import app.flow.PageLoadFailed
import app.flow.PageLoadReady
import app.flow.PageLoadState
import app.flow.StateCollector
import app.tts3.ServerVoiceCatalog
import app.util11.AnimationSpec
import app.util11.ValueAnimator
import app.core2.TaggedHolder
import app.compose.ComposeContext
import speech.LanguageTagNormalizer

internal suspend fun CoroutineScope.scheduleStateUpdate(
    target: StateCollector,
    state: PageLoadState,
    flag: Boolean,
    holder: WidgetVersionEntity
) {
    // The state is emitted and stored only after the delay, so cancelling during the delay leaves
    // the holder untouched.
    CoroutineDelays.delay(AuthLogoutResponse.pressDelay)
    target.emit(state)
    // flag chooses whether the state is stored as flaggedState or as pendingState.
    if (flag) {
        holder.flaggedState = state
    } else {
        holder.pendingState = state
    }
}

internal suspend fun animateThenInvoke(animator: ValueAnimator, flag: Boolean, spec: AnimationSpec, onDone: () -> Unit) {
    animator.animateTo(if (flag) 1.0f else 0.0f, spec)
    // onDone runs only after animateTo returns, so a cancelled animation never invokes it.
    onDone()
}

internal suspend fun ServerVoiceCatalog.resolveVoices(tag: String, voiceId: String?, flag: Boolean): List<Any> {
    val session = session
    val offline = offlineAllowed
    // With a voiceId the lookup always passes false, whatever flag holds, and flag is used only
    // when no voiceId is given.
    return if (voiceId == null) {
        (session.target as TaggedHolder).voiceRepository.getVoices(LanguageTagNormalizer.normalizeLanguageTag(tag), offline, flag, null)
    } else {
        (session.target as TaggedHolder).voiceRepository.getVoices(LanguageTagNormalizer.normalizeLanguageTag(tag), offline, false, voiceId)
    }
}

internal suspend fun resetPendingState(value: ComposeContext<PageLoadState?>, flag: Boolean, target: StateCollector?) {
    // A null state means nothing is pending, so nothing is emitted and the value stays null.
    val state = value.value ?: return
    val event = if (flag) PageLoadReady(state) else PageLoadFailed(state)
    target?.emit(event)
    // The value is cleared even when target is null, so the state is dropped without an event.
    value.value = null
}
