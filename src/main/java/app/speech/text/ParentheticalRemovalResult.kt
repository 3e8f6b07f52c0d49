/*
 * Holds a result string and an IntArray; as a data class, equality compares the array by
 * reference, not by contents.
 */
package app.speech.text

internal data class ParentheticalRemovalResult(
    val text: String,
    val normalizedToOriginalIndices: IntArray
)
