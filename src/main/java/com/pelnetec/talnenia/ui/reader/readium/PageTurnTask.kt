/*
 * Runs one of two delayed reader jobs on the activity, picked by the mode that the chosen
 * constructor sets. The page-turn job advances a whole page only while text-to-speech is playing
 * the open book with auto-turn on. It does not turn while a sentence is in progress, the overlay
 * is showing, or turns are blocked. The reset job ends a pending turn only if its token is still
 * the current one.
 */
package com.pelnetec.talnenia.ui.reader.readium

import v9.Logger2 as AppLogger
import app.player.PlayerState
import tts.TtsSingleton

class PageTurnTask private constructor(
    val mode: Int,
    val token: Long,
    val activity: ReadiumReaderActivity
) : Runnable {

    /**
     * Token-first argument order builds a reset task (mode 1); only the order of the two arguments
     * tells this constructor apart from the next.
     */
    constructor(token: Long, activity: ReadiumReaderActivity) : this(1, token, activity)

    /**
     * Activity-first argument order builds a page-turn task (mode 0).
     */
    constructor(activity: ReadiumReaderActivity, token: Long) : this(0, token, activity)

    override fun run() {
        when (mode) {
            0 -> handlePageTurn(activity, token)
            else -> handleReset(activity, token)
        }
    }

    private fun handlePageTurn(activity: ReadiumReaderActivity, scheduledTurnToken: Long) {
        // Cleared before any check, so the pending turn is dropped even when the guards below
        // return early.
        activity.pendingPageTurn = null

        val tts = if (TtsSingleton.isInitialized) {
            TtsSingleton.requireInstance()
        } else {
            null
        }

        if (tts == null || tts.bookId != activity.bookId) return

        val ttsMinimized = activity.isTtsOverlayShowing()
        // Marks the turn as deferred and still falls through, so the combined check below then
        // returns without turning.
        if (ttsMinimized) {
            activity.deferPageTurn = true
            AppLogger.log("ReadiumReaderActivity", "[READER] TTS overlay 显示，挂起跨页延迟翻页")
        }

        val listenIfEnabled = activity.ttsAutoTurn
        val listenSentenceSplit = activity.sentenceInProgress
        val chunksStateMap = tts.state.value
        val pageTurnBlocked = activity.isPageTurnBlocked()
        val ttsPlaying = chunksStateMap == PlayerState.PLAYING || chunksStateMap == PlayerState.BUFFERING

        if (pageTurnBlocked || !listenIfEnabled || listenSentenceSplit || ttsMinimized || !ttsPlaying) return

        val fragment = activity.navigator ?: return
        activity.deferPageTurn = false
        activity.setTtsHighlight(null)
        activity.goForward(fragment)

        AppLogger.log(
            "ReadiumReaderActivity",
            "[READER] TTS 跨页截断句延迟整页翻页(goForward) delay=" + scheduledTurnToken + "ms"
        )
    }

    private fun handleReset(activity: ReadiumReaderActivity, scheduledTurnToken: Long) {
        // A task whose token no longer matches belongs to a superseded turn and does nothing.
        if (scheduledTurnToken == activity.pendingTurnToken) {
            activity.finishTurn("service_rejected")
        }
    }
}
