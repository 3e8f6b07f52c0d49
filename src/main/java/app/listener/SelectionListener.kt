package app.listener

/**
 * Told which row of a selectable list was clicked: the row's index, its item and a tag naming
 * the list (empty when the list has none).
 */
fun interface SelectionListener {
    fun onSelect(index: Int, item: Any, tag: String)
}
