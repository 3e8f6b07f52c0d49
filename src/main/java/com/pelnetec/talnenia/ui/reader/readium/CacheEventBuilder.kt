/*
 * Function object that writes the cache-hit flag, elapsed milliseconds and byte count into a given
 * event map, overwriting any existing keys.
 */
package com.pelnetec.talnenia.ui.reader.readium


/**
 * 向缓存事件写入命中标记、耗时与字节数。
 */
internal class CacheEventBuilder(
    private val bytes: Int,
    private val elapsedMs: Long,
    private val cacheHit: Boolean,
) : Function1<MutableMap<String, Any?>, Unit> {
    override fun invoke(map: MutableMap<String, Any?>) {
      map["b_cache_hit"] = cacheHit
      map["n_elapsed_ms"] = elapsedMs
      map["n_bytes"] = bytes
    }
}
