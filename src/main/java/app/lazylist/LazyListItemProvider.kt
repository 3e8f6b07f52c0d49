/*
 * Supplies a lazy layout with its item count, keys, content types and item composables, all read
 * from the interval list. Each indexed call looks up intervals.intervals[index] and passes its
 * lambdas the index relative to that interval's startIndex. Keys come from the holder's cached
 * array when the index falls in its range.
 */
package app.lazylist

import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.lazy.layout.LazyLayoutPinnableItem
import androidx.compose.runtime.Composable
import app.callbacks.Holder

internal class LazyListItemProvider(
    private val state: ListState,
    private val intervals: ListIntervalContent,
    private val content: ListItemScope,
    private val slotTable: Holder,
) : LazyLayoutItemProvider {

    override val itemCount: Int
        get() = intervals.intervals.size

    override fun getKey(index: Int): Any {
        // Keys cached for the nearest range first, then the interval's own key
        val keys = slotTable.keys as Array<*>
        // For example, with keysStart 10, index 12 reads keys[2], while index 9 gives -1, so the
        // key is null and the intervals supply it.
        val localIndex = index - slotTable.keysStart
        val key = if (localIndex >= 0 && localIndex < keys.size) keys[localIndex] else null
        return key ?: intervals.getKey(index)
    }

    override fun getContentType(index: Int): Any? {
        val interval = intervals.intervals[index]
        // With startIndex 5, index 7 asks the type lambda for position 2.
        return interval.value.type.invoke(index - interval.startIndex)
    }

    @Composable
    override fun Item(index: Int, key: Any) {
        LazyLayoutPinnableItem(key, index, state.pinnedItems) {
            val interval = intervals.intervals[index]
            interval.value.item.invoke(content, index - interval.startIndex)
        }
    }

    override fun getIndex(key: Any): Int = slotTable.indexOf(key)

    /**
     * Only intervals take part in equals and hashCode, so providers with different state, content
     * or holder still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LazyListItemProvider) return false
        return intervals == other.intervals
    }

    override fun hashCode(): Int = intervals.hashCode()
}
