/*
 * Works as a function with two modes chosen by variant: variant 0 takes a Context and builds a
 * full-size CustomRecyclerView bound to the adapter; any other variant takes an existing
 * CustomRecyclerView and binds the adapter to it. A value of the wrong type makes the cast throw.
 */
package app.shelf

import android.content.Context
import android.view.ViewGroup
import com.ralterix.lib.widget.view.CustomRecyclerView

class FolderRecyclerFunction(
    private val adapter: ShelfBookAdapter,
    private val variant: Int
) : (Any) -> Any {
    override fun invoke(value: Any): Any {
        return when (variant) {
            0 -> {
                val context = value as Context
                val view = CustomRecyclerView(context, null)
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                view.applyLayout(2, 3)
                view.itemAnimator = null
                view.setHasFixedSize(true)
                view.setItemViewCacheSize(6)
                view.clipToPadding = false
                // 13dp top padding
                val topPadding = (context.resources.displayMetrics.density * 13.0f).toInt()
                view.setPadding(view.paddingLeft, topPadding, view.paddingRight, view.paddingBottom)
                view.adapter = adapter
                view
            }
            else -> {
                val recyclerView = value as CustomRecyclerView
                // The identity check skips setting the same adapter again, which would make the
                // RecyclerView drop and rebind its views.
                if (recyclerView.adapter !== adapter) {
                    recyclerView.adapter = adapter
                }
                Unit
            }
        }
    }
}
