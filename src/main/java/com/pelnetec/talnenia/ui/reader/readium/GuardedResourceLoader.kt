/*
 * Wraps a delegate so that lookups stop once this loader or its ContentSource is closed: W then
 * returns an empty set and b0 returns null. The delegate is not called in either case. close runs
 * once, and the registry untrack sits in finally, so it still runs if the delegate's close throws.
 */
package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.drm.DrmResourceRegistry
import source.ContentSource

class GuardedResourceLoader(
    private val delegate: v00.f_2,
    private val source: ContentSource,
) : v00.f_2, AutoCloseable {
    /**
     * Volatile so that W and b0 see a close made on another thread without taking the lock that
     * close holds.
     */
    @Volatile private var closed: Boolean = false

    override fun W(): Set<q00.s> {
        if (closed || source.isClosed()) {
            return emptySet()
        }
        return delegate.W()
    }

    override fun b0(url: q00.s): v00.s? {
        if (closed || source.isClosed()) {
            return null
        }
        return delegate.b0(url)
    }

    @Synchronized override fun close() {
        if (closed) return
        closed = true
        try {
            delegate.close()
        } finally {
            DrmResourceRegistry.untrack(this)
        }
    }
}
