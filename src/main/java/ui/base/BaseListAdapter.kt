/*
 * Base for ListView adapters that reuse rows. getView creates a holder only when no recycled view
 * is given and stores it in the view's tag. On reuse, it reads the holder back from the tag, so
 * subclasses only create and bind.
 */
package ui.base

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.pelnetec.talnenia.ui.read.BibleCatalogHolder

abstract class BaseListAdapter : BaseAdapter() {

    @JvmField
    var items: ArrayList<*>? = null
    @JvmField
    var count = 0

    /**
     * count is captured here, so later changes to the list are not seen by getCount until setItems
     * runs again.
     */
    fun setItems(items: ArrayList<*>) {
        this.items = items
        count = items.size
        notifyDataSetChanged()
    }

    final override fun getCount(): Int = count

    final override fun getItem(position: Int): Any? = items?.get(position)

    /**
     * The id is the position, so ids shift when items move.
     */
    final override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    abstract fun createViewHolder(parent: ViewGroup): BibleCatalogHolder

    abstract fun bindViewHolder(holder: BaseViewHolder, position: Int)


    final override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: BaseViewHolder
        val itemView: View
        if (convertView == null) {
            holder = createViewHolder(parent)
            itemView = holder.itemView
            itemView.tag = holder
        } else {
            itemView = convertView
            holder = itemView.tag as BaseViewHolder
        }
        bindViewHolder(holder, position)
        return itemView
    }
}
