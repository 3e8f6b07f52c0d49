package app.shelf2

/** A new shelf group name typed into CreateBookGroupDialog: trimmed and cut to its maximum length. */
data class NamedShelfGroup(val name: String)
