/*
 * Loads a note resource's summary (name, cover, authors, product id, timestamp) by reading the
 * local NoteResourceSummary table first, and otherwise fetching it remotely and writing it back.
 * loadSummary is the entry point: a local row with a non-blank name is returned as is. Otherwise,
 * concurrent callers for the same resourceId share one remote load through a companion-level mutex
 * and a map of deferreds. fetchSummary tries the resource detail, then the product detail reached
 * through its productId (shaped by bookEntity), and persists whichever one yields a name.
 */
package app.booknote

import app.api.ApiHolder
import app.entity.NoteResourceSummaryEntity
import app.body.EventCoroutine
import v9.Logger2
import drm.RetryCoroutine
import app.tts4.SdkInitializer
import entity.store.serializers.Book
import app.network2.ResourceDetail
import entity.store.serializers.Progress
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlin.jvm.internal.Ref

class BookNoteRepository {

    companion object {
        private const val TAG = "BookNoteSummary"
        /**
         * These are shared by every instance because they live in the companion; inFlight is only
         * read or changed while holding loadMutex, and its keys are resource ids.
         */
        private val loadMutex = Mutex()
        private val inFlight = mutableMapOf<String, CompletableDeferred<NoteResourceSummaryEntity?>>()
    }

    /**
     * Returns the stored row for a resource id, or null when no row matches; NULL columns become
     * the id, empty strings or 0.
     */
    private val local: (String) -> NoteResourceSummaryEntity? = { id ->
        val sdk = SdkInitializer.requireSdk()
        sdk.userRepository.query<NoteResourceSummaryEntity?>({ db ->
            db?.dao?.driver?.executeQuery(null, "SELECT resourceId, name, cover, authors, productId, lastUpdateTime FROM NoteResourceSummary WHERE resourceId = ?", 1) {
                bindString(1, id)
            }?.use { cursor ->
                // The cover is resolved after reading, like the other summary lookups.
                if (cursor.next()) NoteResourceSummaryEntity().apply {
                    resourceId = cursor.getString(0) ?: id
                    name = cursor.getString(1) ?: ""
                    cover = sdk.config.resolveImageUrl(cursor.getString(2) ?: "")
                    authors = cursor.getString(3) ?: ""
                    productId = cursor.getLong(4) ?: 0L
                    lastUpdateTime = cursor.getLong(5) ?: 0L
                } else null
            }
        }, false)
    }

    /**
     * Writes one summary row; with REPLACE INTO, a row that conflicts on a unique key is replaced
     * instead of raising an error.
     */
    private val persist: (NoteResourceSummaryEntity) -> Unit = { summary ->
        SdkInitializer.requireSdk().userRepository.runInTransaction({ db ->
            db?.dao?.driver?.execute(null, "REPLACE INTO NoteResourceSummary(resourceId, name, cover, authors, productId, lastUpdateTime) VALUES (?, ?, ?, ?, ?, ?)", 6) {
                bindString(1, summary.resourceId)
                bindString(2, summary.name)
                bindString(3, summary.cover)
                bindString(4, summary.authors)
                bindLong(5, summary.productId)
                bindLong(6, summary.lastUpdateTime)
            }
        }, false)
    }

    private val fetch: suspend (String) -> ResourceDetail? =
        { id -> EventCoroutine(9).apply { receiver = id }.run(Unit) as ResourceDetail? }

    private val fetchBook: suspend (Long) -> Book? =
        RetryCoroutine(2, 8, null) as suspend (Long) -> Book?

    private val now: () -> Long = System::currentTimeMillis

    private val bgDispatcher: CoroutineDispatcher = Dispatchers.IO

    suspend fun loadSummary(resourceId: String): NoteResourceSummaryEntity? {
        if (resourceId.isBlank()) {
            return null
        }
        // This read runs on the caller's dispatcher; only the remote load below moves to
        // bgDispatcher.
        val cached = local(resourceId)
        // A row with a blank name is treated as missing and reloaded; persisted summaries always
        // have a non-empty name, so a successful load satisfies this check on the next call.
        if (cached != null && !cached.name.isBlank()) {
            return cached
        }

        Logger2.debug(
            TAG,
            "[$TAG] local_missing resourceId=$resourceId"
        )

        // Only the caller that registers the request loads it; the others wait for its result.
        val isNew = Ref.BooleanRef()
        // Checking and registering under one lock means two callers that both missed the cache
        // can't both become the loader.
        val request = loadMutex.withLock {
            val exists = inFlight[resourceId]
            if (exists != null) {
                exists
            } else {
                val next = CompletableDeferred<NoteResourceSummaryEntity?>()
                inFlight[resourceId] = next
                isNew.element = true
                next
            }
        }

        return if (isNew.element) {
            try {
                val fetched = withContext(bgDispatcher) {
                    fetchSummary(resourceId)
                }
                // Completing before the finally block removes the entry lets every waiter already
                // holding this deferred receive the same value, null included.
                request.complete(fetched)
                fetched
            } catch (err: Throwable) {
                // Waiters then see this exception from await; cancellation of the loader is a
                // Throwable too, so it also reaches them.
                request.completeExceptionally(err)
                throw err
            } finally {
                // Removal happens on success and failure alike, so a later call starts a fresh
                // load instead of reusing a finished deferred.
                loadMutex.withLock {
                    inFlight.remove(resourceId)
                }
            }
        } else {
            request.await()
        }
    }

    /**
     * Tries the resource detail first, then the product detail found through detail.productId. Each hit
     * is persisted, and the result is null when neither source yields a name.
     */
    private suspend fun fetchSummary(resourceId: String): NoteResourceSummaryEntity? {
        val detail = fetch(resourceId)
        if (detail != null) {
            val titleLen = (detail.name ?: "").trim().length
            val fallbackLen = detail.abbr.trim().length
            val coverLen = (detail.imageUrl ?: "").trim().length
            Logger2.debug(
                TAG,
                "[$TAG] resource_detail_fields resourceId=$resourceId nameLen=$titleLen abbrLen=$fallbackLen coverLen=$coverLen productId=${detail.productId}"
            )
        }
        val summary = if (detail != null) {
            val ts = now()
            // Example: name null and abbr " AB " gives "AB"; if both trim to empty, summary is
            // null and the product path below is tried.
            val name = (detail.name ?: "").trim().ifEmpty {
                detail.abbr.trim()
            }
            val cover = (detail.imageUrl ?: "").trim()
            if (name.isEmpty()) {
                null
            } else {
                NoteResourceSummaryEntity().apply {
                    this.resourceId = resourceId
                    this.name = name
                    this.cover = cover
                    this.authors = ApiHolder.json.encodeToString(ArrayList(detail.authors))
                    this.productId = detail.productId
                    this.lastUpdateTime = ts
                }
            }
        } else {
            null
        }
        if (summary != null) {
            logHit(
                source = "resource_detail_hit",
                resourceId = resourceId,
                summary = summary
            )
            persist(summary)
            Logger2.debug(
                TAG,
                "[$TAG] backfill_saved resourceId=$resourceId source=resource_detail"
            )
            return summary
        }

        // The product id still comes from the detail when the detail had no usable name; a null
        // detail gives 0, which skips the product fetch.
        val productId = detail?.productId ?: 0L
        Logger2.debug(
            TAG,
            "[$TAG] resource_detail_empty resourceId=$resourceId productId=$productId"
        )
        val product = if (productId > 0) {
            fetchBook(productId)
        } else {
            null
        }
        val base = if (product != null) {
            bookEntity(
                resourceId = resourceId,
                product = product,
                productId = productId
            )
        } else {
            null
        }
        if (base != null) {
            logHit(
                source = "product_detail_hit",
                resourceId = resourceId,
                summary = base
            )
            persist(base)
            Logger2.debug(
                TAG,
                "[$TAG] backfill_saved resourceId=$resourceId source=product_detail"
            )
            return base
        }
        // Reached when neither source gave a name; nothing is persisted, so the next loadSummary
        // call fetches again.
        Logger2.warn(
            TAG,
            "[$TAG] backfill_unresolved resourceId=$resourceId productId=$productId"
        )
        return null
    }

    /**
     * Builds a summary from a product, taking the name from publisher and the cover from series,
     * each trimmed and falling back to the parent's value when empty, and returns null when the
     * name is still empty. Example: publisher "  " with parent publisher " X " gives name "X".
     */
    private fun bookEntity(
        resourceId: String,
        product: Book,
        productId: Long
    ): NoteResourceSummaryEntity? {
        val parent = product.parent
        val titleLen = product.publisher.trim().length
        val coverLen = product.series.trim().length
        val parentTitleLen = parent?.publisher?.let { it.trim().length } ?: 0
        val parentCoverLen = parent?.series?.let { it.trim().length } ?: 0
        Logger2.debug(
            TAG,
            "[$TAG] product_detail_fields resourceId=$resourceId productId=$productId titleLen=$titleLen coverLen=$coverLen linkedTitleLen=$parentTitleLen linkedCoverLen=$parentCoverLen"
        )
        val ts = now()
        val name = product.publisher.trim().ifEmpty {
            parent?.publisher?.let { it.trim() }.orEmpty()
        }
        val cover = product.series.trim().ifEmpty {
            parent?.series?.let { it.trim() }.orEmpty()
        }
        // An empty reviews list falls back to the parent's list and then to an empty list, so authors
        // always holds a JSON array.
        val subjects = (product.reviews.takeIf { v-> v.isNotEmpty() } ?: parent?.reviews ?: ArrayList<Progress>()) as ArrayList<Progress>
        if (name.isEmpty()) {
            return null
        }
        return NoteResourceSummaryEntity().apply {
            this.resourceId = resourceId
            this.name = name
            this.cover = cover
            this.authors = ApiHolder.json.encodeToString<ArrayList<Progress>>(subjects)
            this.productId = productId
            this.lastUpdateTime = ts
        }
    }

    /**
     * Logs only the name and cover lengths, not their text.
     */
    private fun logHit(source: String, resourceId: String, summary: NoteResourceSummaryEntity) {
        val name = summary.name.length
        val cover = summary.cover.length
        Logger2.debug(
            TAG,
            "[$TAG] $source resourceId=$resourceId productId=${summary.productId} nameLen=$name coverLen=$cover"
        )
    }
}
