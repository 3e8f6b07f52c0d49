/*
 * Routes view events and trial-end triggers back to the reader activity. A "Delete" event redraws
 * the decorations and rechecks the bookmark toggle. A "TAG_SCOPE_FINISH" event records the
 * navigator's newest locator and starts follow-up work with the previous one. When the TTS trial
 * content finishes, TTS is turned off, its controls are hidden and the shared TTS UI state is
 * cleared.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.tts4.ErrorReporter2
import ui.base.ViewEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import reader.TtsTrialListener
import app.quote.ReaderSuspendLambda
import app.task.DispatchTask
import app.trial.TrialEndTrigger
import tts.TtsSingleton
import app.tts2.TtsUiCoordinator

/** View-event router + trial listener for [ReadiumReaderActivity]. */
class ReaderActivityCallbacks(
    val activity: ReadiumReaderActivity,
) : ViewEventListener, TtsTrialListener {

    override fun onViewEvent(view: View, eventName: String, payload: Any?) {
        // A note or bookmark deleted in the notes panel: the chapter's marks are drawn again and the
        // bookmark icon shows whether the page still has one.
        if (eventName == "Delete") {
            activity.refreshDecorations(null)
            // The bookmark window is computed on the IO dispatcher. The toggle is on only when a
            // bookmark entity matches that window, and it is off when either step gives null.
            activity.lifecycleScope.launch { activity.applyToggle(withContext(Dispatchers.IO) { activity.computeBookmarkWindow() }?.let { activity.findBookmarkEntity(it) } != null) }
        }
        if (eventName == "TAG_SCOPE_FINISH") {
            val currentLocator = activity.lastScopeState
            // Nothing happens while there is no previous scope state, so a finish event that
            // arrives when the state is null is ignored.
            if (currentLocator != null) {
                // Without a navigator, the event is dropped and lastScopeState keeps its old
                // value.
                val binding = activity.navigator ?: return
                val latestLocator = binding.currentLocator().value
                // The new locator is stored before the tasks start. The UI task gets the latest
                // locator, and ReaderSuspendLambda gets the previous one.
                activity.lastScopeState = latestLocator

                activity.runOnUiThread(DispatchTask(15, activity, latestLocator))
                @Suppress("UNCHECKED_CAST")
                activity.lifecycleScope.launch(
                    ErrorReporter2.errorCollector,
                    block = ReaderSuspendLambda(
                        activity,
                        binding,
                        currentLocator,
                        null,
                        3,
                    ) as suspend CoroutineScope.() -> Unit,
                )
            }
        }
    }

    override fun isHostActive(): Boolean {
        // The host counts as active only while the activity is neither finishing nor destroyed.
        return !activity.isFinishing && !activity.isDestroyed
    }

    override fun onTrigger(trigger: TrialEndTrigger) {
        if (trigger == TrialEndTrigger.TTS_TRIAL_CONTENT_FINISHED) {
            activity.ttsController().setActive(false, false)
            // 8 is View.GONE, so these views are hidden and take no layout space.
            activity.ttsEntryView?.setVisibility(8)
            activity.readerToolbar?.ttsImageView?.setVisibility(8)

            // The update applies the copy atomically, so concurrent changes to other fields of the
            // state are kept.
            TtsUiCoordinator.state.update { current ->
                current.copy(
                    isVisible = false,
                    isPlaying = false,
                    isLoading = false,
                    isFullPlayerVisible = false,
                )
            }

            activity.refreshTtsControls()
        }

        if (trigger == TrialEndTrigger.TTS_TRIAL_CONTENT_FINISHED) {
            // Any error from stopping the engine is swallowed, so the trial-end handling still
            // completes.
            runCatching {
                if (TtsSingleton.isInitialized) {
                    TtsSingleton.requireInstance().stop()
                }
            }
        }
    }
}
