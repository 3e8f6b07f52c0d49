package callback

/** Told whether every item of a selectable list is now selected (the select-all button's state). */
fun interface OnSelectAllListener {
    fun onSelectAllChanged(allSelected: Boolean)
}
