/*
 * Adapter for favourite books, with a swipe-to-reveal delete button and a multi-select mode. A
 * long press on any row turns selection mode on, which clears the selection, shows the check marks
 * and locks swiping. In that mode a tap toggles the entry in selectedItems and reports whether all
 * rows are selected; outside it, a tap goes to callback.onItemClick. selectedIndex remembers the
 * one row whose swipe menu is open, so a rebind reopens that row and closes the others.
 */
package app.booknote

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callback.OnSelectAllListener
import com.pelnetec.talnenia.entity.store.FavoriteBookEntity
import com.chauthai.swipereveallayout.SwipeRevealLayout
import ui.base.BaseRecyclerAdapter
import ui.base.BaseViewHolder

class FavoriteAdapter : BaseRecyclerAdapter() {

    /**
     * Entries are found with contains and remove, so the selection depends on FavoriteBookEntity
     * equality. Only changeSelectionMode clears it.
     */
    var selectedItems: ArrayList<FavoriteBookEntity> = ArrayList()
    /**
     * Position of the row whose swipe menu is open, or -1 when no row is open.
     */
    var selectedIndex = 0
    var selectionChangeListener: OnSelectAllListener? = null
    var callback: FavoriteLongClickListener? = null
    var selectionMode = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FavoriteViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as FavoriteViewHolder, position)
    }

    override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        bindItem(holder as FavoriteViewHolder, position)
    }

    override fun updateItemCount() {
        // Any change to the item list forgets the open swipe row, because the old position may now
        // point at another item.
        selectedIndex = -1
        selectionChangeListener?.onSelectAllChanged(isAllSelected())
        super.updateItemCount()
    }

    fun isAllSelected(): Boolean {
        // Compares counts only: 3 selected of 3 items gives true, and an empty list with nothing
        // selected also gives true.
        return selectedItems.size == itemCount
    }

    fun bindItem(holder: FavoriteViewHolder, position: Int) {
        val entity: FavoriteBookEntity = (items?.get(position) as FavoriteBookEntity?)!!
        holder.bind(entity)
        holder.checkImageView.visibility = if (selectionMode) View.VISIBLE else View.GONE
        holder.checkImageView.isSelected = selectedItems.contains(entity)
        val swipeRevealLayout = holder.itemView as SwipeRevealLayout
        // open(false) restores the open row without animation. Every other row closes with
        // animation, so a recycled view does not keep a stale menu open.
        if (selectedIndex == position) {
            swipeRevealLayout.open(false)
        } else {
            swipeRevealLayout.close(true)
        }

        holder.itemView.setOnLongClickListener { _ ->
            changeSelectionMode(true)
            true
        }

        val swipeItem = holder.itemView as SwipeRevealLayout?
        swipeItem?.setLockDrag(selectionMode)

        swipeItem?.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onClosed(view: SwipeRevealLayout?) {
                // The listener captures position at bind time, so selectedIndex follows the
                // position the row was bound with.
                if (selectedIndex == position) {
                    selectedIndex = -1
                }
            }

            override fun onOpened(view: SwipeRevealLayout?) {
                selectedIndex = position
            }

            override fun onSlide(view: SwipeRevealLayout?, slideOffset: Float) {
            }
        })

        holder.deleteButton.setOnClickListener {
            // The listener gets the bound position; removing the item is left to it.
            callback?.deleteItem(entity, position)
        }
        holder.dataContainerLayout.setOnClickListener {
            if (selectionMode) {
                if (selectedItems.contains(entity)) {
                    selectedItems.remove(entity)
                } else {
                    selectedItems.add(entity)
                }
                selectionChangeListener?.onSelectAllChanged(isAllSelected())
                // A full refresh redraws every row's check mark after the toggle.
                notifyDataSetChanged()
            } else {
                callback?.onItemClick(entity)
            }
        }
    }

    fun changeSelectionMode(enabled: Boolean) {
        selectionMode = enabled
        // Entering or leaving selection mode always starts with nothing selected.
        selectedItems.clear()
        notifyDataSetChanged()
    }

}
