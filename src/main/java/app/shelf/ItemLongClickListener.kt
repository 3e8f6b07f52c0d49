/*
 * Handles a long press on a shelf row. It acts only when the adapter allows selection, is not
 * already selecting and the row is not a folder. It then enters multi-select with that row's book
 * already selected and tells the selection listener about the mode and the selection.
 */
package app.shelf

import android.view.View
import app.shelf.entity.BookRecord
import app.shelf.entity.ResourceType

class ItemLongClickListener(
    private val owner: ShelfBookAdapter,
    private val item: BookRecord
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val shelfAdapter = owner
        val shelfBookItemEntityList = shelfAdapter.selectedBooks
        if (shelfAdapter.selectionEnabled) {
            val book = item
            val type = book.type
            if (type != ResourceType.ARCHIVE && !shelfAdapter.isSelecting) {
                if (type == ResourceType.RESOURCE) {
                    // The book is added before toggleSelectionMode runs, and entering the mode
                    // keeps the list, so the pressed book starts selected. The !! requires a
                    // RESOURCE record to carry its resource.
                    shelfBookItemEntityList.add(book.resource!!)
                }
                shelfAdapter.toggleSelectionMode()
                shelfAdapter.selectionListener?.onEditModeChanged(true)
                shelfAdapter.selectionListener?.onSelectionChanged(shelfBookItemEntityList)
            }
        }
        // Returns true even when nothing changed, so the press is always consumed.
        return true
    }
}
