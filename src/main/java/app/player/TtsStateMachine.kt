/*
 * Guards one playback state with a fixed table of allowed moves and, on each accepted move, fans
 * the change out to the registered holders. canTransitionTo and transitionTo both read
 * currentState under this object's monitor, so the check and the write in transitionTo happen as
 * one step. currentState is also @Volatile, so threads reading it outside the lock still see the
 * latest value. After a successful change, notifyListeners runs while the lock is still held. It
 * walks each PlayerHolder, may log a diagnostic snapshot of that holder's player, and then calls
 * every state listener of that player.
 */
package app.player

import app.analytics.PlaybackSnapshot
import app.analytics.TtsDiagnostics
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LogLevel2
import v9.Logger2
import java.util.concurrent.CopyOnWriteArrayList
import tts.PlayerHolder

/**
 * TTS 有限狀態機
 *
 * 管理 [PlayerState] 狀態轉換，
 * 負責狀態機定義與狀態相關事件分發（[notifyListeners]）。
 */
internal class TtsStateMachine {

    /** 狀態變更監聽器清單 */
    internal val listeners = CopyOnWriteArrayList<PlayerHolder>()

    /** 目前播放狀態 */
    @Volatile
    internal var currentState = PlayerState.IDLE

    /**
     * 有限狀態機轉換表
     *
     * 定義每個狀態允許轉換到的目標狀態集合。
     *
     * **合法轉換路徑**：
     * - [PlayerState.IDLE]    → LOADING
     * - [PlayerState.LOADING] → PLAYING / PAUSED / ERROR
     * - [PlayerState.PLAYING] → PAUSED / BUFFERING / LOADING / ERROR
     * - [PlayerState.PAUSED]  → PLAYING / LOADING / ERROR
     * - [PlayerState.BUFFERING] → PLAYING / PAUSED / LOADING / ERROR
     * - [PlayerState.ERROR]   → LOADING
     *
     * @see PlayerState
     */
    private val transitionTable: Map<PlayerState, Set<PlayerState>> = mapOf(
        PlayerState.IDLE to setOf(PlayerState.LOADING),
        PlayerState.LOADING to setOf(PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.ERROR),
        PlayerState.PLAYING to setOf(PlayerState.PAUSED, PlayerState.BUFFERING, PlayerState.LOADING, PlayerState.ERROR),
        PlayerState.PAUSED to setOf(PlayerState.PLAYING, PlayerState.LOADING, PlayerState.ERROR),
        PlayerState.BUFFERING to setOf(PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.LOADING, PlayerState.ERROR),
        PlayerState.ERROR to setOf(PlayerState.LOADING)
    )

    /**
     * 檢查是否可以轉換到目標狀態
     *
     * @param targetState 目標狀態
     * @return true 表示允許轉換，false 表示禁止
     */
    internal fun canTransitionTo(targetState: PlayerState): Boolean =
        synchronized(this) { transitionTable[currentState]?.contains(targetState) == true }

    /**
     * 狀態轉換
     *
     * 在轉換表允許的情況下將目前狀態更新為 [targetState]，
     * 並在成功後通知所有監聽器。
     *
     * @param targetState 目標狀態
     * @param reason 轉換原因（用於日誌輸出，說明狀態轉換的語義）
     * @return true 表示轉換成功，false 表示轉換被拒絕
     */
    internal fun transitionTo(targetState: PlayerState, reason: String): Boolean =
        synchronized(this) {
            // A target that is missing from the current state's set is refused, and so is a
            // current state with no entry, because null is not true. For example, IDLE → PLAYING
            // is rejected since IDLE only allows LOADING. A move to the same state, such as
            // PLAYING → PLAYING, is always refused because no set contains its own key.
            if (transitionTable.get(currentState)?.contains(targetState) != true) {
                Logger2.warn(
                    "TtsStateMachine",
                    "非法狀態轉換: ${this.currentState} → $targetState (原因: $reason)"
                )
                // Returns from the whole inline synchronized block, releasing the lock, with no
                // state change and no notification.
                return false
            }
            // Captured before the overwrite so listeners receive both the old and the new state.
            val oldState = this.currentState
            this.currentState = targetState
            Logger2.debug("TtsStateMachine", "狀態轉換: $oldState → $targetState (原因: $reason)")
            // Runs inside the lock. A listener on the same thread that calls transitionTo
            // re-enters the monitor, and its nested notification finishes before this one
            // continues.
            notifyListeners(oldState, targetState)
            true
        }

    /**
     * 通知所有監聽器狀態已變更
     */
    private fun notifyListeners(oldState: PlayerState, newState: PlayerState) {
        // CopyOnWriteArrayList iterates over a snapshot, so holders added or removed during the
        // loop do not disturb it.
        for (holder in listeners) {
            val listener = holder.player
            // 記錄狀態轉換診斷事件
            val logger = TtsDiagnostics.logger
            // When the sink is disabled, no snapshot is built and nothing is logged; the state
            // listeners below are still called.
            if (logger.sink.enabled) {
                val snapshot = PlaybackSnapshot(
                    listener.diagnosticBook(),
                    listener.generation,
                    listener.isActive,
                    listener.chapterIndex,
                    listener.sentenceIndex
                )
                // The log context takes the book and file ids and the generation from the
                // snapshot. The message lambda writes the transition plus the snapshot text under
                // "msg".
                logger.sink.log(
                    "reader.tts.playback_state",
                    level = LogLevel2.DEBUG,
                    context = DiagnosticContext(
                        bookId = snapshot.book.bookId,
                        fileId = snapshot.book.fileId,
                        generation = snapshot.generation
                    )
                ) { it["msg"] = "狀態轉換: $oldState → $newState ($snapshot)" }
            }
            // Each holder's player may carry several state listeners, and every one of them
            // receives the same old/new pair, in list order.
            for (listener2 in listener.stateListeners) {
                listener2.onStateChanged(oldState, newState)
            }
        }
    }
}
