/*
 * Fetches the server voice list through the session's voice repository, blocking the caller on the
 * IO dispatcher, and keeps the last successful result as a snapshot. A failed fetch is logged and
 * returns the previous snapshot, so callers see an empty list until a load first succeeds.
 * loadAttempted records that a fetch has run, and loaded records that at least one has succeeded.
 * Resolving and removing ids read only the snapshot and compare the part of voiceId after the
 * "server:" prefix.
 */
package app.tts3

import converters.toVoiceProfile
import app.core2.ServerTtsAdapter
import v9.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import speech.LanguageTagNormalizer
import app.util9.AppUtil

/**
 * 服务端音色目录的缓存入口。
 *
 * 第一次请求失败时必须给 UI 一个空结果而不是画面。
 */
class ServerVoiceCatalog(
    private val session: ServerTtsAdapter,
    private val offlineAllowed: Boolean,
) {
    /**
     * The snapshot is always replaced as a whole list, never mutated, so a volatile read gives
     * another thread a consistent list.
     */
    @Volatile
    var cachedVoices: List<VoiceProfile> = emptyList()
        private set

    @Volatile
    var loadAttempted = false
        private set

    @Volatile
    var loaded = false
        private set

    val isLoggedIn: Boolean get() = session.target.isLoggedIn()

    fun loadVoices(voiceLanguage: String?, cachedOnly: Boolean): List<VoiceProfile> {
        val uiLanguage = AppUtil.getLanguageValue()
        val languageTag = LanguageTagNormalizer.normalizeLanguageTag(uiLanguage)
        val freshVoices = try {
            // With a voice to wait for (voiceLanguage), the list is not force-refreshed.
            runBlocking(Dispatchers.IO) {
                // The third argument is true only for (voiceLanguage = null, cachedOnly = true);
                // for example ("en", true) passes false.
                session.target.voiceRepository.getVoices(languageTag, offlineAllowed, voiceLanguage == null && cachedOnly, voiceLanguage)
            }
        } catch (exception: Exception) {
            Logger2.warn(TAG, "云端音色加载失败: ${exception::class.java.simpleName}")
            null
        }
        // This is set before the null check, so it becomes true even when the fetch fails.
        loadAttempted = true
        if (freshVoices == null) {
            Logger2.warn(TAG, "云端音色加载超时或失败，沿用上次快照 size=${cachedVoices.size}")
            return cachedVoices
        }

        cachedVoices = freshVoices.map { voice -> voice.toVoiceProfile(languageTag) }
        loaded = true
        Logger2.info(TAG, "云端音色已加载 size=${cachedVoices.size} language=$languageTag")
        return cachedVoices
    }

    /** Resolve a server-side identifier only from cached catalog snapshots. */
    fun resolveServerVoiceId(
        candidateId: String,
        requireMatchingGender: Boolean,
    ): String? {
        val serverIds = cachedVoices.mapNotNull { voice ->
            voice.voiceId.takeIf { it.startsWith("server:") }?.removePrefix("server:")
                ?.takeIf { it.isNotEmpty() }
        }
        // An exact match wins; otherwise the first server id is returned only when candidateId is
        // blank or requireMatchingGender is set. With ids [a, b], candidate "c" and false gives
        // null, while candidate "" gives "a".
        return serverIds.firstOrNull { it == candidateId }
            ?: serverIds.firstOrNull().takeIf { candidateId.isBlank() || requireMatchingGender }
    }

    /** Drops the cloud voice with server id [serverId] ("server:" + id) from [cachedVoices]. */
    fun removeServerVoice(serverId: String) {
        // Voices without the prefix yield null, which never equals serverId, so they are always
        // kept.
        cachedVoices = cachedVoices.filter { voice ->
            serverId != voice.voiceId.takeIf { it.startsWith("server:") }?.removePrefix("server:")?.takeIf { it.isNotEmpty() }
        }
    }

    private companion object {
        private const val TAG = "ServerVoiceCatalog"
    }

}
