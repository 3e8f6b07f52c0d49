package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.drm.DrmResourceRegistry
import app.reader5.ReaderStore
import tts2.TtsActiveSessionSnapshot
import tts2.TtsPublicationSnapshot

internal class ReaderSession(
    val session: TtsActiveSessionSnapshot,
    store: ReaderStore?,
    val extras: HashMap<*, *>,
) : AutoCloseable {

    /**
     * Construction fails if the session lacks a publication or file path.
     */
    val manifest: TtsPublicationSnapshot = requireNotNull(session.publication)
    val cache: BudgetedCache = BudgetedCache()
    val loader: LegacyTextOffsetMapper = LegacyTextOffsetMapper(
        requireNotNull(session.filePath),
        store,
        cache,
    )

    /** In trial mode only the chapters up to the last visible one are kept. */
    val spineItems = if (session.isTrial) {
        // Clamped to [0, chapter count]. Index 4 keeps 5 chapters, and a negative index keeps
        // none.
        val cutoff = (session.lastVisibleTrialChapterIndex + 1L).coerceIn(0L, manifest.chapters.size.toLong())
        manifest.chapters.take(cutoff.toInt())
    } else {
        manifest.chapters
    }

    @Volatile var closed = false
        private set

    init {
        if (store != null) {
            DrmResourceRegistry.attach(this, store)
        }
    }

    /**
     * Chapter [index] of [spineItems] made ready for speech; null once closed, past the kept
     * chapters, or when the chapter has no text.
     */
    fun prepareChapter(index: Int): TtsChapterDocument? {
        if (closed) return null
        val chapter = spineItems.getOrNull(index) ?: return null
        return TtsChapterDocument.load(loader, chapter.href)
    }

    override fun close() {
        // Marked closed before the loader and cache are released.
        closed = true
        loader.close()
        cache.close()
        DrmResourceRegistry.untrack(this)
    }
}
