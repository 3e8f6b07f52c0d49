package speech

import app.sync3.LanguageFetchCoroutine
import app.vault.SessionGuard
import app.vault.UserScope
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runInterruptible
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import tts.TtsAudioResult
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * The SDK's cloud speech client: synthesis through POST /v1/speech/tts/synthesize (the
 * [synthesizer] with its retry policy, behind the per-user [cache]) and the voice catalogue
 * through GET /v1/speech/tts/voices ([voiceRepository], cached per language in [preferences]).
 * Requests go to the SDK's [apiHost] with the signed-in user's [accessToken].
 */
class SpeechTtsClient(
    private val apiHost: () -> String,
    private val accessToken: suspend () -> String?,
    private val refreshToken: suspend () -> Boolean,
    val isLoggedIn: () -> Boolean,
    private val currentUserId: () -> String,
    preferences: PublicationProfileStore,
) {
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** When the latest synthesis request was started (ms since the epoch); 0 before the first. */
    val startTimeMs = AtomicLong(0L)

    internal val synthesizer = SpeechTtsSynthesizer(this)

    /** The user's session for the [cache]: the signed-in user id and the session counters, read under the guard's lock. */
    private fun currentScope(): UserScope = SessionGuard.runLocked {
        UserScope(currentUserId(), SessionGuard.generation, null, SessionGuard.signal)
    }

    internal val cache = SpeechTtsCache(scope, { _, request, _ -> synthesizer.synthesize(request) }, ::currentScope)

    internal val voiceRepository = SpeechTtsVoiceRepository(LanguageFetchCoroutine(this), preferences)

    /**
     * Sends [body] (the JSON synthesis request) and reads at most [maxBytes] + 1 bytes of the
     * answer; a body declared longer than [maxBytes] is not read and comes back as [maxBytes] + 1
     * zero bytes. Without a signed-in user nothing is sent: the answer is a 200 carrying the errno
     * 527 envelope.
     */
    suspend fun requestTtsAudio(body: ByteArray, maxBytes: Int): TtsAudioResult {
        if (!isLoggedIn()) {
            return TtsAudioResult(200, JSON_TYPE, null, "{\"errno\":527,\"msg\":\"login required\"}".encodeToByteArray(), null, null, false)
        }
        val traceId = UUID.randomUUID().toString()
        val request = authorized(Request.Builder(), traceId)
            .url(apiHost().trimEnd('/') + "/v1/speech/tts/synthesize")
            .header("Accept", "audio/mpeg, $JSON_TYPE")
            .header("Cache-Control", "no-store")
            .post(body.toRequestBody(JSON_TYPE.toMediaType()))
            .build()
        return runInterruptible(Dispatchers.IO) {
            http.newCall(request).execute().use { response ->
                val limit = maxBytes.toLong()
                val declaredLength = response.header("Content-Length")?.toLongOrNull() ?: 0L
                val bytes = if (declaredLength > limit) {
                    ByteArray(maxBytes + 1)
                } else {
                    val source = response.body?.source()
                    source?.request(limit + 1)
                    source?.buffer?.let { it.readByteArray(minOf(it.size, limit + 1)) } ?: ByteArray(0)
                }
                TtsAudioResult(
                    response.code,
                    response.header("Content-Type"),
                    traceId,
                    bytes,
                    response.header("X-Audio-Duration-Ms")?.trim()?.toLongOrNull(),
                    response.header("X-Voice-Id")?.trim()?.takeIf { it.isNotEmpty() },
                    response.header("X-Tts-Cache")?.trim().equals("hit", ignoreCase = true),
                )
            }
        }
    }

    /**
     * One page of the voice catalogue: up to [limit] voices of [language] after [cursor], named in
     * [locale]. Throws [SpeechTtsException] when the server answers with an error.
     */
    suspend fun fetchVoicesPage(locale: String?, language: String, limit: Int, cursor: String?): SpeechTtsVoicesPage {
        val url = (apiHost().trimEnd('/') + "/v1/speech/tts/voices").toHttpUrl().newBuilder().apply {
            locale?.takeIf { it.isNotEmpty() }?.let { addQueryParameter("locale", it) }
            addQueryParameter("language", language)
            addQueryParameter("limit", limit.toString())
            cursor?.takeIf { it.isNotEmpty() }?.let { addQueryParameter("cursor", it) }
        }.build()
        val request = authorized(Request.Builder(), UUID.randomUUID().toString()).url(url).get().build()
        val text = runInterruptible(Dispatchers.IO) {
            http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw SpeechTtsException(response.code, "voices status=${response.code}", true)
                }
                response.body?.string().orEmpty()
            }
        }
        val root = json.parseToJsonElement(text) as? JsonObject
            ?: throw SpeechTtsException(0, "unexpected voices response", true)
        val errno = (root["errno"] as? JsonPrimitive)?.intOrNull ?: 0
        if (errno != 200) {
            throw SpeechTtsException(errno, (root["msg"] as? JsonPrimitive)?.contentOrNull ?: "errno $errno", false)
        }
        val data = root["data"] ?: return SpeechTtsVoicesPage()
        return json.decodeFromJsonElement(SpeechTtsVoicesPageSerializer, data)
    }

    /** Renews the user's access token after a 401; true when a new token was obtained. */
    suspend fun refreshSession(): Boolean = refreshToken()

    private suspend fun authorized(builder: Request.Builder, traceId: String): Request.Builder {
        builder.header("X-WS-TraceId", traceId)
        accessToken()?.trim()?.takeIf { it.isNotEmpty() }?.let { builder.header("Authorization", "Bearer $it") }
        return builder
    }

    private companion object {
        private const val JSON_TYPE = "application/json"
        private val json = Json { ignoreUnknownKeys = true }
    }
}
