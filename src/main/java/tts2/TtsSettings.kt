/*
 * Keeps text-to-speech preferences and the last active reading session in a private
 * SharedPreferences file named tts_settings. The voice, speed and playback-source getters read the
 * preferences on every call and fall back to defaults for missing keys. The session is written
 * field by field under seventeen tts_active_* keys by saveActiveSessionSnapshot, rebuilt by
 * loadActiveSessionSnapshot and wiped by clearActiveSessionSnapshot. Two in-memory caches let
 * equal saves and unchanged publication JSON skip work.
 */
package tts2

import android.content.Context
import android.content.SharedPreferences
import io.sentry.android.core.AppLog
import org.json.JSONObject
import speech.VoiceMode

class TtsSettings(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("tts_settings", Context.MODE_PRIVATE)
    /**
     * Last snapshot written by saveActiveSessionSnapshot, compared by equality to skip repeated
     * writes; loadActiveSessionSnapshot never sets it.
     */
    @Volatile
    private var activeSnapshot: TtsActiveSessionSnapshot? = null
    /**
     * Raw publication JSON that cachedPublication came from; it starts null, which matches a
     * missing stored value, so nothing is parsed then.
     */
    private var lastPublicationJson: String? = null
    private var cachedPublication: TtsPublicationSnapshot? = null

    fun clearActiveSessionSnapshot() {
        // The fresh Throwable puts the stack trace in the log, showing which caller cleared the
        // session.
        AppLog.warn("TtsSettings", "clearActiveSessionSnapshot 被调用", Throwable("调用栈追踪"))
        // Resetting the in-memory copy makes the next save write again, even if it equals the
        // snapshot saved before clearing.
        activeSnapshot = null
        // Removes every key that saveActiveSessionSnapshot writes; once tts_active_resource_id is
        // gone, loadActiveSessionSnapshot returns null until the next save.
        prefs.edit().remove("tts_active_resource_id").remove("tts_active_file_id").remove("tts_active_file_path").remove("tts_active_book_title").remove("tts_active_book_cover").remove("tts_active_chapter_index").remove("tts_active_chapter_title").remove("tts_active_sentence_index").remove("tts_active_sentence_start_offset").remove("tts_active_sentence_end_offset").remove("tts_active_is_trial").remove("tts_active_trial_product_id").remove("tts_active_trial_product_type").remove("tts_active_last_visible_trial_chapter_index").remove("tts_active_book_author").remove("tts_active_in_shelf").remove("tts_active_publication").apply()
    }

    fun getManualPlaybackSource(): VoiceMode {
        // Only the exact stored string LOCAL_ONLY selects local playback; a missing key or any
        // other value falls back to CLOUD_ONLY.
        return if (prefs.getString("tts_manual_playback_source", null) == "LOCAL_ONLY") VoiceMode.LOCAL_ONLY else VoiceMode.CLOUD_ONLY
    }

    /**
     * Auto switch overrides the manual choice: when tts_auto_switch_internal is true, the result
     * is AUTO whatever source is stored.
     */
    val playbackSource: VoiceMode
        get() = if (this.isAutoSwitch) VoiceMode.AUTO else getManualPlaybackSource()

    val speed: Float
        get() = prefs.getFloat("tts_speed", 1.0f)

    val voiceId: String
        get() = prefs.getString("tts_voice_id", "") ?: ""

    val isAutoSwitch: Boolean
        get() = prefs.getBoolean("tts_auto_switch_internal", false)

    /** Whether playback goes on with the next chapter when one ends. */
    fun isContinuousPlay(): Boolean = prefs.getBoolean("tts_continuous_play", true)

    /**
     * A null cloudVoiceId means a local voice, so the source is LOCAL_ONLY and voiceId is stored
     * under tts_voice_id. Otherwise the source is CLOUD_ONLY and only cloudVoiceId is stored,
     * under tts_manual_server_voice_id, leaving voiceId unused.
     */
    fun setManualPlaybackVoice(voiceId: String, cloudVoiceId: String?) {
        val vm = if (cloudVoiceId == null) VoiceMode.LOCAL_ONLY else VoiceMode.CLOUD_ONLY
        val key = if (cloudVoiceId == null) "tts_voice_id" else "tts_manual_server_voice_id"
        val value = cloudVoiceId ?: voiceId
        
        // Both keys go in one editor, so the source and its voice change together; the stored
        // source name is what getManualPlaybackSource compares with LOCAL_ONLY.
        prefs.edit()
            .putString("tts_manual_playback_source", vm.name)
            .putString(key, value)
            .apply()
    }

    fun setVoiceId(voiceId: String) {
        prefs.edit().putString("tts_voice_id", voiceId).apply()
    }

    fun loadActiveSessionSnapshot(): TtsActiveSessionSnapshot? {
        val resourceId = prefs.getString("tts_active_resource_id", null)
        // A missing or blank resource id means there is no saved session, so no snapshot is built.
        if (resourceId.isNullOrBlank()) {
            return null
        }
        val fileId = prefs.getString("tts_active_file_id", null)
        val filePath = prefs.getString("tts_active_file_path", null)
        val bookTitle = prefs.getString("tts_active_book_title", "") ?: ""
        val bookCover = prefs.getString("tts_active_book_cover", null)
        val chapterIndex = prefs.getInt("tts_active_chapter_index", -1)
        val chapterTitle = prefs.getString("tts_active_chapter_title", "") ?: ""
        val sentenceIndex = prefs.getInt("tts_active_sentence_index", -1)
        val sentenceStartOffset = prefs.getInt("tts_active_sentence_start_offset", -1)
        val sentenceEndOffset = prefs.getInt("tts_active_sentence_end_offset", -1)
        val isTrial = prefs.getBoolean("tts_active_is_trial", false)
        val trialProductId = prefs.getLong("tts_active_trial_product_id", 0L)
        val trialProductType = prefs.getInt("tts_active_trial_product_type", 0)
        val lastVisibleTrialChapterIndex = prefs.getInt("tts_active_last_visible_trial_chapter_index", -1)
        val bookAuthor = prefs.getString("tts_active_book_author", null)
        val inShelf = prefs.getBoolean("tts_active_in_shelf", false)
        val publicationJson = prefs.getString("tts_active_publication", null)
        // The parsed publication is cached and only re-parsed when its stored JSON changes
        if (publicationJson != this.lastPublicationJson) {
            // The JSON is recorded before parsing, so a string that fails to parse is not retried
            // on later loads until the stored value changes.
            this.lastPublicationJson = publicationJson
            val obj = publicationJson
            cachedPublication = if (obj != null) {
                // A missing key, wrong type or malformed JSON makes the publication null instead
                // of failing the load; a chapter entry ["c1.xhtml", "One", 600, 800] becomes
                // TtsChapterReference("c1.xhtml", "One", 600.0, 800.0).
                val failure = runCatching {
                    val json = JSONObject(obj)
                    val jsonArray = json.getJSONArray("chapters")
                    val account = json.getString("account")
                    val content = json.getString("content")
                    val fixed = json.getBoolean("fixed")
                    val length = jsonArray.length()
                    val destination = ArrayList<TtsChapterReference>(length)
                    for (index in 0 until length) {
                        val entry = jsonArray.getJSONArray(index)
                        destination.add(TtsChapterReference(
                            entry.getString(0),
                            entry.getString(1),
                            entry.getDouble(2),
                            entry.getDouble(3)
                        ))
                    }
                    TtsPublicationSnapshot(account, content, fixed, destination)
                }
                failure.getOrNull()
            } else null
        }
        
        // Each call returns a new snapshot, but loads share the cached publication object while
        // the JSON stays unchanged.
        return TtsActiveSessionSnapshot(
            resourceId,
            fileId,
            filePath,
            bookTitle,
            bookCover,
            chapterIndex,
            chapterTitle,
            sentenceIndex,
            sentenceStartOffset,
            sentenceEndOffset,
            isTrial,
            trialProductId,
            trialProductType,
            lastVisibleTrialChapterIndex,
            bookAuthor,
            inShelf,
            cachedPublication
        )
    }

    fun saveActiveSessionSnapshot(snapshot: TtsActiveSessionSnapshot) {
        // Data-class equality covers every field, including the publication and its chapter list,
        // so only a real change reaches the preferences.
        if (activeSnapshot == snapshot) {
            return
        }
        activeSnapshot = snapshot
        
        val publication = snapshot.publication
        // Null strings such as fileId, bookCover or an absent publication remove their keys, so
        // loading reads them back as null. apply updates the in-memory preferences at once and
        // writes to disk in the background.
        prefs.edit()
            .putString("tts_active_resource_id", snapshot.resourceId)
            .putString("tts_active_file_id", snapshot.fileId)
            .putString("tts_active_file_path", snapshot.filePath)
            .putString("tts_active_book_title", snapshot.bookTitle)
            .putString("tts_active_book_cover", snapshot.bookCover)
            .putInt("tts_active_chapter_index", snapshot.chapterIndex)
            .putString("tts_active_chapter_title", snapshot.chapterTitle)
            .putInt("tts_active_sentence_index", snapshot.sentenceIndex)
            .putInt("tts_active_sentence_start_offset", snapshot.sentenceStartOffset)
            .putInt("tts_active_sentence_end_offset", snapshot.sentenceEndOffset)
            .putBoolean("tts_active_is_trial", snapshot.isTrial)
            .putLong("tts_active_trial_product_id", snapshot.trialProductId)
            .putInt("tts_active_trial_product_type", snapshot.trialProductType)
            .putInt("tts_active_last_visible_trial_chapter_index", snapshot.lastVisibleTrialChapterIndex)
            .putString("tts_active_book_author", snapshot.bookAuthor)
            .putBoolean("tts_active_in_shelf", snapshot.inShelf)
            .putString("tts_active_publication", publication?.serialized?.value)
            .apply()
    }
}
