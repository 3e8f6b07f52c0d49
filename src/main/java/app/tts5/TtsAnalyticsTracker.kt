package app.tts5

import android.os.SystemClock
import speech.SpeechTtsEvents
import speech.TtsState
import speech.VoiceMode
import stats.CloudStats
import v9.Logger2
import voice.VoiceProvider

/**
 * TTS analytics tracker.
 * Reports the V1_TTS_* events of a playback session:
 * - First audio and session end
 * - Voice change and chapter navigation
 * - Cloud request summary and AI vs local playback time
 */

class TtsAnalyticsTracker(
    private val cloudStats: CloudStats,
    /** Whether events are sent while no session is active. */
    private val isEnabled: () -> Boolean,
    /** Time source in milliseconds. */
    private val clock: () -> Long = { SystemClock.elapsedRealtime() },
    /** Receives the event name and its alternating key/value properties. */
    private val eventSink: (String, Array<String>) -> Unit = { name, props ->
        CrashlyticsReporter.instance.logEvent(name, *props)
    }
) {

    /** Current playback session ID, cleared when the session ends. */
    @Volatile
    var sessionId: String? = null

    /** Session start time, for computing firstAudioMs. */
    var requestStartMs: Long = 0L

    /** Whether the first audio event has been emitted (V1_TTS_First_Audio). */
    @Volatile
    var firstAudioRecorded: Boolean = false

    // -- Audio mix tracking --
    /** Start time of current playback segment (set on play, cleared on pause). */
    var playStartMs: Long = 0L

    /** Cumulative playback duration of the session. */
    var playDurationMs: Long = 0L

    /** Whether audio is currently playing. */
    var playing: Boolean = false
    // Added to the summary and end events only when non-null.
    var playbackMode: VoiceMode? = null

    // -- Playback proportion + engine switches --
    /** AI playback duration. */
    var aiPlayMs: Long = 0L

    /** Local playback duration. */
    var localPlayMs: Long = 0L

    /** Current audio engine: "server_tts" (AI) or "system_tts" (local). */
    var engine: String = "system_tts"

    /**
     * Accumulates playback time for current engine segment (internal, must be called with lock held).
     */
    private fun accumulatePlayTime(nowMs: Long) {
        // Needs playStartMs set to the segment start; the whole segment goes to the engine current
        // at call time, so callers must flush before switching engines.
        val seg = nowMs - playStartMs
        playDurationMs += seg
        // Any engine other than "server_tts" counts as local.
        if (engine == "server_tts") aiPlayMs += seg else localPlayMs += seg
    }

    companion object {
        private const val TAG = "TtsAnalyticsTracker"

        /**
         * Lowercased enum names, for matching lowercase status strings.
         */
        @JvmField
        val TRANSIENT_STATUSES: Set<String> = setOf(
            TtsState.WAITING_AI.name.lowercase(),
            TtsState.UNAVAILABLE.name.lowercase()
        )
    }

    /**
     * End session: emit the cloud summary and V1_TTS_End, then clear the session ID.
     */
    @Synchronized
    fun endSession(playbackSpeed: String, completed: Boolean) {
        // No-op without an active session, so a second end emits nothing.
        val id = sessionId ?: return
        // Flush the open segment first so the reported durations include it.
        pausePlayback()
        Logger2.info(TAG, "endSession: sessionId=$id, duration=${playDurationMs}ms, completed=$completed")
        // The summary goes out before V1_TTS_End, under the same session id.
        reportCloudSummary(id)
        eventSink("V1_TTS_End",
            arrayOf(
                "TtsSessionId", id,
                "PlayDurationMs", playDurationMs.toString(),
                "IsCompleted", completed.toString(),
                "PlaybackRate", playbackSpeed
            ) + buildPlayProps()
        )
        // After this, recordFirstAudio and endSession do nothing until a new id is set.
        sessionId = null
    }

    /**
     * Pauses playback and accumulates the time played since the last resume.
     */
    @Synchronized
    fun pausePlayback() {
        if (!playing) return
        playing = false
        // A playStartMs of 0 means no segment start is known, so nothing is accumulated.
        if (playStartMs > 0) {
            accumulatePlayTime(clock())
            playStartMs = 0L
        }
    }

    @Synchronized
    fun resumePlayback() {
        if (playing) return // already playing, ignore duplicate resume
        playing = true
        playStartMs = clock()
    }

    @Synchronized
    fun recordFirstAudio() {
        // Emits at most once per session, and only while a session id is set.
        val id = sessionId ?: return
        if (firstAudioRecorded) return
        firstAudioRecorded = true
        // E.g. requestStartMs 1000 and clock 1450 give firstAudioMs 450.
        val firstAudioMs = clock() - requestStartMs
        Logger2.info(TAG, "recordFirstAudio: sessionId=$id, firstAudioMs=$firstAudioMs")
        eventSink("V1_TTS_First_Audio", arrayOf(
            "TtsSessionId", id,
            "TtsFirstAudioMs", firstAudioMs.toString()
        ))
    }

    /**
     * Emits V1_TTS_Cloud_Summary from the cloud request stats.
     * Skipped if there were no requests.
     */
    fun reportCloudSummary(sessionIdOverride: String) {
        // takeAndReset means a later call reports only requests made after this one.
        val snap = cloudStats.takeAndReset()
        // With no requests no event is sent, though the stats were still reset.
        if (snap.requests == 0) return
        // Zero when there are no latency samples, avoiding division by zero.
        val avgLatency = if (snap.latencyCount == 0) 0L else snap.latencyTotalMs / snap.latencyCount
        val props = buildList {
            SpeechTtsEvents.addProperty(this, "TtsSessionId", sessionIdOverride)
            playbackMode?.let { SpeechTtsEvents.addProperty(this, "PlaybackMode", SpeechTtsEvents.toWireString(it)) }
            SpeechTtsEvents.addProperty(this, "ReqTotal", snap.requests)
            SpeechTtsEvents.addProperty(this, "ReqSuccess", snap.successes)
            SpeechTtsEvents.addProperty(this, "ReqCacheHit", snap.serverCacheHits)
            SpeechTtsEvents.addProperty(this, "FailNetwork", snap.failNetwork)
            SpeechTtsEvents.addProperty(this, "FailBusy", snap.failBusy)
            SpeechTtsEvents.addProperty(this, "FailAuth", snap.failAuth)
            SpeechTtsEvents.addProperty(this, "FailRejected", snap.failRejected)
            SpeechTtsEvents.addProperty(this, "FailServer", snap.failServer)
            SpeechTtsEvents.addProperty(this, "Retries", snap.retries)
            SpeechTtsEvents.addProperty(this, "LatencyAvgMs", avgLatency)
            SpeechTtsEvents.addProperty(this, "LatencyMaxMs", snap.latencyMaxMs)
            // Optional fields are added only when present; blank trace ids are left out.
            snap.lastFailErrno?.let { SpeechTtsEvents.addProperty(this, "LastFailErrno", it.toInt()) }
            snap.lastFailTraceId?.takeIf { it.isNotBlank() }
                ?.let { SpeechTtsEvents.addProperty(this, "LastFailTraceId", it) }
        }.toTypedArray()
        eventSink("V1_TTS_Cloud_Summary", props)
    }

    /** Sends event [name] with its alternating key/value [props], under the same rule as every other event. */
    fun track(name: String, vararg props: String) = sendEvent(name, *props)

    private fun sendEvent(name: String, vararg props: String) {
        // Read once so the check and the attached property see the same value.
        val sid = sessionId
        val enabled = isEnabled()
        // Sent when a session is active or tracking is enabled; the session id is attached only if
        // present.
        if (sid == null && !enabled) return
        eventSink(name, buildList {
            if (sid != null) SpeechTtsEvents.addProperty(this, "TtsSessionId", sid)
            addAll(props.asList())
        }.toTypedArray())
    }

    // ======== Voice Change ========
    fun trackVoiceChange(fromVoiceId: String, toVoiceId: String, voiceMode: VoiceMode?, applyImmediately: Boolean) {
        // Picking the same voice is not a change, so nothing is sent.
        if (fromVoiceId == toVoiceId) return
        val props = buildList {
            // Ids starting with "server:" count as ai, others as local; ids are sent through
            // stripServerPrefix.
            addAll(listOf(
                "FromVoiceId", VoiceProvider.stripServerPrefix(fromVoiceId),
                "ToVoiceId", VoiceProvider.stripServerPrefix(toVoiceId),
                "FromVoiceSource", if (fromVoiceId.startsWith("server:")) "ai" else "local",
                "ToVoiceSource", if (toVoiceId.startsWith("server:")) "ai" else "local"
            ))
            voiceMode?.let { addAll(listOf("PlaybackMode", SpeechTtsEvents.toWireString(it))) }
            addAll(listOf("ApplyMode", if (applyImmediately) "immediate" else "preference_only"))
        }.toTypedArray()
        sendEvent("V1_TTS_Voice_Change", *props)
    }

    // ======== Chapter Navigate ========
    fun trackChapterNavigate(mode: String) {
        sendEvent("V1_TTS_Chapter_Navigate", "ChangeMethod", mode)
    }

    /** Playback mode (if known) followed by the AI and local playback durations. */
    private fun buildPlayProps(): Array<String> =
        (playbackMode?.let { arrayOf("PlaybackMode", SpeechTtsEvents.toWireString(it)) } ?: emptyArray()) +
            arrayOf("AiPlayMs", aiPlayMs.toString(), "LocalPlayMs", localPlayMs.toString())

    /**
     * Switches the current audio engine, crediting the time played so far to the previous one.
     *
     * @param newEngine "server_tts" / "system_tts"
     */
    @Synchronized
    fun changeEngine(newEngine: String) {
        // Same engine: no segment needs splitting.
        if (newEngine == engine) return
        // Credit the elapsed segment to the old engine, then restart it at the same instant so no
        // time is lost or counted twice. E.g. play at 1000, switch at 4000: 3000ms go to the old
        // engine and the new segment starts at 4000.
        if (playing && playStartMs > 0) {
            val now = clock()
            accumulatePlayTime(now)
            playStartMs = now
        }
        engine = newEngine
    }
}
