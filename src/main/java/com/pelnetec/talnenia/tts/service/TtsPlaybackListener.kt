/*
 * Relays player events to TtsMediaService so that its wake lock, playback state, metadata and
 * notification follow the player. State and sentence callbacks may arrive on any thread; each
 * re-posts itself through service.handler onto the main thread and returns, so the service fields
 * are only changed there. A move to IDLE or ERROR removes the foreground notification and stops
 * the service, while other states refresh the notification. Sentence callbacks update the chapter
 * index and title when the chapter changes, then push the current playback state.
 */
package com.pelnetec.talnenia.tts.service

import android.app.Service
import android.os.Looper
import app.player.PlayerState
import tts.PlaybackListener
import tts.TtsSingleton

/**
 * TTS 播放监听器
 *
 * 监听 TtsController 的播放事件，同步到 MediaSession 并更新通知栏
 */
class TtsPlaybackListener(
    val service: TtsMediaService,
) : PlaybackListener {

    override fun onStateChanged(oldState: PlayerState, newState: PlayerState) {
        // Off the main thread the same call is re-posted and this invocation returns, so the work
        // below runs once, later, on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            service.handler.post {
                onStateChanged(oldState, newState)
            }
            return
        }
        // Wake lock and playback state are updated before the branch, so they also reflect IDLE
        // and ERROR before the service stops.
        service.updateWakeLock(newState)
        service.updatePlaybackState(newState)
        when (newState) {
            PlayerState.IDLE, PlayerState.ERROR -> {
                // foregroundStarted is reset to match the foreground notification being removed
                // below.
                service.foregroundStarted = false
                service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
                service.cancelNotification("terminal")
                service.stopSelf()
            }

            else -> {
                service.refreshNotification()
            }
        }
    }

    /** Delivers a state change that was captured earlier ([oldState]) against the state now current. */
    fun notifyState(oldState: PlayerState, newState: PlayerState) = onStateChanged(oldState, newState)

    /**
     * onStopped always posts, even from the main thread, so the wake lock release is deferred to a
     * later handler pass.
     */
    override fun onStopped() {
        service.handler.post {
            service.debouncedReleaseCpuWakeLock()
        }
    }

    override fun onSentence(utuId: Int, type: Int, sIdx: Int, eIdx: Int) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            service.handler.post {
                onSentence(utuId, type, sIdx, eIdx)
            }
            return
        }
        service.run {
            // 仅在单例已初始化时访问播放器
            if (TtsSingleton.isInitialized) {
                val oldUtuId = service.chapterIndex
                // 章节切换时更新章节信息
                if (utuId >= 0 && utuId != oldUtuId) {
                    val player = TtsSingleton.requireInstance()
                    service.chapterIndex = utuId
                    // 更新章节标题
                    val page = player.continuation
                    // The continuation page's displayText is used only while continuationActive is
                    // true and a page exists; otherwise the player's chapterTitle is used.
                    service.chapterTitle = if (player.continuationActive && page != null) {
                        page.displayText
                    } else {
                        player.chapterTitle
                    }
                    service.updateMetadata()
                }
            }
            // The state comes from TtsMediaService.getPlaybackState() rather than from the
            // callback arguments, and this runs even when the singleton is uninitialised.
            updatePlaybackState(TtsMediaService.getPlaybackState())
            refreshNotification()
        }
    }
}
