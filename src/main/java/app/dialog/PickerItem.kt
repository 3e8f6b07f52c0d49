package app.dialog

/** One row of a picker dialog: the text shown for it. */
class PickerItem(val label: String)
