/*
 * Gathers every page from an offset-based source into one list, and picks the first positive delay
 * from a local value and two suppliers that are called only when needed.
 */
package app.trial

object PagingUtils {

    /** 分页拉取全部（最多 200 页 × 500 条） */
    fun <T> fetchAllPages(page: (Int, Int) -> List<T>?): List<T> {
        val result = mutableListOf<T>()
        var offset = 0
        repeat(200) {
            val batch = page(offset, 500) ?: return result
            if (batch.isEmpty()) return result
            result.addAll(batch)
            // A short page ends the loop: with 1,200 rows, pages of 500, 500 and 200 end it after
            // three calls.
            if (batch.size < 500) return result
            offset += 500
        }
        return result
    }

    /** 依次取 localDelay、remoteDelay、fallbackDelay 中第一个大于 0 的值，都没有时返回 0。 */
    suspend fun resolveDelay(
        localDelay: Long,
        remoteDelay: suspend () -> Long?,
        fallbackDelay: suspend () -> Long?
    ): Long {
        if (localDelay > 0) return localDelay
        val remote = remoteDelay()
        if (remote != null && remote > 0) return remote
        val fallback = fallbackDelay()
        if (fallback != null && fallback > 0) return fallback
        return 0
    }
}
