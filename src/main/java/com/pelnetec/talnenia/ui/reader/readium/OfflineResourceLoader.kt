package com.pelnetec.talnenia.ui.reader.readium

import app.callbacks.ActionDispatcher
import com.pelnetec.talnenia.drm.DrmResourceRegistry
import java.lang.ref.WeakReference
import app.scope.ScopeComposite

/**
 * Container that serves pages known to [manifest] from the page cache and
 * forwards every other URL to the upstream container.
 */
class OfflineResourceLoader(
    delegate: v00.f_2?,
    private val manifest: ScopeComposite,
    private val passthroughHosts: LinkedHashSet<q00.s>,
    coordinator: BudgetedCache,
    dispatcher: ActionDispatcher,
) : v00.f_2, AutoCloseable {

    // Upstream container; null once closed.
    private var delegate: v00.f_2? = delegate

    /**
     * Responses handed out and not yet closed; close() closes whatever is left here.
     */
    private val openResponses = LinkedHashSet<PageSnapshotRequest>()

    // Upstream entries, the extra URLs and the URLs of all pages in the manifest.
    private val knownUrls: Set<q00.s> =
        requireNotNull(delegate).W() + passthroughHosts +
            (manifest.first as List<ChapterInfo>).map { requireNotNull(oh.d_2.k(it.href)) }

    // Cache that backs the page requests.
    private val loader = ReadiumImagePageCache(coordinator, ModeSwitchCoroutine(this, null, 2), dispatcher)

    override fun W(): Set<q00.s> = knownUrls

    /**
     * Locks on this, like close(), so each response is either registered before close() copies the
     * set or never created.
     */
    override fun b0(url: q00.s): v00.s? = synchronized(this) {
        // Once close() ran, the upstream is gone and every request returns null.
        val upstream = delegate ?: return null

        val page = manifest.pageForHref(url.toString())
        if (page == null) {
            // URLs outside the manifest go upstream, except passthrough ones, which return null.
            return if (url.v() in passthroughHosts) null else upstream.b0(url)
        }

        PageSnapshotRequest(loader, page, WeakRefHandler(WeakReference(this), 1)).apply {
            openResponses += this
        }
    }

    override fun close() {
        val open: List<PageSnapshotRequest>
        synchronized(this) {
            delegate ?: return   // first close already ran
            delegate = null      // null-out BEFORE clearing → no late b0()
            // The set is copied under the lock and closed outside it, so no response close runs
            // while the lock is held.
            open = openResponses.toList()
            openResponses.clear()
        }
        try {
            loader.close()
            open.forEach { it.close() }
        } finally {
            // Untracking happens even if a close throws.
            DrmResourceRegistry.untrack(this@OfflineResourceLoader)
        }
    }
}
