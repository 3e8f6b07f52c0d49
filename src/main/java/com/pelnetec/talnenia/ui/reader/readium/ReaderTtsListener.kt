package com.pelnetec.talnenia.ui.reader.readium

import androidx.lifecycle.lifecycleScope
import app.analytics.PlaybackFailure
import app.engine.EngineKind
import app.player.PlayerState
import app.tts2.TtsPlayerUiState
import app.tts2.TtsTextFormat
import app.tts2.TtsUiCoordinator
import app.sleeptimer.SleepTimerController
import app.tts2.ReaderDestination
import app.tts4.GlobalTtsOverlay
import app.tts4.SdkInitializer
import app.ttsui.TtsUiHelpers
import com.pelnetec.talnenia.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import playback.TtsPlaybackStateListener
import tts.TtsPlaybackController
import tts.TtsSingleton
import tts2.TtsActiveSessionSnapshot
import tts2.TtsChapterReference
import tts2.TtsPublicationSnapshot
import ui.toast.ToastUtils
import v9.Logger2 as AppLogger

/**
 * The reader's listener on the TTS controller ([ReadiumReaderActivity.ttsCallback]): keeps the TTS
 * panel and the media notification in step with playback, moves on to the next chapter when one
 * has been read to its end, and tells the user why playback failed. Events arrive on the
 * controller's thread and are handled on the main thread.
 */
class ReaderTtsListener(private val activity: ReadiumReaderActivity) : TtsPlaybackStateListener {

    /** The page marks the sentence read as reading starts, and clears the mark as it stops. */
    override fun onStateChanged(oldState: PlayerState, newState: PlayerState) {
        activity.runOnUiThread {
            if (TtsSingleton.isInitialized) activity.syncTtsHighlight(TtsSingleton.requireInstance(), false)
            activity.publishTtsUiState()
        }
    }

    /** Each sentence read is marked on the page, which follows it while the reader is in the foreground. */
    override fun onProgress(offsetUtf16: Long, totalUtf16: Long) {
        activity.runOnUiThread {
            if (TtsSingleton.isInitialized) activity.syncTtsHighlight(TtsSingleton.requireInstance(), activity.isInForeground)
            activity.publishTtsUiState()
        }
    }

    /** A new chapter read closes an open panel and brings the page to that chapter, in the background once back in the foreground. */
    override fun onChapterChanged(newChapter: Int) {
        activity.runOnUiThread {
            activity.publishTtsUiState()
            activity.closeActivePanel("chapter_changed")
            if (activity.isInForeground) activity.syncTtsChapter(newChapter) else activity.pendingTtsFollow = true
        }
    }

    override fun onChapterExhausted(currentChapter: Int) {
        activity.runOnUiThread { activity.continueTtsAfter(currentChapter) }
    }

    override fun onError(code: Int, msg: String) {
        activity.runOnUiThread { activity.onTtsError(code, msg) }
    }

    override fun onAudioFocusDuck() = Unit

    override fun onAudioFocusRestore() = Unit

    /** The media session's skip goes on with the next chapter, as the panel's next button does. */
    override fun onSkipToNext() {
        if (isEnabled()) activity.runOnUiThread { ReadiumReaderActivity.switchTtsChapterBy(1, "media_session", activity) }
    }

    override fun onSkipToPrevious() {
        if (isEnabled()) activity.runOnUiThread { ReadiumReaderActivity.switchTtsChapterBy(-1, "media_session", activity) }
    }

    /** Only while this reader's book is the one being read. */
    override fun isEnabled(): Boolean =
        !activity.isDestroyed && TtsSingleton.isInitialized && TtsSingleton.requireInstance().bookId == activity.bookId
}

/**
 * Chapter [chapterIndex] has been read to its end: with continuous play on, the reader moves to the
 * next chapter and TTS goes on there ([TtsChapterAdvance] posts [ReadiumReaderActivity.autoNextRunnable]);
 * a next chapter without text ends playback with the empty-chapter tip, and the end of the book ends it.
 */
internal fun ReadiumReaderActivity.continueTtsAfter(chapterIndex: Int) {
    val next = spineItems().getOrNull(chapterIndex + 1)
    val settings = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().settings else null
    if (next == null || settings?.isContinuousPlay() == false) {
        AppLogger.log("ReadiumReaderActivity", "[READER] TTS 读完 chapter=$chapterIndex")
        invokeAfterExit()
        return
    }
    val href = next.href.toString()
    lifecycleScope.launch {
        val text = withContext(Dispatchers.IO) { TtsChapterStarter.readCurrentPageText(this@continueTtsAfter, href) }
        if (text.isNullOrEmpty()) {
            ToastUtils.showShortToast(R.string.tts_playback_empty_chapter_tip)
            stopTts(PlaybackFailure.EMPTY_QUEUE)
            return@launch
        }
        TtsChapterAdvance(this@continueTtsAfter, chapterIndex + 1, href, next).advanceChapter()
    }
}

/** Playback failed with [code]: the user is told why, and a later tap on TTS starts again. */
internal fun ReadiumReaderActivity.onTtsError(code: Int, message: String) {
    AppLogger.w("ReadiumReaderActivity", "[READER] TTS 错误 code=$code msg=$message")
    when (code) {
        1002 -> ToastUtils.showShortToast(R.string.tts_playback_empty_chapter_tip)
        // The messages of a failed sentence (1003) and of the cloud source (1005) are written for the user; other codes carry a log text.
        1003, 1005 -> ToastUtils.show(message)
        else -> ToastUtils.showShortToast(R.string.tts_playback_failed_tip)
    }
    stopTts(if (code == 1002) PlaybackFailure.EMPTY_QUEUE else PlaybackFailure.CONTENT_UNAVAILABLE)
}

/** The session the TTS panel, the full player and the notification show: this book at the chapter being read. */
internal fun ReadiumReaderActivity.ttsSessionSnapshot(controller: TtsPlaybackController): TtsActiveSessionSnapshot {
    val chapterIndex = controller.currentChapterIndex()
    val chapters = spineItems().mapTo(ArrayList()) { TtsChapterReference(it.href.toString(), titleFor(it.href.toString()), 0.0, 0.0) }
    return TtsActiveSessionSnapshot(
        resourceId = resourceId,
        fileId = bookId,
        filePath = bookFilePath,
        bookTitle = bookTitle,
        bookCover = trialBookCover.takeIf { it.isNotEmpty() },
        chapterIndex = chapterIndex,
        chapterTitle = controller.chapterTitle ?: chapters.getOrNull(chapterIndex)?.title.orEmpty(),
        sentenceIndex = controller.currentSentenceIndex(),
        sentenceStartOffset = controller.sentenceStart(),
        sentenceEndOffset = controller.sentenceEnd(),
        isTrial = isTrialMode,
        trialProductId = trialProductId,
        trialProductType = 0,
        lastVisibleTrialChapterIndex = if (isTrialMode) trialFeature().trialBoundary else -1,
        bookAuthor = trialBookAuthor.takeIf { it.isNotEmpty() },
        inShelf = !isTrialMode,
        publication = TtsPublicationSnapshot(SdkInitializer.requireSdk().account.session.currentUserId(), bookFilePath, false, chapters),
    )
}

/**
 * Publishes this reader's TTS session: saves it as the active session, shows it in the TTS panel
 * (the reader's player, [ReaderDestination.READER]) and names the book and chapter in the media
 * notification. With the session over, the panel is hidden. The full player stays as the user left
 * it: up once opened ([GlobalTtsOverlay.openFullPlayer]), down after its collapse or "Original text".
 */
internal fun ReadiumReaderActivity.publishTtsUiState() {
    if (!TtsSingleton.isInitialized || isDestroyed) return
    val controller = TtsSingleton.requireInstance()
    val state = controller.state.value
    if (controller.bookId != bookId || !TtsPlaybackController.isActiveState(state)) {
        if (TtsUiCoordinator.state.value.activeSource == ReaderDestination.READER && TtsUiCoordinator.state.value.isVisible) {
            TtsUiCoordinator.publishState(TtsPlayerUiState())
        }
        refreshTtsUi()
        return
    }
    val snapshot = ttsSessionSnapshot(controller)
    ttsOverlay.controller().saveActiveSessionSnapshot(snapshot)
    val chapterIndex = snapshot.chapterIndex
    val sentenceCount = controller.sentences.size
    val sentenceIndex = controller.currentSentenceIndex()
    val voices = controller.voices.availableVoices()
    val voiceOptions = TtsUiHelpers.buildVoiceOptions(this, controller, voices, false)
    val voiceId = controller.currentVoiceId()
    val chapters = snapshot.publication?.chapters.orEmpty()
    TtsUiCoordinator.publishState(
        TtsUiCoordinator.state.value.copy(
            isVisible = true,
            isPlaying = state == PlayerState.PLAYING,
            isLoading = state == PlayerState.LOADING || state == PlayerState.BUFFERING,
            bookTitle = snapshot.bookTitle,
            chapterTitle = snapshot.chapterTitle,
            bookCover = snapshot.bookCover,
            progressFraction = if (sentenceCount <= 0) 0f else ((sentenceIndex + 1).toFloat() / sentenceCount).coerceIn(0f, 1f),
            progressText = TtsTextFormat.formatPageProgress(sentenceIndex, sentenceCount),
            voiceLabel = TtsUiHelpers.voiceLabel(voiceId, null, voiceOptions),
            speedLabel = TtsTextFormat.formatSpeed(controller.settings.speed),
            timerLabel = SleepTimerController.state.selectedMinutes.let { if (it <= 0) getString(R.string.tts_panel_timer_off) else getString(R.string.tts_panel_timer_minutes_format, it) },
            timerRemainingLabel = TtsTextFormat.formatTimer(SleepTimerController.state.let { if (it.active) it.remainingMillis else 0L }),
            selectedSpeed = controller.settings.speed,
            hasPreviousChapter = chapterIndex > 0,
            hasNextChapter = chapterIndex in 0 until chapters.size - 1,
            chapterItems = chapters.mapIndexed { index, chapter -> app.tts2.TtsChapterItem(index, chapter.title, index == chapterIndex, false) },
            voiceGroups = voiceOptions,
            playbackMode = controller.settings.playbackSource,
            isContinuousPlay = controller.settings.isContinuousPlay(),
            isAiRoute = controller.engineKind() == EngineKind.AI,
            engineName = controller.engineDisplayName,
            activeResourceId = resourceId,
            activeSource = ReaderDestination.READER,
            isTrialMode = isTrialMode,
            isInBookshelf = snapshot.inShelf,
        ),
    )
    ttsService?.let { service ->
        service.updateMetadata(GlobalTtsOverlay.mediaSubtitle(snapshot), snapshot.chapterTitle)
        if (service.foregroundStarted) service.refreshNotification()
    }
    refreshTtsUi()
}
