/*
 * Serves each language's TTS voices from an in-memory cache, backed by preferences storage and a
 * paged client fetch. getVoices holds the mutex while it looks up, refreshes, caches and persists,
 * then filters outside the lock. A failed refresh falls back to the last known list. Voice ids
 * held in pendingIds are hidden from results and from storage until a fetch returns them with an
 * acceptable status.
 */
package speech

import app.logging.EventLogger
import app.sync3.LanguageFetchCoroutine
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

internal class SpeechTtsVoiceRepository(
    private val client: LanguageFetchCoroutine,
    private val preferences: PublicationProfileStore,
) {
    /**
     * Supplies the fetch timestamps stored in cache entries and the current time for the TTL
     * check.
     */
    private val clock: () -> Long = { System.currentTimeMillis() }
    /**
     * Serialises whole lookups and refreshes, so only one fetch runs at a time across all
     * languages.
     */
    private val mutex: Mutex = Mutex()
    val cache: HashMap<String, VoiceCacheEntry> = HashMap()
    /**
     * Maps a voice id to a marker object. The map is replaced as a whole through compareAndSet, so
     * readers never see it half-updated.
     */
    val pendingIds: AtomicReference<Map<String, Any>> = AtomicReference(emptyMap())

    suspend fun getVoices(
        language: String,
        allowUnstable: Boolean,
        forceRefresh: Boolean,
        pendingVoiceId: String?,
    ): List<SpeechTtsVoice> {
        val voices = mutex.withLock {
            // Memory is checked first, then storage. A decoded stored list is cached with a null
            // timestamp.
            val entry = cache[language] ?: readPersistedVoices(language)?.let { persisted ->
                VoiceCacheEntry(persisted, null).also { cache[language] = it }
            }
            // Entries loaded from storage carry no timestamp and are always refreshed
            if (!forceRefresh && pendingVoiceId == null && entry?.cachedAtMs != null &&
                clock() - entry.cachedAtMs < CACHE_TTL_MS
            ) {
                // Example: cached at 1_000_000 and now 1_500_000 gives 500_000 < 600_000, so no
                // fetch happens.
                return@withLock entry.voices
            }
            // Captured before fetching so the pending entry is only cleared if it was not replaced meanwhile
            val pendingMarker = if (pendingVoiceId != null) pendingIds.get()[pendingVoiceId] else null
            try {
                val fetched = fetchAllVoices(language)
                // The pending id is cleared only if a marker existed and the fetch returned that
                // voice as stable, or with any status when unstable voices are allowed.
                if (pendingVoiceId != null && pendingMarker != null &&
                    fetched.any { it.id == pendingVoiceId && (allowUnstable || it.status == "stable") }
                ) {
                    while (true) {
                        val current = pendingIds.get()
                        // If another caller replaced the marker meanwhile, the map is written back
                        // unchanged.
                        val updated = if (current[pendingVoiceId] === pendingMarker) current - pendingVoiceId else current
                        // A failed swap means the map changed since it was read, so the loop
                        // rereads it and retries.
                        if (pendingIds.compareAndSet(current, updated)) {
                            break
                        }
                    }
                }
                cache[language] = VoiceCacheEntry(fetched, clock())
                // This runs after the pending entry is cleared, so a voice that has just been
                // confirmed is stored too.
                persistVoices(language, fetched)
                fetched
            } catch (e: CancellationException) {
                // Rethrown so that cancellation is never turned into the stale-list fallback.
                throw e
            } catch (e: Exception) {
                // With no memory or stored entry there is nothing to fall back on, so the failure
                // reaches the caller.
                val lastVoices = entry?.voices ?: throw e
                EventLogger.warn(
                    "voices refresh failed, keep last result: " + e::class.simpleName +
                        " persisted=" + (entry.cachedAtMs == null),
                    TAG,
                )
                lastVoices
            }
        }
        // This filter applies equally to cached, fresh and fallback lists.
        return filterVoices(voices, allowUnstable)
    }

    private suspend fun fetchAllVoices(language: String): List<SpeechTtsVoice> {
        val allVoices: ArrayList<SpeechTtsVoice> = ArrayList()
        var cursor: String? = null
        var page = 0
        while (true) {
            // Caps the fetch at 20 pages of 100, at most 2000 voices.
            if (page >= MAX_PAGES) {
                EventLogger.warn("voices pagination exceeded 20 pages, truncated", TAG)
                break
            }
            val response = client(language, PAGE_SIZE, cursor)
            allVoices.addAll(response.voices)
            // A blank cursor ends the loop after that page's voices are kept.
            cursor = response.nextCursor.takeUnless { it.isBlank() } ?: break
            page++
        }
        // Keeps the first occurrence of each id, so repeats on later pages are dropped.
        return allVoices.distinctBy { it.id }
    }

    fun persistVoices(language: String, voices: List<SpeechTtsVoice>) {
        val pending = pendingIds.get().keys
        // Failures are logged and swallowed, and the in-memory cache still holds the fetched list.
        runCatching {
            val encoded = json.encodeToString(voiceListSerializer, voices.filter { it.id !in pending })
            preferences.setString(VOICES_KEY_PREFIX + language, encoded)
        }.onFailure { throwable ->
            EventLogger.warn("voices persist failed: " + throwable::class.simpleName, TAG)
        }
    }

    private fun readPersistedVoices(language: String): List<SpeechTtsVoice>? {
        val persisted: String = preferences.getStringOrNull(VOICES_KEY_PREFIX + language)
            ?: return null
        // Unreadable data yields null, the same as nothing stored, so getVoices then fetches.
        return runCatching { json.decodeFromString(voiceListSerializer, persisted) }.onFailure { throwable ->
            EventLogger.warn("voices persisted data unreadable: " + throwable::class.simpleName, TAG)
        }.getOrNull()
    }

    private fun filterVoices(voices: List<SpeechTtsVoice>, allowUnstable: Boolean): List<SpeechTtsVoice> {
        val pending = pendingIds.get().keys
        return voices
            .filter { it.id !in pending && (allowUnstable || it.status == "stable") }
            .sortedWith(compareBy { it.name })
    }

    private companion object {
        private const val TAG = "SpeechTtsVoiceRepository"
        private const val VOICES_KEY_PREFIX = "speech_tts.voices."
        /**
         * Ten minutes.
         */
        private const val CACHE_TTL_MS = 600_000L
        private const val MAX_PAGES = 20
        private const val PAGE_SIZE = 100

        /**
         * Unknown keys in stored JSON are skipped instead of failing the decode.
         */
        private val json = Json { ignoreUnknownKeys = true }
        private val voiceListSerializer = ListSerializer(SpeechTtsVoice.serializer())
    }
}
