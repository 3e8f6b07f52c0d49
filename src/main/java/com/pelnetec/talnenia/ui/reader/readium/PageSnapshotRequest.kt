/*
 * Fetches page-image bytes for the request's href and page index from the cache on the IO
 * dispatcher. When the cache has been cleared or returns null, it returns a fixed-message q00.o_2
 * result instead. The cache and the cancel callback are read and swapped under the object's lock,
 * so once clearBuffers has run, later fetches go straight to that result.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PageSnapshotRequest(
    var source: ReadiumImagePageCache?,
    val request: ChapterInfo,
    var onCancel: AudioResult?,
) : ResourceResponse(c10.p_2(c10.l(), c10.o_2(1, 0, null))) {

    override suspend fun fetch(resource: c10.m): q00.q_2 {
        val source = synchronized(this) { this@PageSnapshotRequest.source }
        if (source != null) {
            val bytes = withContext(
                Dispatchers.IO,
                PageSnapshotFetchSuspendLambda(source, request.href, request.pageIndex, null)
            ) as q00.q_2?
            if (bytes != null) {
                return bytes
            }
        }
        return q00.o_2(v00.p_2("图页响应已关闭", 1))
    }

    override fun clearState() {
        // Takes the callback and nulls it in one locked step, so it runs at most once and is
        // invoked outside the lock.
        val callback = synchronized(this) {
            val current = onCancel
            onCancel = null
            current
        }
        callback?.invoke(this)
    }

    override fun clearBuffers() {
        synchronized(this) {
            source = null
        }
    }
}
