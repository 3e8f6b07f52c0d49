package tts

import android.content.Context
import app.analytics.TtsDiagnosticBook
import app.audio.AudioTrackPlayer
import app.player.PlayerState
import app.player.TtsStateMachine
import app.store.PayPalPaymentManager
import app.tts3.VoiceManager
import app.tts5.TtsAnalyticsTracker
import app.tts6.TtsEngine2
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import playback.TtsPlaybackStateListener
import tts2.TtsSettings

/**
 * The process-wide TTS playback controller that [TtsSingleton] builds: it owns the engine, the
 * audio player and the playback state machine, and tells its [stateListeners] about every state
 * change.
 *
 * This first version carries the state and listener side that the screens use (BaseActivity and
 * the global overlay); the sentence pipeline that drives the engine and the player fills in the
 * position fields below as it plays.
 */
class TtsPlaybackController internal constructor(
    val context: Context,
    val engine: TtsEngine2,
    val player: AudioTrackPlayer,
    internal val stateMachine: TtsStateMachine,
    val voiceManager: VoiceManager,
    val settings: TtsSettings,
    val analytics: TtsAnalyticsTracker,
    val voices: PayPalPaymentManager,
) {
    /** Listeners told about state changes, in registration order; safe to change while notifying. */
    val stateListeners = CopyOnWriteArrayList<TtsPlaybackStateListener>()

    private val mutableState = MutableStateFlow(stateMachine.currentState)

    /** The current playback state, as the state machine last moved it. */
    val state: StateFlow<PlayerState> = mutableState.asStateFlow()

    /** Book and file being read; blank while nothing has been loaded. */
    @Volatile
    var bookId: String = ""

    @Volatile
    var fileId: String = ""

    /** Bumped for every new playback session, so late events of an older session can be told apart. */
    @Volatile
    var generation: Long = 0L

    @Volatile
    var chapterIndex: Int = -1

    @Volatile
    var sentenceIndex: Int = -1

    /** Position in the current chapter in milliseconds, as playback last reported it. */
    @Volatile
    var positionMs: Long = 0L

    val isActive: Boolean get() = isActiveState(state.value)

    /** Keeps [state] in step with the state machine; registered ahead of every other listener. */
    private val stateMirror = object : TtsPlaybackStateListener {
        override fun onStateChanged(oldState: PlayerState, newState: PlayerState) {
            mutableState.value = newState
        }

        override fun onProgress(offsetUtf16: Long, totalUtf16: Long) = Unit

        override fun onChapterChanged(newChapter: Int) = Unit

        override fun onChapterExhausted(currentChapter: Int) = Unit

        override fun onError(code: Int, msg: String) = Unit

        override fun onAudioFocusDuck() = Unit

        override fun onAudioFocusRestore() = Unit

        override fun isEnabled(): Boolean = true
    }

    init {
        stateListeners.add(stateMirror)
        stateMachine.listeners.add(PlayerHolder(this))
    }

    fun diagnosticBook(): TtsDiagnosticBook = TtsDiagnosticBook(bookId, fileId)

    fun removeStateListener(listener: TtsPlaybackStateListener) {
        stateListeners.remove(listener)
    }

    /**
     * Gives [listener] the current state at once, as a change from the state to itself, so a
     * listener attached late does not wait for the next transition. A disabled listener gets
     * nothing.
     */
    fun dispatchCurrentState(listener: TtsPlaybackStateListener) {
        if (!listener.isEnabled()) return
        val current = state.value
        listener.onStateChanged(current, current)
    }

    /** Playback position in the current chapter in milliseconds. */
    fun currentProgress(): Long = positionMs

    companion object {
        const val TAG = "TtsPlaybackController"

        /** Closing quotes and brackets: passed over when looking for a sentence's last mark. */
        val trailingSkipChars = setOf('」', '』', '”', '’', '"', '\'', '）', ')', '】', ']', '》', '〉', '〕', '}')

        /** Marks that end a sentence with the longest pause. */
        val strongPauseChars = setOf('。', '！', '？', '!', '?', '…')

        val sentenceEndChars = setOf('。', '？', '！', '?', '!', '；', ';', '.', '．')

        val clausePauseChars = setOf('：', ':', '—', '～', '~')

        val weakPauseChars = setOf('，', ',', '、', '·')

        /** Characters not spoken, so not counted when estimating how long a sentence takes. */
        val countSkipChars: Set<Char> = trailingSkipChars + strongPauseChars + sentenceEndChars +
            clausePauseChars + weakPauseChars + setOf('「', '『', '“', '‘', '（', '(', '【', '[', '《', '〈', '〔', '{', '-')

        /** IDLE and ERROR are the only states without a live playback session. */
        @JvmStatic
        fun isActiveState(state: PlayerState): Boolean = PlaybackUtils.isActiveState(state)
    }
}
