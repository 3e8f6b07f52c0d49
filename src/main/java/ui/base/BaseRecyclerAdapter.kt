/*
 * Base RecyclerView adapter keeping an untyped item list plus a cached count that getItemCount
 * returns. Every mutation recomputes the count through updateItemCount. Binding passes each item
 * and its position to a BaseViewHolder.
 */
package ui.base

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    var items: MutableList<Any?>? = null
    @JvmField
    var itemCount: Int = 0

    open fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        items?.let { holder.bindWithPosition(it[position], position) }
    }

    fun setItems(items: MutableList<Any?>?) {
        this.items = items
        updateItemCount()
        notifyDataSetChanged()
    }

    /**
     * Creates an empty list first when none exists. Null or empty data still triggers a full
     * refresh.
     */
    open fun addItems(data: MutableList<Any?>?) {
        if (items == null) {
            setItems(ArrayList())
        }
        if (!data.isNullOrEmpty()) {
            items?.addAll(data)
        }
        updateItemCount()
        notifyDataSetChanged()
    }

    fun clear() {
        items?.clear()
        updateItemCount()
        notifyDataSetChanged()
    }

    fun removeItem(item: Any?) {
        val index = items?.indexOf(item) ?: -1
        if (index < 0) return
        // The removal is notified before the list changes. Only the first equal element is
        // removed.
        notifyItemRemoved(index)
        items!!.remove(item)
        updateItemCount()
    }

    open fun updateItemCount() {
        // A null or empty list gives 0.
        itemCount = if (items.isNullOrEmpty()) 0 else items?.size ?: 0
    }

    final override fun getItemCount(): Int = itemCount

    /**
     * A negative or out-of-range index returns null instead of throwing.
     */
    fun getItemAt(index: Int): Any? = if (items.isNullOrEmpty() || index < 0 || index >= itemCount) {
        null
    } else {
        items?.get(index)
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so a holder is only recycled for the same
        // position.
        return position
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as BaseViewHolder, position)
    }
}
