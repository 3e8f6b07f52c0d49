/*
 * Runs one suspending action for an index, chosen by kind, on a target that must have the type
 * that kind expects; a wrong target throws on the cast. Kinds 0 to 2 pass the index to the
 * target's own calls and return Unit. Kind 3 prepares a chapter for text-to-speech from a
 * TtsController's text source. Any other kind runs an IndexedPlaybackTask in the
 * PlaybackController environment's work context.
 */
package com.pelnetec.talnenia.ui.reader.readium

import highlight.HighlightTargets
import links.LinkSpeech
import playback.PlaybackController
import playbackenv.PlaybackEnvironment
import ttsplayer.TtsController
import app.tts.TtsPageTextSnapshot
import ttstext.TtsLinkSegment

/**
 * Suspending work on [target] for the item at [index]; [kind] selects the work to run.
 */
internal class ReadiumSuspendTask2(
    private val target: Any,
    private val index: Int,
    private val kind: Int,
) {
    suspend fun run(): Any? = when (kind) {
        0 -> {
            j0.t_2.a(target as j0.t_2, index)
            Unit
        }
        1 -> {
            (target as k0.b1_2).p.f(index)
            Unit
        }
        2 -> {
            val pagerState = target as l0.x_2
            pagerState.d()
            val pageOffsetFraction = 0.0
            if (!(-0.5 <= pageOffsetFraction && pageOffsetFraction <= 0.5)) {
                g0.a_2.a("pageOffsetFraction 0.0 is not within the range -0.5 to 0.5")
            }
            pagerState.s(0.0f, pagerState.j(index), true)
            Unit
        }
        // A controller with no text source yields null instead of a payload.
        3 -> {
            val source = (target as TtsController).textSource
            if (source == null) null else prepareChapter(source, index)
        }
        else -> {
            // Every kind other than 0 to 3, including negative values, falls through to playback.
            val controller = target as PlaybackController
            val context = (controller.environment as PlaybackEnvironment).workContext
            com.bumptech.glide.e_2.j0(context, IndexedPlaybackTask(index, null, controller))
        }
    }

    /** Marks the chapter at [index] as currently spoken and collects its text for speech. */
    private fun prepareChapter(source: TtsTextSource, index: Int): TtsChapterPayload? {
        // Released is checked here and again after the text has loaded, so a source released
        // during loading still yields null.
        if (source.released) {
            return null
        }
        val playlist = source.playlist
        val config = source.config
        // With the limit on, an index past maxIndex gives null, so with maxIndex 5, index 6 is
        // rejected. An index outside the playlist also gives null.
        val item = if (config.limitEnabled && index > config.maxIndex) {
            null
        } else {
            playlist.items.getOrNull(index)
        } ?: return null
        // The highlight is set before the speakable-text check, so a chapter with blank or missing
        // speech text still gets the current-TTS decoration.
        source.decorations.setGroup(DecorationGroup.TTS_CURRENT, HighlightTargets.ofHref(item.href))
        val speakable = source.book.getSpeakableText(item.href)
            ?.takeUnless { it.isBlank() }
            ?: return null
        val chapterText = source.book.ensureLoaded(item.href) ?: return null
        // The playlist is read again for the snapshot. Its id joins the session id with the count
        // of prepared pages, so session s1 with three pages gives s1:3.
        val currentPlaylist = source.playlist
        val snapshot = if (currentPlaylist.snapshotEnabled) {
            TtsPageTextSnapshot(chapterText, "${currentPlaylist.sessionId}:${source.preparedPages.size}")
        } else {
            null
        }
        if (source.released) {
            return null
        }
        val skipRanges = source.book.getOffsetRanges(item.href)
        val maskedText = ReadableTextUtils.blankNonReadable(chapterText, skipRanges)
        // If the link target does not parse, or yields no spoken text, the link's own text is
        // spoken.
        val links = source.book.getLinks(item.href).map { link ->
            val parsed = LinkSpeech.parseTarget(link.target)
            val spoken = parsed?.let {
                LinkSpeech.spokenText(it, com.stripe.android.ui.core.elements.c_2(27, source))
            } ?: link.text
            TtsLinkSegment(link.text, link.start, link.end, spoken, link.target)
        }
        val excludedKeys = source.book.getExcludedKeys(item.href)
        // Masked ranges come from the same skip ranges as the blanked text, so both mark the same
        // hidden spans.
        val maskedRanges = ReadableTextUtils.getMaskedRanges(chapterText, skipRanges)
        return TtsChapterPayload(speakable, maskedText, snapshot, excludedKeys, links, maskedRanges)
    }
}
