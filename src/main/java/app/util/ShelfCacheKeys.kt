package app.util

import com.pelnetec.talnenia.entity.shelf.CloudArchiveEntity
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity

/**
 * Keys that tell shelf items apart (test ids, the trial badge's cover key): a book by its resource
 * id, a folder by its local archive id; the prefix keeps a book and a folder with the same id apart.
 */
fun getBookCacheKey(book: ShelfBookItemEntity): String = "book_${book.resourceId}"

fun getArchiveCacheKey(archive: CloudArchiveEntity): String = "archive_${archive.clientArchiveId}"
