package app.task

import com.pelnetec.talnenia.entity.BookCatalogEntity
import app.util7.ResourceIdUtils
import com.pelnetec.talnenia.ui.read.BookCatalogFragment
import java.util.ArrayList

/**
 * Runs one of several unrelated jobs chosen by taskId; target must be the type that branch casts
 * to, or the cast throws ClassCastException; an id without its own branch does nothing.
 */
class DispatchRunnable(val taskId: Int, val target: Any) : Runnable {

    override fun run() {
        when (this.taskId) {
            12 -> {
                val fragment = this.target as BookCatalogFragment
                val list = fragment.getAdapter().items as ArrayList<BookCatalogEntity>
                val size = list.size
                var index = 0
                var childIndex = 0
                // Only the first expanded entry is searched for a child holding the current location
                while (true) {
                    // With no expanded entry the search ends with both indexes at zero, so the
                    // scroll below moves by 0.
                    if (index >= size) {
                        index = 0
                        childIndex = 0
                        break
                    }
                    if (!list[index].expand) {
                        index++
                        continue
                    }
                    val children = list[index].subCatalogList
                    if (children != null && !children.isEmpty()) {
                        val childCount = children.size
                        for (candidate in 0 until childCount) {
                            if (children[candidate].path.equals(fragment.currentPath, false) &&
                                !fragment.hasCurrentPath(children[candidate].subCatalogList)
                            ) {
                                // Rows are treated as 50 dp each; for an expanded entry at index 2
                                // and a match at child 3 this scrolls (2 + 3) * 50 = 250 dp,
                                // converted to pixels.
                                fragment.getRecyclerView().scrollBy(0, ResourceIdUtils.dpToPx((index + candidate) * 50))
                                return
                            }
                        }
                    }
                    // If the first expanded entry has no matching child, the scroll uses only its
                    // own index.
                    childIndex = 0
                    break
                }
                fragment.getRecyclerView().scrollBy(0, ResourceIdUtils.dpToPx((index + childIndex) * 50))
            }
        }
    }
}
