/*
 * Builds one per-resource object from the user database, chosen by kind: 0 records a new
 * reading-progress entry, 1 a BookInfo with its attributes and reader settings, 2 a note summary,
 * and any other kind a shelf book detail. Cover URLs in kinds 1 and beyond go through
 * repository.session.resolveImageUrl before being returned. With a null helper, kinds 1 and beyond
 * return null, while kind 0 still returns its progress object without storing it.
 */
package app.sync3

import app.constants.DataStatus
import app.db.runInTransaction
import app.entity.BookInfo
import app.entity.NoteResourceSummaryEntity
import com.pelnetec.talnenia.entity.shelf.ShelfBookEntity
import app.reader.ReaderSettingsKind
import entity.store.serializers.ResourceAttributeEntity
import app.shelf.entity.BookProgress
import account.store.UserDbHelper

internal class ResourceLoader(
    private val resourceId: String,
    private val repository: ShelfRepository,
    private val kind: Int,
) : (UserDbHelper?) -> Any? {
    /**
     * This constructor fixes kind at 0, so callers that use it always get the progress-recording
     * branch.
     */
    constructor(repository: ShelfRepository, resourceId: String) : this(resourceId, repository, 0)

    override fun invoke(userDb: UserDbHelper?): Any? =
        when (kind) {
            0 -> {
                // Start and end share one timestamp, so the recorded entry has zero length.
                val now = System.currentTimeMillis()
                val progress = BookProgress().apply {
                    // bookId gets a freshly generated id, and the resourceId goes into title.
                    bookId = repository.session.idGenerator.generateId()
                    title = resourceId
                    startTime = now
                    endTime = now
                }
                // Without a database the progress object is built and returned but never stored.
                if (userDb != null) {
                    runInTransaction(userDb.dao) { userDb.updateReadProgress(progress) }
                }
                progress
            }

            1 -> {
                userDb?.getBookResource(resourceId)?.let { resource ->
                    val info = BookInfo(resource)
                    // tagList is set only when at least one attribute exists; otherwise it keeps
                    // what BookInfo(resource) gave it.
                    userDb.listResourceAttributes(info.bookId).takeIf { it.isNotEmpty() }?.let { attrs ->
                        val list = ArrayList<ResourceAttributeEntity>()
                        attrs.forEach { list.add(ResourceAttributeEntity(it)) }
                        info.tagList = list
                    }
                    info.highlightList = userDb.resolveResourceSettings(info.bookId, ReaderSettingsKind.FULL)
                    // A null cover stays null; only a present URL is resolved.
                    info.coverUrl?.let { url ->
                        info.coverUrl = repository.session.resolveImageUrl(url)
                    }
                    info
                }
            }

            2 -> {
                userDb?.dao?.getNoteResourceSummary(resourceId)?.executeAsOneOrNull()?.let { item ->
                    NoteResourceSummaryEntity().apply {
                        resourceId = item.resourceId
                        name = item.name
                        cover = item.cover
                        authors = item.authors
                        productId = item.productId
                        lastUpdateTime = item.lastUpdateTime
                    }
                }?.also { item ->
                    item.cover = repository.session.resolveImageUrl(item.cover)
                }
            }

            else -> {
                // Only a shelf book in NORMAL status is found; no match gives null.
                userDb?.dao?.getShelfBookDetail(
                    DataStatus.NORMAL.value,
                    resourceId,
                )?.executeAsOneOrNull()?.let { entity ->
                    ShelfBookEntity().apply {
                        cover = ""
                        name = ""
                        authors = ""
                        resourceId = entity.resourceId
                        // Null columns become empty strings, so resolveImageUrl always receives a
                        // non-null cover.
                        cover = entity.cover.orEmpty()
                        name = entity.name.orEmpty()
                        count = entity.noteCount
                        authors = entity.authors.orEmpty()
                        cover = repository.session.resolveImageUrl(cover)
                    }
                }
            }
        }
}
