package ui.base

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a typed data list (the base the shelf's book adapter is written
 * against). setData replaces the list, then onDataUpdated runs and the whole list is redrawn;
 * onBindViewHolder hands each row to onBindItem.
 */
abstract class TypedRecyclerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /** The rows shown; null until the first setData and after clearData. */
    var dataList: MutableList<T>? = null
        private set

    val dataSize: Int get() = dataList?.size ?: 0

    /** The number of rows held, as dataSize. */
    val dataCount: Int get() = dataSize

    /** Replaces the rows with a copy of [list]; null clears them. */
    open fun setData(list: List<T>?) {
        dataList = list?.toMutableList()
        onDataUpdated()
        notifyDataSetChanged()
    }

    /** Replaces the rows, as setData. */
    fun submitData(list: List<T>?) = setData(list)

    /** Adds [list] after the rows held, as setData with the longer list. */
    fun addDataList(list: List<T>) = setData(dataList.orEmpty() + list)

    /** Removes every row. */
    fun clearData() = setData(null)

    /** Runs after each change of the rows, before the list is redrawn. */
    open fun onDataUpdated() {}

    abstract fun onBindItem(holder: VH, position: Int)

    override fun getItemCount(): Int = dataSize

    override fun onBindViewHolder(holder: VH, position: Int) = onBindItem(holder, position)
}
