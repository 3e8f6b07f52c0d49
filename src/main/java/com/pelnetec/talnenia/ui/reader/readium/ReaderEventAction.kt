/*
 * Packs three unrelated callbacks into one class. Each public constructor stores its arguments in
 * the shared fields under its own meaning and sets kind, which invoke uses to cast target, payload
 * and its argument back. Kind 0 fills a diagnostic map with toolbar, selection and player state,
 * kind 1 sets Compose semantics for a TTS voice row, and kind 2 records a resource download
 * decision. Passing an argument of the wrong type for the kind makes the cast in invoke throw.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.View
import app.download2.ActionType
import app.player.PlayerState
import app.resource.ResourceDownloadInfo
import app.tts2.TtsUiCoordinator
import app.tts2.TtsVoiceItem
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.stateDescription
import java.util.Locale

/** Builds reader diagnostic event payloads and voice item semantics. */
class ReaderEventAction private constructor(
    val kind: Int,
    val target: Any,
    val autoHide: Boolean,
    val phase: String,
    val selectionActive: Boolean,
    val payload: Any?
) : (Any?) -> Unit {
    constructor(phase: String, autoHide: Boolean, activity: ReadiumReaderActivity, selectionActive: Boolean, state: PlayerState) : this(
        0, activity, autoHide, phase, selectionActive, state
    )

    /**
     * Field mapping: target is the voice, autoHide the switching flag, phase the state text,
     * selectionActive the pending flag and payload the language.
     */
    constructor(voice: TtsVoiceItem, switching: Boolean, state: String, pending: Boolean, language: String) : this(
        1, voice, switching, state, pending, language
    )

    /**
     * Field mapping: target is the decision, autoHide the trial flag, phase the route,
     * selectionActive the fileExists flag and payload the download info.
     */
    constructor(route: String, trial: Boolean, decision: ActionType, info: ResourceDownloadInfo?, fileExists: Boolean) : this(
        2, decision, trial, route, fileExists, info
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(reason: Any?) {
        when (kind) {
            0 -> {
                val extra = reason as MutableMap<String, Any?>
                val activity = target as ReadiumReaderActivity
                val state = payload as PlayerState
                extra["e_phase"] = phase
                extra["b_auto_hide"] = autoHide
                extra["b_toolbar_pinned"] = activity.toolbarPinned
                extra["b_options_panel_visible"] =
                    activity.toolbarLayout?.optionContainerLayout?.visibility == View.VISIBLE
                extra["b_selection_active"] = selectionActive
                extra["b_full_player_visible"] = TtsUiCoordinator.stateFlow.value.isFullPlayerVisible
                extra["b_capsule_dragging"] = TtsUiCoordinator.fullPlayerVisible
                extra[""] = activity.diagnosticState()
                // Locale.ROOT makes the lowercased name independent of the device locale, so a
                // Turkish locale does not change how "I" is lowercased.
                extra["e_state"] = state.name.lowercase(Locale.ROOT)
            }
            1 -> {
                val receiver = reason as SemanticsPropertyReceiver
                val voice = target as TtsVoiceItem
                receiver.selected = voice.isSelected
                // A switching voice shows the state text; otherwise only a pending voice that is
                // not a placeholder shows the language, and every other case leaves
                // stateDescription unset.
                when {
                    autoHide -> receiver.stateDescription = phase
                    !selectionActive || voice.isPlaceholder -> Unit
                    else -> receiver.stateDescription = payload as String
                }
            }
            else -> {
                val extra = reason as MutableMap<String, Any?>
                val decision = target as ActionType
                val info = payload as ResourceDownloadInfo?
                extra["e_route"] = if (phase == "openBookMark") "bookmarks" else if (autoHide) "trial" else "reader"
                extra["e_decision"] = decision.diagnosticValue
                extra["b_download_info"] = info != null
                extra["b_file_exists"] = selectionActive
                // The status is added only when both info and its downloadStatus are non-null.
                if (info != null) info.downloadStatus?.let {
                    extra["e_download_status"] = it.value
                }
            }
        }
    }
}
