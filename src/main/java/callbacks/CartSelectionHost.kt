package callbacks

/** The cart screen part that shows the "select all" check for a list of cart products. */
interface CartSelectionHost {
    /** [allSelected] is true when the list is non-empty and every product in it is selected. */
    fun updateSelectAllState(allSelected: Boolean)
}
