package app.ui.recycler

/**
 * Told which tab of a TabLinearLayout was selected.
 */
fun interface OnItemSelectListener {
    fun onItemSelect(position: Int)
}
