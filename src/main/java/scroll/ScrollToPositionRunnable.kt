package scroll

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Second step of restoring a list position whose offset was not kept: once the list has been laid
 * out at [position], the item's row is moved to the middle of the list's [height].
 */
class ScrollToPositionRunnable(
    private val manager: LinearLayoutManager,
    private val position: Int,
    private val height: Int,
) : Runnable {
    override fun run() {
        val row = manager.findViewByPosition(position) ?: return
        manager.scrollToPositionWithOffset(position, (height - row.height) / 2)
    }
}
