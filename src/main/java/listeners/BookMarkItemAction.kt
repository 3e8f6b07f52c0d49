package listeners

import bookmarks.BookMarkController
import com.pelnetec.talnenia.entity.BookmarkEntity
import com.pelnetec.talnenia.ui.read.NoteMarkFragment

/**
 * A tap on a bookmark row; [kind] 10 is the reader drawer's bookmarks tab: the reader is sent to
 * the bookmark's chapter and offset, and the drawer closes.
 */
class BookMarkItemAction(val kind: Int, val controller: BookMarkController) {
    fun onItemClick(bookmark: BookmarkEntity) {
        when (kind) {
            10 -> {
                controller.adapter.noteListener?.selectRange(
                    bookmark.filePosition, bookmark.firstWordOffset, "", bookmark.pagePath, null
                )
                val drawer = controller.activity.supportFragmentManager
                    .findFragmentByTag("BookNoteAndMarkDialog") as? NoteMarkFragment
                drawer?.hideWithAnimation()
            }
            else -> throw IllegalArgumentException("BookMarkItemAction kind $kind")
        }
    }
}
