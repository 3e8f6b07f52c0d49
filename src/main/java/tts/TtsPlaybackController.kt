package tts

import android.content.Context
import app.analytics.TtsDiagnosticBook
import app.audio.AudioTrackPlayer
import app.player.PlayerState
import app.player.TtsStateMachine
import app.tts3.VoiceManager
import app.engine.EngineKind
import com.pelnetec.talnenia.R
import speech.VoiceMode
import app.tts2.TtsTextFormat
import app.tts3.LocalTtsUnavailableReason
import app.tts3.VoiceDataState
import app.tts3.VoiceProfile
import app.tts5.TtsAnalyticsTracker
import app.tts6.TtsEngine2
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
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
 * A chapter is split into sentences; each is synthesized by the engine and written to the player
 * in turn off the main thread, moving the position fields below as it goes.
 */
class TtsPlaybackController internal constructor(
    val context: Context,
    val engine: TtsEngine2,
    val player: AudioTrackPlayer,
    internal val stateMachine: TtsStateMachine,
    val voiceManager: VoiceManager,
    val settings: TtsSettings,
    val analytics: TtsAnalyticsTracker,
    val voices: TtsVoiceLists,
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

    /** The sentences of the chapter being read, in reading order; empty while none is loaded. */
    @Volatile
    var sentences: List<String> = emptyList()
        private set

    /** Where each of [sentences] starts in the chapter text (UTF-16 offsets). */
    @Volatile
    private var sentenceStarts: IntArray = IntArray(0)

    /** Sentence indexes that are passed over without being spoken. */
    @Volatile
    private var skipIndices: Set<Int> = emptySet()

    @Volatile
    private var chapterLength: Int = 0

    /** Code of the last playback error (see PlaybackUtils.createError), 0 while there was none. */
    @Volatile
    var lastErrorCode: Int = 0

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var speakJob: Job? = null

    fun currentChapterIndex(): Int = chapterIndex

    fun currentSentenceIndex(): Int = sentenceIndex

    /** Start offset of the current sentence in the chapter text, or -1 when there is none. */
    fun sentenceStart(): Int = sentenceStarts.getOrElse(sentenceIndex) { -1 }

    /** End offset (exclusive) of the current sentence in the chapter text, or -1 when there is none. */
    fun sentenceEnd(): Int {
        val index = sentenceIndex
        val parts = sentences
        val starts = sentenceStarts
        return if (index in parts.indices && index < starts.size) starts[index] + parts[index].length else -1
    }

    /** Whether the controller is reading chapter [chapter] of book [book]. */
    fun isOnChapter(chapter: Int, book: String): Boolean = chapterIndex == chapter && bookId == book

    fun currentVoiceId(): String = settings.voiceId

    fun currentEngineId(): String = engine.engineId

    /** The name shown for the engine that speaks. */
    val engineDisplayName: String
        get() = TtsTextFormat.modelName(context, engine.engineId)

    /** The kind of engine that speaks: the cloud engine reads with the server's AI voices. */
    fun engineKind(): EngineKind = if (engine.engineId == "server_tts") EngineKind.AI else EngineKind.SYSTEM

    /** True when the device engine speaks but has no offline Chinese voice installed. */
    fun needsVoicePack(): Boolean = engineKind() == EngineKind.SYSTEM &&
        voiceManager.getOfflineAvailability()?.reason == LocalTtsUnavailableReason.NO_OFFLINE_VOICE

    /**
     * What the voice picker tells about installing voice data: a hint for the engine (no voice id)
     * when [needsVoicePack], else a hint for the selected voice when its data is not installed
     * (looked up in [voices], or in all voices when that is empty); null when nothing is missing.
     * [recheck] checks the engine again first.
     */
    fun voiceAvailability(voices: List<VoiceProfile>, recheck: Boolean): VoiceAvailability {
        if (recheck) voiceManager.checkEngineState()
        if (needsVoicePack()) return VoiceAvailability(VoiceInstallHint(null))
        val voiceId = currentVoiceId()
        val selected = voices.ifEmpty { this.voices.availableVoices() }
            .firstOrNull { it.voiceId == voiceId || it.engineVoiceName == voiceId }
        return VoiceAvailability(
            selected?.takeIf { it.availability == VoiceDataState.NOT_INSTALLED }?.let { VoiceInstallHint(it.voiceId) },
        )
    }

    /**
     * Whether [voiceId] can be chosen: a cloud voice ("server:" id) needs a signed-in user with the
     * cloud catalogue; any other non-blank id is a device voice.
     */
    fun supportsVoice(voiceId: String): Boolean = voiceId.isNotBlank() &&
        (!voiceId.startsWith("server:") || voiceManager.voiceCache?.isLoggedIn == true)

    /**
     * Makes [voiceId] the voice to read with (from the next sentence on) and records the change.
     * The result's message is a notice for the user, null when there is none.
     */
    fun selectVoice(voiceId: String): VoiceSelectionResult {
        val previous = currentVoiceId()
        // The chosen voice also chooses the source: a cloud voice ("server:" id) the cloud, any
        // other the device engine.
        settings.setManualPlaybackVoice(voiceId, voiceId.removePrefix("server:").takeIf { voiceId.startsWith("server:") && it.isNotEmpty() })
        voiceManager.switchVoice(voiceId)
        analytics.trackVoiceChange(previous, voiceId, settings.playbackSource, true)
        return VoiceSelectionResult(null)
    }

    /** Sets the reading speed for the sentences synthesized from now on. */
    fun setSpeechRate(speed: Float) {
        settings.prefs.edit().putFloat("tts_speed", speed).apply()
    }

    /**
     * Whether any sentence has been heard since playback was last started; automatic
     * continuations into the next chapter keep it.
     */
    @Volatile
    var hasPlaybackProgressSinceAutoStart: Boolean = false
        private set

    /** The book file the next chapters are read from (its open store and path). */
    @Volatile
    var bookStore: java.io.Closeable? = null

    @Volatile
    var bookPath: String? = null

    /** Sets the book whose chapters are read next. */
    fun attachBook(store: java.io.Closeable?, path: String?) {
        bookStore = store
        bookPath = path
    }

    /** Where the chapter being read sits in the book, and its title. */
    @Volatile
    var chapterHref: String? = null

    @Volatile
    var chapterTitle: String? = null

    /**
     * The reader page whose text the reading of a chapter continues from (the reader sets it with
     * the chapter it starts); null when the reading does not continue a page.
     */
    @Volatile
    internal var continuation: app.speech.text.TtsPageContinuation? = null

    /** Whether [continuation] belongs to the chapter being read. */
    val continuationActive: Boolean get() = continuation?.chapterIndex == chapterIndex

    /**
     * Reads [text] as chapter [chapter] of the book read under [resourceId] (its file id), from
     * sentence [startSentence] on, passing over the sentences in [skipIndices]; the cloud engine asks
     * for the audio of [bookResourceId], the book's resource id. An automatic continuation from chapter
     * [autoContinueFrom] does not start when playback has been paused or moved to another chapter
     * since it was dispatched. Returns false when nothing started; an empty chapter reports error
     * 1002.
     */
    fun playChapter(
        resourceId: String,
        chapter: Int,
        startSentence: Int,
        text: String,
        href: String?,
        title: String?,
        skipIndices: Set<Int> = emptySet(),
        autoContinueFrom: Int? = null,
        bookResourceId: String = resourceId,
    ): Boolean {
        if (autoContinueFrom != null &&
            (state.value == PlayerState.PAUSED || !isOnChapter(autoContinueFrom, resourceId))
        ) {
            return false
        }
        cancelSpeech()
        if (autoContinueFrom == null) hasPlaybackProgressSinceAutoStart = false
        chapterHref = href
        chapterTitle = title
        val skip = skipIndices
        val chapterChanged = chapter != chapterIndex || resourceId != bookId
        val (parts, starts) = splitSentences(text)
        bookId = resourceId
        // The cloud engine requests the audio of this book's text.
        engine.setResourceId(bookResourceId)
        chapterIndex = chapter
        sentences = parts
        sentenceStarts = starts
        this.skipIndices = skip
        chapterLength = text.length
        positionMs = 0L
        lastErrorCode = 0
        if (chapterChanged) notifyListeners { it.onChapterChanged(chapter) }
        moveTo(PlayerState.LOADING, "play_chapter")
        if (parts.isEmpty()) {
            sentenceIndex = -1
            fail(1002, "empty chapter")
            return false
        }
        sentenceIndex = startSentence.coerceIn(0, parts.size - 1)
        speakFrom(sentenceIndex)
        return true
    }

    /** Stops the audio and keeps the position, so [resume] goes on with the current sentence. */
    fun pause() {
        val current = state.value
        if (current != PlayerState.PLAYING && current != PlayerState.BUFFERING && current != PlayerState.LOADING) return
        cancelSpeech()
        moveTo(PlayerState.PAUSED, "pause")
    }

    /** Goes on from the current sentence after [pause]; not while a resume hold is taken. */
    fun resume() {
        if (resumeHolds.isNotEmpty()) return
        if (state.value != PlayerState.PAUSED || sentenceIndex !in sentences.indices) return
        moveTo(PlayerState.LOADING, "resume")
        speakFrom(sentenceIndex)
    }

    /** Resume holds taken by [pendingResumeToken], by token, with their book. */
    private val resumeHolds = java.util.concurrent.ConcurrentHashMap<Int, String>()

    private val lastResumeToken = java.util.concurrent.atomic.AtomicInteger()

    /**
     * Takes a hold on [resume] while a chapter switch the user asked for in book [resourceId] is
     * pending, so a resume that comes in meanwhile (a play button, focus regained) does not restart
     * the chapter being left. Null when the controller is not reading that book (nothing to hold).
     * The switch gives the hold back with [releaseResumeToken] when it has ended, however it ended.
     */
    fun pendingResumeToken(resourceId: String): Int? {
        if (bookId != resourceId || !isActive) return null
        val token = lastResumeToken.incrementAndGet()
        resumeHolds[token] = resourceId
        return token
    }

    /** Gives back the resume hold [token] taken by [pendingResumeToken]. */
    fun releaseResumeToken(token: Long) {
        resumeHolds.remove(token.toInt())
    }

    /** Ends the session: the audio stops and the chapter is dropped; the state goes back to IDLE. */
    fun stop() {
        cancelSpeech()
        continuation = null
        sentences = emptyList()
        sentenceStarts = IntArray(0)
        skipIndices = emptySet()
        chapterIndex = -1
        sentenceIndex = -1
        positionMs = 0L
        // The state machine has no transition into IDLE, so the end of a session is set here.
        val old = synchronized(stateMachine) {
            stateMachine.currentState.also { stateMachine.currentState = PlayerState.IDLE }
        }
        if (old != PlayerState.IDLE) notifyListeners { it.onStateChanged(old, PlayerState.IDLE) }
    }

    /** Ends the running speech of an older session: later sentences of it are never spoken. */
    private fun cancelSpeech() {
        generation++
        speakJob?.cancel()
        speakJob = null
        engine.stop()
        player.stop()
    }

    /** Synthesizes and plays the sentences from [start] on, off the main thread. */
    private fun speakFrom(start: Int) {
        val session = generation
        val parts = sentences
        val starts = sentenceStarts
        val skip = skipIndices
        speakJob = scope.launch {
            if (!engine.isInitialized() && !engine.initialize()) {
                if (generation == session) fail(1001, context.getString(R.string.tts_playback_failed_tip))
                return@launch
            }
            var started = false
            for (index in start until parts.size) {
                ensureActive()
                if (generation != session) return@launch
                if (index in skip) continue
                sentenceIndex = index
                var samples = engine.synthesize2(settings.speed, parts[index])
                if (generation != session) return@launch
                if (samples == null && engineKind() == EngineKind.AI) {
                    // The cloud voice could not read it. Under AUTO the device engine reads on
                    // (VoiceManager.getEngineType); under any other source the cloud source is
                    // unavailable and playback ends.
                    if (settings.playbackSource != VoiceMode.AUTO) {
                        fail(1005, context.getString(R.string.tts_cloud_source_unavailable))
                        return@launch
                    }
                    voiceManager.serverReady = true
                    samples = engine.synthesize2(settings.speed, parts[index])
                    if (generation != session) return@launch
                }
                if (samples == null) {
                    fail(1003, context.getString(R.string.tts_playback_failed_tip))
                    return@launch
                }
                if (!started) {
                    started = true
                    moveTo(PlayerState.PLAYING, "first_audio")
                }
                val rate = engine.getSampleRate()
                val result = player.play(samples, rate)
                if (generation != session) return@launch
                if (!result.isSuccess) {
                    fail(1003, context.getString(R.string.tts_playback_failed_tip))
                    return@launch
                }
                hasPlaybackProgressSinceAutoStart = true
                if (rate > 0) positionMs += samples.size * 1000L / rate
                val end = starts[index] + parts[index].length
                // The next sentence is the current one as the progress is told, so listeners see what is read now.
                (index + 1 until parts.size).firstOrNull { it !in skip }?.let { sentenceIndex = it }
                notifyListeners { it.onProgress(end.toLong(), chapterLength.toLong()) }
            }
            if (generation == session) notifyListeners { it.onChapterExhausted(chapterIndex) }
        }
    }

    private fun moveTo(target: PlayerState, reason: String) {
        if (stateMachine.currentState != target) stateMachine.transitionTo(target, reason)
    }

    private fun fail(code: Int, message: String) {
        lastErrorCode = code
        // Listeners hear of the error while the session is still live; the cleanup comes with the move to ERROR.
        notifyListeners { it.onError(code, message) }
        moveTo(PlayerState.ERROR, message)
    }

    private inline fun notifyListeners(event: (TtsPlaybackStateListener) -> Unit) {
        for (listener in stateListeners) {
            if (listener.isEnabled()) event(listener)
        }
    }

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

        /**
         * Splits [text] into sentences after each sentence-ending mark, taking the closing quotes
         * and brackets that follow it along; blank pieces are dropped. Returns the sentences
         * (trimmed) and where each starts in [text].
         */
        fun splitSentences(text: String): Pair<List<String>, IntArray> {
            val parts = ArrayList<String>()
            val starts = ArrayList<Int>()
            var begin = 0
            fun flush(end: Int) {
                var from = begin
                var to = end
                while (from < to && text[from].isWhitespace()) from++
                while (to > from && text[to - 1].isWhitespace()) to--
                if (from < to) {
                    parts.add(text.substring(from, to))
                    starts.add(from)
                }
                begin = end
            }
            var i = 0
            while (i < text.length) {
                val c = text[i]
                if (c in sentenceEndChars || c in strongPauseChars || c == '\n') {
                    var end = i + 1
                    while (end < text.length && (text[end] in trailingSkipChars || text[end] in strongPauseChars)) end++
                    flush(end)
                    i = end
                } else {
                    i++
                }
            }
            flush(text.length)
            return parts to starts.toIntArray()
        }
    }
}

/** The voice picker's note on voice data: [installHint] is null when nothing needs installing. */
class VoiceAvailability(val installHint: VoiceInstallHint?)

/** Voice data to install: for the voice [voiceId], or for the engine as a whole when null. */
class VoiceInstallHint(val voiceId: String?)

/** The outcome of choosing a voice: [message] is a notice to show, null when there is none. */
class VoiceSelectionResult(val message: String?)
