package com.pelnetec.talnenia.tools.download

import android.content.Context
import androidx.recyclerview.widget.d_2
import cachedir.CacheDirectoryGetter
import cachelock.WriteLockPool
import com.pelnetec.talnenia.ui.reader.readium.LruDiskCache
import diskcache.ImageDiskCache
import io.sentry.android.core.g0_2
import nocache.EmptyDiskCache
import java.io.File

// The members of DownloadPermissionStore that serve as the image disk cache and the Sentry lazy
// holder, moved out unchanged: they need library internals that are still missing.

fun DownloadPermissionStore(provider: g0_2): DownloadPermissionStore = DownloadPermissionStore(provider as Any)

fun DownloadPermissionStore(factory: d_2): DownloadPermissionStore = DownloadPermissionStore(factory as Any)

/**
 * 延迟创建图片磁盘缓存，缓存目录不可用时退回空缓存。
 */
fun DownloadPermissionStore.diskCache(): ImageDiskCache {
    // Double-checked locking relies on state being @Volatile.
    if (state == null) {
        synchronized(this) {
            if (state == null) {
                val factory = source as d_2
                val cacheDir = (factory.c as CacheDirectoryGetter).context.cacheDir
                var cache: LruDiskCache? = null
                val file = if (cacheDir == null) {
                    null
                } else {
                    File(cacheDir, "image_manager_disk_cache")
                }
                // If the path exists as a regular file, mkdirs fails and the empty cache is
                // used.
                if (file != null && (file.isDirectory || file.mkdirs())) {
                    val maxSize = factory.b
                    cache = LruDiskCache()
                    cache.keyGenerator = android.support.v4.media.session.r(28)
                    cache.directory = file
                    cache.maxSize = maxSize
                    cache.writeLocker = WriteLockPool(28)
                }
                state = cache
            }
            // The fallback keeps state non-null, so later calls do not retry creating the
            // directory.
            if (state == null) {
                state = EmptyDiskCache()
            }
        }
    }
    return state as ImageDiskCache
}

/**
 * 首次调用时通过 [source] 创建对象，之后返回同一实例。
 */
fun DownloadPermissionStore.obtain(context: Context): Any? {
    if (state == null) {
        synchronized(this) {
            if (state == null) {
                // If e returns null, state stays null and the next call tries again.
                state = (source as g0_2).e(context)
            }
        }
    }
    return state
}
