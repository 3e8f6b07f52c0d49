/*
 * Feeds a RecyclerView in one of two modes, fixed by which constructor runs. In kind 0, each
 * position is a category section whose row owns a nested adapter. In kind 1, book and category
 * cells are mixed. Both click callbacks are stored untyped and cast back when holders are created,
 * so each constructor's pair of callbacks must match the holders of its kind. selectionMode and
 * selectedResourceIds are only copied into holders during a bind, so changing them shows nothing
 * until rows are rebound.
 */
package app.shelf

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.shelf.entity.CategorySectionEntity
import ui.base.BaseRecyclerAdapter
import ui.base.BaseViewHolder

// Kind 0 binds category rows that each hold a nested adapter; kind 1 binds books and categories.
class ShelfAdapter : BaseRecyclerAdapter<Any?> {

    var selectionMode = false
    val kind: Int
    val onBookClick: Function1<*, *>
    val onCategoryClick: Function2<*, *, *>
    /**
     * bindSection compares this set by equality with the nested adapter's copy, so a new set
     * holding the same ids does not trigger a nested refresh.
     */
    var selectedResourceIds: Set<Any?>

    constructor(
        onBookClick: ShelfFragmentCallback,
        onCategoryClick: ShelfContentLambda
    ) : super() {
        kind = 0
        this.onBookClick = onBookClick
        this.onCategoryClick = onCategoryClick
        selectedResourceIds = emptySet()
    }

    constructor(
        onBookClick: Function1<*, *>,
        onCategoryClick: Function2<*, *, *>
    ) : super() {
        kind = 1
        this.onBookClick = onBookClick
        this.onCategoryClick = onCategoryClick
        selectedResourceIds = emptySet()
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int) {
        when (kind) {
            0 -> bindSection(holder as CategoryRowHolder, position)
            else -> {
                // A null item binds nothing. So does an item whose type does not match the holder,
                // for example a category item landing in a ShelfBookHolder.
                val item = getItem(position) as ShelfListItem?
                if (item != null) {
                    if (holder is ShelfBookHolder && item is ShelfBookItem) {
                        holder.selectionMode = selectionMode
                        holder.selectedResourceIds = selectedResourceIds
                        holder.bind(item.book)
                    } else if (holder is ShelfCategoryHolder && item is ShelfCategoryItem) {
                        holder.bind(item)
                    }
                }
            }
        }
    }

    /**
     * In kind 1, category items get type 1 and every other item, null included, gets 0;
     * onCreateViewHolder turns these into ShelfCategoryHolder and ShelfBookHolder. In kind 0 the
     * position itself is returned, so each row has its own view type.
     */
    override fun getItemViewType(position: Int): Int =
        when (kind) {
            1 -> if (getItem(position) as ShelfListItem? is ShelfCategoryItem) 1 else 0
            else -> position
        }

    fun bindSection(holder: CategoryRowHolder, position: Int) {
        val section = getItem(position) as CategorySectionEntity?
        if (section != null) {
            holder.bind(section)
            val selection = selectionMode
            val ids = selectedResourceIds
            val inner = holder.innerAdapter
            // Only refresh the nested list when its selection state actually changes.
            val changed = !(inner.selectionMode == selection && inner.selectedResourceIds == ids)
            inner.selectionMode = selection
            inner.selectedResourceIds = ids
            // The row content stops accepting clicks for as long as selection mode is on.
            holder.contentView.isClickable = !selection
            if (changed) {
                inner.notifyDataSetChanged()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            0 -> bindSection(holder as CategoryRowHolder, position)
            else -> onBindItem(holder as BaseViewHolder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (kind) {
            // These casts hold only for an adapter built with the first constructor, the only one
            // that sets kind 0.
            0 -> CategoryRowHolder(
                parent,
                onBookClick as ShelfFragmentCallback,
                onCategoryClick as ShelfContentLambda
            )
            else -> if (viewType == 1) {
                ShelfCategoryHolder(parent, onCategoryClick)
            } else {
                ShelfBookHolder(parent, onBookClick)
            }
        }
}
