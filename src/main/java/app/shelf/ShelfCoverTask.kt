package app.shelf

import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import java.io.File

/**
 * The shelf item's folder-cover task: [IconLoadTask]'s kind 1, fed with the cover URLs of the
 * folder's [books] (the holder's query gives the book rows).
 */
@Suppress("FunctionName")
fun ShelfCoverTask(
    holder: ShelfItemViewHolder,
    generation: Int,
    archiveId: String,
    books: List<*>,
    coverDir: String,
    file: File,
    kind: Int,
): Runnable = IconLoadTask(holder, generation, archiveId, books.map { (it as? ShelfBookItemEntity)?.cover }, coverDir, file, kind)
