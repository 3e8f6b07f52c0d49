/*
 * Opens a shelf book through a new ShelfBookOpener. The source is SHELF when kind is 0 and
 * SHELF_SEARCH for any other kind.
 */
package app.shelf

import android.content.Context
import app.analytics.ProductPageSource
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity

/** 以書架（kind 0）或書架搜尋來源開啟書籍的 coroutine，交由 [ShelfBookOpener.openBook] 處理。 */
class ShelfActionCoroutine(
    private val kind: Int,
    private val context: Context,
    private val shelfItem: ShelfBookItemEntity
) {
    suspend fun run() {
        val src = if (kind == 0) ProductPageSource.SHELF else ProductPageSource.SHELF_SEARCH
        ShelfBookOpener().openBook(context, shelfItem, src)
    }
}
