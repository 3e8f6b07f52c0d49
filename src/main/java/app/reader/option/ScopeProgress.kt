package app.reader.option

/**
 * A position in the reader's scope bar: [progress] is the seek bar value (the reading-order
 * index), [offset] the page within it. [pathIndex] and [backPageIndex] read the same values
 * under the names the jump handler uses.
 */
data class ScopeProgress(var progress: Int, var offset: Int) {
    val pathIndex: Int
        get() = progress

    val backPageIndex: Int
        get() = offset
}
