package listeners

import bookmarks.BookMarkController
import com.pelnetec.talnenia.entity.BookmarkEntity

/**
 * A tap on a bookmark row; [kind] 10 is the reader drawer's bookmarks tab: the drawer's listener sends the
 * reader to the bookmark's chapter and offset and closes the drawer.
 */
class BookMarkItemAction(val kind: Int, val controller: BookMarkController) {
    fun onItemClick(bookmark: BookmarkEntity) {
        when (kind) {
            10 -> {
                controller.adapter.noteListener?.selectRange(
                    bookmark.filePosition, bookmark.firstWordOffset, "", bookmark.pagePath, null
                )
            }
            else -> throw IllegalArgumentException("BookMarkItemAction kind $kind")
        }
    }
}
