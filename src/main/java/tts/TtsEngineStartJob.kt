/*
 * Starts TTS playback for a page. Blank text with a snapshot goes to empty-page handling on the
 * main thread. Otherwise the job waits for the engine, initializes it and passes the page
 * arguments to startPlayback.
 */
package tts

import app.tts.TtsPageTextSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 引擎初始化 + 播放启动任务
 *
 * 空白页交给主线程处理；否则等待引擎就绪、初始化引擎后开始播放。
 */
internal suspend fun CoroutineScope.ttsEngineStartJob(
    config: TtsPageTextSnapshot?,
    text: String,
    controller: TtsPlaybackController,
    startIndex: Int,
    currentIndex: Int,
    condition: Boolean,
    resId: String,
    liveData: String,
    chapterIndex: Int,
    pageIndex: Int,
    startOffset: Int,
    endOffset: Int,
    autoContinue: Boolean,
    readerActionCallback: Set<Any>,
    payload: List<Any>,
    samples: PlaybackRequest?
) {
    // Blank text without a snapshot falls through to the engine path.
    if (config != null && text.isBlank()) {
        withContext(Dispatchers.Main) {
            controller.executeEmptyPagePlayback(startIndex, currentIndex)
        }
        return
    }

    val engineState = controller.awaitEngineReady(currentIndex, condition)
    if (engineState != EngineState.READY) return
    val engineReady = controller.initializeEngine()
    // Checked after initialization, so a session replaced meanwhile neither shows an error nor
    // starts playback.
    if (!controller.isActiveIndex(currentIndex)) return
    if (!engineReady) {
        controller.showError("TTS 引擎初始化失败", 1001, null)
        return
    }

    controller.ensureStarted()
    controller.startPlayback(
        resId,
        text,
        liveData,
        startIndex,
        chapterIndex,
        pageIndex,
        startOffset,
        endOffset,
        autoContinue,
        readerActionCallback,
        payload,
        currentIndex
    )

    // Clears activeOwner only if it is still this request, compared by identity, leaving a newer
    // owner untouched.
    if (controller.activeOwner === samples) {
        controller.activeOwner = null
    }
}
