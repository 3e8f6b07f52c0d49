/*
 * Immutable snapshot of shelf edit mode and its current selection.
 */
package app.shelf

data class ShelfEditState(
    val isEditing: Boolean = false,
    val selectedResourceIds: List<String> = emptyList(),
    val selectedCount: Int = 0,
    val allSelected: Boolean = false
)
