package app.e2e

import android.view.View

/**
 * Names and helpers for end-to-end UI tests, which find views by their accessibility label.
 */
object UiConstants {
    /** The test id used when a view has none of its own. */
    const val defaultValue: String = ""

    /** View event reported when a new shelf group has been created. */
    const val ShelfGroupCreate: String = "CREATE_FOLDER"

    /** The accessibility label for a list container, from its key (e.g. "container_12"). */
    fun container_accessibility_label(key: String): String = TestIdUtils.normalizeBusinessKey(key)

    fun normalizeBusinessKey(raw: String): String = TestIdUtils.normalizeBusinessKey(raw)

    /**
     * Labels this view inside the item [root] as "<testId>.<view id name>", or [testId] alone when
     * the view has no id. A view that already has a content description keeps it.
     */
    fun View.applyTestId(root: View, testId: String) {
        if (contentDescription != null) return
        val name = if (id != View.NO_ID) {
            runCatching { root.resources.getResourceEntryName(id) }.getOrNull()
        } else {
            null
        }
        contentDescription = if (name.isNullOrEmpty()) testId else "$testId.${TestIdUtils.normalizeSegment(name)}"
    }
}
