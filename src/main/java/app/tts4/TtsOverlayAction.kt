/*
 * Dispatches the global TTS overlay's buttons. Each instance carries an integer kind fixed at
 * construction, and invoking it runs that button's action against the owning overlay, returning
 * whatever the action returns, with Unit for several branches. Branches that track events or touch
 * the player check TtsSingleton.isInitialized before calling requireCloudEngine or
 * requireInstance. The largest branch opens the book's original text. It either refocuses an
 * attached reader that already shows the same book, or works out a restore anchor and launches a
 * reader through readerIntent, going through a transfer screen for trial books.
 */
package app.tts4

import android.content.Intent
import android.util.Log
import app.analytics.PlaybackReason
import app.analytics.PresentationLauncher
import app.analytics.ProductPageSource
import app.analytics.TtsDiagnostics
import app.navigation.OriginalJumpAnchor
import app.player.PlayerState
import analytics.Analytics
import app.tts2.ReaderDestination
import app.tts2.TtsUiCoordinator
import tts2.TtsActiveSessionSnapshot
import tts2.TtsSettings
import tts.TtsSingleton
import com.pelnetec.talnenia.ui.read.BookReadTransferActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import kotlinx.coroutines.flow.update

/**
 * Kind is read only in invoke: values 0 to 8 select a specific action, and any other value skips
 * back one chapter.
 */
class TtsOverlayAction(
    private val owner: GlobalTtsOverlay,
    private val kind: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            // Unlike the other kinds, this one performs no action and returns a new settings
            // object bound to the application context.
            0 -> TtsSettings(owner.host.applicationContext)
            // Skips forward one chapter, while the else branch passes -1 to go back.
            1 -> owner.skipChapter(1)
            2 -> owner.openVoiceInstallGuide()
            3 -> {
                // Tracking is skipped when the singleton is not initialized, but the full player
                // still opens.
                if (TtsSingleton.isInitialized) {
                    TtsSingleton.requireCloudEngine
                        .track("V1_TTS_Mini_Player_Click", "ActionType", "fullplayer")
                }
                owner.openFullPlayer()
            }

            4 -> {
                if (TtsSingleton.isInitialized) {
                    TtsSingleton.requireCloudEngine
                        .track("V1_TTS_Mini_Player_Click", "ActionType", "close")
                }
                // The stop is recorded before playback stops, so the state value passed is the one
                // held before stopping. Speed and engine id are passed as references rather than
                // values, and the overlay's stop hook goes along as a callback.
                if (TtsSingleton.isInitialized) {
                    val playbackController = TtsSingleton.requireInstance()
                    val settings = owner.controller()
                    TtsDiagnostics.tracker.trackStop(
                        PlaybackReason.USER,
                        playbackController.state.value,
                        settings::speed,
                        playbackController::currentEngineId,
                        { owner.onStoppedFromGlobal(playbackController) }
                    )
                }
                // Runs even when the singleton is not initialized, and only after the diagnostics
                // call.
                owner.stopPlaybackFromGlobalTts()
            }

            5 -> {
                // Clears the coordinator's full-player flag first, then restores system bars and
                // hides the overlay's full player, with both flags false.
                TtsUiCoordinator.showFullPlayer(false)
                owner.applySystemBars(false)
                owner.setFullPlayerVisible(false, false)
            }

            6 -> {
                val snapshot = owner.controller().loadActiveSessionSnapshot()
                // Only trial sessions with a non-blank resource id do anything. A book already on
                // the shelf prompts a removal dialog, and otherwise updateShelf is called with the
                // snapshot.
                if (snapshot != null && snapshot.isTrial && snapshot.resourceId.isNotBlank()) {
                    if (snapshot.inShelf) {
                        owner.showRemoveFromShelfDialog(snapshot)
                    } else {
                        owner.updateShelf(snapshot)
                    }
                }
                // The explicit Unit gives this branch a value for the Any return.
                Unit
            }

            7 -> {
                val snapshot = owner.controller().loadActiveSessionSnapshot()
                // Without an active session snapshot this kind does nothing.
                if (snapshot != null) {
                    val resourceId = snapshot.resourceId
                    val trialProductId = snapshot.trialProductId
                    val isTrial = snapshot.isTrial
                    // A purchase needs a trial session with a positive product id, so an id of 0
                    // or below does nothing.
                    if (isTrial && trialProductId > 0L) {
                        // The click is logged only while a reader is attached and the resource id
                        // is non-blank, but the purchase below runs either way.
                        if (TtsUiCoordinator.isReaderAttached && resourceId.isNotBlank() && trialProductId > 0L) {
                            Analytics.track(
                                "trial_purchase_click",
                                "book_id",
                                resourceId,
                                "is_in_shelf",
                                snapshot.inShelf.toString()
                            )
                        }
                        owner.purchaseTrialBook(snapshot)
                    }
                }
                Unit
            }

            8 -> {
                // The event is sent before the snapshot is checked, so it is tracked even when no
                // session exists and nothing opens.
                if (TtsSingleton.isInitialized) {
                    TtsSingleton.requireCloudEngine
                        .track("V1_TTS_Original_Text_Open")
                }
                val snapshot = owner.controller().loadActiveSessionSnapshot()
                if (snapshot != null) {
                    // Captured once for anchor resolution, and null when the singleton is not
                    // initialized.
                    val attachedController =
                        if (TtsSingleton.isInitialized) TtsSingleton.requireInstance() else null
                    if (TtsUiCoordinator.isReaderAttached) {
                        // Reuse the attached reader when it already shows this book.
                        val currentHost = owner.hostRef.target
                        val isReaderHost = currentHost.isReaderHost
                        val currentResourceId = currentHost.pageTag
                        // Both ids must be non-blank and equal, so a blank snapshot id always
                        // falls through to launching a new reader. When they match, the method
                        // returns here without launching anything.
                        if (isReaderHost &&
                            !currentResourceId.isNullOrBlank() &&
                            snapshot.resourceId.isNotBlank() &&
                            currentResourceId == snapshot.resourceId
                        ) {
                            val readerHandle = TtsUiCoordinator.readerHandle
                            // With no reader handle, nothing is hidden or synced, yet the early
                            // return still skips the launch.
                            if (readerHandle != null) {
                                val reader = readerHandle.activity
                                reader.ttsOverlay.setFullPlayerVisible(false, false)
                                TtsUiCoordinator.state.update {
                                    it.copy(isFullPlayerVisible = false)
                                }
                                val liveController =
                                    if (TtsSingleton.isInitialized) TtsSingleton.requireInstance() else null
                                // A negative sentence start means there is no live position. In
                                // that case the pending jump and follow flags stay as they are and
                                // no sync happens, but the UI mode is still applied.
                                if (liveController != null && liveController.sentenceStart() >= 0) {
                                    reader.pendingLocatorJump = false
                                    reader.pendingTtsFollow = false
                                    reader.syncToTtsPosition(liveController)
                                }
                                reader.applyTtsUiMode(ReadiumReaderActivity.currentTtsUiMode())
                            }
                            return Unit
                        }
                    }
                    // Resume is requested only while audio is playing or about to play (loading,
                    // buffering). Paused, idle and error states, or an uninitialized singleton,
                    // pass false.
                    val fallbackShouldResume = if (TtsSingleton.isInitialized) {
                        when (TtsSingleton.requireInstance().state.value) {
                            PlayerState.PLAYING,
                            PlayerState.LOADING,
                            PlayerState.BUFFERING,
                            -> true

                            PlayerState.PAUSED,
                            PlayerState.IDLE,
                            PlayerState.ERROR,
                            -> false
                        }
                    } else {
                        false
                    }
                    val snapshotAnchorChapter = snapshot.chapterIndex
                    val snapshotAnchorSentence = snapshot.sentenceIndex
                    val snapshotAnchorStart = snapshot.sentenceStartOffset
                    val snapshotAnchorEnd = snapshot.sentenceEndOffset

                    // Prefer the live controller position; fall back to the snapshot anchor.
                    val controllerAnchorChapter = attachedController?.currentChapterIndex() ?: -1
                    val controllerAnchorSentence = attachedController?.currentSentenceIndex() ?: -1
                    val controllerAnchorStart = attachedController?.sentenceStart() ?: -1
                    val controllerAnchorEnd = attachedController?.sentenceEnd() ?: -1
                    // The cases are tried in order. A complete live position whose end is not
                    // before its start is used as is. Otherwise, a valid live chapter that differs
                    // from the snapshot's jumps to that chapter's start as (chapter,0,0,0).
                    // Otherwise the snapshot anchor is used. For example, live [4,-1,-1..-1] with
                    // snapshot chapter 3 gives [4,0,0..0], while live chapter 3 falls back to the
                    // snapshot.
                    val anchor = when {
                        controllerAnchorChapter >= 0 &&
                            controllerAnchorSentence >= 0 &&
                            controllerAnchorStart >= 0 &&
                            controllerAnchorEnd >= controllerAnchorStart ->
                            OriginalJumpAnchor(
                                controllerAnchorChapter,
                                controllerAnchorSentence,
                                controllerAnchorStart,
                                controllerAnchorEnd
                            )

                        controllerAnchorChapter >= 0 && controllerAnchorChapter != snapshotAnchorChapter ->
                            OriginalJumpAnchor(
                                controllerAnchorChapter,
                                0,
                                0,
                                0
                            )

                        else -> {
                            // An inverted snapshot range collapses to an empty range at its start,
                            // so start 120 with end 90 yields 120..120.
                            val resolvedEndOffset = if (snapshotAnchorEnd < snapshotAnchorStart) {
                                snapshotAnchorStart
                            } else {
                                snapshotAnchorEnd
                            }
                            OriginalJumpAnchor(
                                snapshotAnchorChapter,
                                snapshotAnchorSentence,
                                snapshotAnchorStart,
                                resolvedEndOffset
                            )
                        }
                    }
                    // Logs the snapshot, live and resolved anchors. The live values are read from
                    // the controller again here rather than taken from the variables above.
                    Log.d(
                        "GlobalTtsOverlay",
                        buildString {
                            append("openOriginalFromGlobalTts: ")
                            append("snapshotAnchor=[")
                            append(snapshotAnchorChapter)
                            append(",")
                            append(snapshotAnchorSentence)
                            append(",")
                            append(snapshotAnchorStart)
                            append("..")
                            append(snapshotAnchorEnd)
                            append("], ")
                            append("controllerAnchor=[")
                            append(attachedController?.currentChapterIndex() ?: -1)
                            append(",")
                            append(attachedController?.currentSentenceIndex() ?: -1)
                            append(",")
                            append(attachedController?.sentenceStart() ?: -1)
                            append("..")
                            append(attachedController?.sentenceEnd() ?: -1)
                            append("], ")
                            append("resolvedAnchor=[")
                            append(anchor.chapterIndex)
                            append(",")
                            append(anchor.sentenceIndex)
                            append(",")
                            append(anchor.startOffset)
                            append("..")
                            append(anchor.endOffset)
                            append("], ")
                            append("shouldResume=")
                            append(fallbackShouldResume)
                        }
                    )
                    // Shared state hides the full player and marks the reader as the active source
                    // before any launch.
                    TtsUiCoordinator.state.update {
                        it.copy(
                            isFullPlayerVisible = false,
                            activeSource = ReaderDestination.READER
                        )
                    }
                    owner.setFullPlayerVisible(false, false)
                    owner.applySystemBars(false)
                    // Trial books go through the transfer screen, which gets a copy of the reader
                    // intent's extras, and the session is created with its trial flag true.
                    if (snapshot.isTrial) {
                        val intent = readerIntent(snapshot, true, fallbackShouldResume, anchor)
                        val host = owner.host
                        val transferIntent = Intent(host, BookReadTransferActivity::class.java).apply {
                            intent.extras?.let { putExtras(it) }
                        }
                        PresentationLauncher.startPresentation(
                            host,
                            transferIntent,
                            PresentationLauncher.createSessionWithDefaults(
                                snapshot.resourceId,
                                snapshot.fileId,
                                true,
                                ProductPageSource.WIDGET
                            )
                        )
                        // The current host is finished only when it is a reader whose non-blank
                        // resource id differs from the snapshot's non-blank id. A reader on the
                        // same book, or any non-reader host, keeps running.
                        val currentReader = host as? ReadiumReaderActivity
                        val currentReaderResourceId =
                            currentReader?.intent?.getStringExtra("ResourceId")
                        val differentReaderTarget =
                            currentReader != null &&
                                snapshot.resourceId.isNotBlank() &&
                                !currentReaderResourceId.isNullOrBlank() &&
                                currentReaderResourceId != snapshot.resourceId
                        if (differentReaderTarget) {
                            host.finish()
                        }
                    } else {
                        // Non-trial books open the reader directly. The session's trial flag is false
                        // here, where the trial path passes true.
                        PresentationLauncher.startPresentation(
                            owner.host,
                            readerIntent(snapshot, false, fallbackShouldResume, anchor),
                            PresentationLauncher.createSessionWithDefaults(
                                snapshot.resourceId,
                                snapshot.fileId,
                                false,
                                ProductPageSource.WIDGET
                            )
                        )
                    }
                }
                Unit
            }

            else -> owner.skipChapter(-1)
        }
    }

    /**
     * The reader intent for [snapshot]'s book, resuming TTS at [anchor]. A trial book carries the
     * trial extras and asks the reader to restore the active TTS session.
     */
    private fun readerIntent(
        snapshot: TtsActiveSessionSnapshot,
        trial: Boolean,
        shouldPlayImmediately: Boolean,
        anchor: OriginalJumpAnchor
    ): Intent {
        // A missing file path or file id becomes an empty string, and the resource id is passed
        // unchanged.
        val intent = ReadiumReaderActivity.createReaderIntent(
            owner.host,
            snapshot.filePath.orEmpty(),
            snapshot.fileId.orEmpty(),
            snapshot.resourceId
        )
        // Trial product and book extras are added only when trial is true.
        if (trial) {
            intent.putExtra("IsTrialMode", true)
                .putExtra("TrialProductId", snapshot.trialProductId)
                .putExtra("TrialProductType", snapshot.trialProductType)
                .putExtra("TrialBookTitle", snapshot.bookTitle)
                .putExtra("TrialBookCover", snapshot.bookCover)
                .putExtra("TrialBookAuthor", snapshot.bookAuthor)
        }
        // RestoreActiveTtsSession mirrors trial, so a non-trial launch asks the reader not to
        // restore the session while still carrying the resume flag and the anchor offsets.
        return intent.putExtra("RestoreActiveTtsSession", trial)
            .putExtra("ResumeTtsOnRestore", shouldPlayImmediately)
            .putExtra("TtsRestoreChapterIndex", anchor.chapterIndex)
            .putExtra("TtsRestoreSentenceIndex", anchor.sentenceIndex)
            .putExtra("TtsRestoreStartOffset", anchor.startOffset)
            .putExtra("TtsRestoreEndOffset", anchor.endOffset)
    }
}
