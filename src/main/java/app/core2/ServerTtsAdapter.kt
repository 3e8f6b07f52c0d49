package app.core2

import app.tts6.FetchOptions
import speech.SpeechTtsAudio
import speech.SpeechTtsClient
import speech.SpeechTtsSynthesisRequest

/** The server TTS engine's access to the SDK's speech client ([target]). */
class ServerTtsAdapter(val target: SpeechTtsClient) {

    /**
     * The audio of [text] in voice [voiceId] for book [bookId]. Playback (the first flag of
     * [options] set) shares the cached or in-flight synthesis of the same voice and text; the
     * recovery probe (flag clear) asks the server afresh.
     */
    suspend fun fetchServerAudio(bookId: String, voiceId: String, text: String, options: FetchOptions): SpeechTtsAudio? {
        target.startTimeMs.set(System.currentTimeMillis())
        val request = SpeechTtsSynthesisRequest(bookId, voiceId, text)
        return if (options.forRecovery) target.cache.synthesize(request) else target.cache.forceRefresh(request)
    }
}
