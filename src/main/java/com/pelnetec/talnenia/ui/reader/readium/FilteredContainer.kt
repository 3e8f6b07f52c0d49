/*
 * Wraps another BodyContainer so that entries without a path and the three listed META-INF files
 * are hidden from both listing and lookup. Each resource that get returns is wrapped in a
 * WidgetVersionEntity bound to the ReaderStore. Once this wrapper or the store is closed, listing
 * returns an empty set and lookup returns null. Closing the wrapper closes the delegate once.
 */
package com.pelnetec.talnenia.ui.reader.readium

import containers.BodyContainer
import containers.ChannelReceiver
import direction.Href
import resources.SessionRef
import app.reader5.ReaderStore

class FilteredContainer(
    val delegate: BodyContainer,
    val archive: ReaderStore,
) : BodyContainer {
    /**
     * Volatile so that entries and get, called on other threads, see a close without taking the
     * lock.
     */
    @Volatile
    var closed: Boolean = false

    override fun entries(): Set<Href> {
        if (!this.closed && !archive.isClosed()) {
            val iterable = delegate.entries() as Iterable<*>
            val fixedSizeList = ArrayList<Href>()
            for (element in iterable) {
                if (!isExcludedEntry(element as Href)) {
                    fixedSizeList.add(element)
                }
            }
            return fixedSizeList.toSet()
        }
        return emptySet()
    }

    override fun get(url: Href): ChannelReceiver? {
        if (!closed && !archive.isClosed() && !isExcludedEntry(url)) {
            val resource = delegate.get(url) as SessionRef?
            if (resource != null) {
                // The stored entry path has leading slashes removed, so /OEBPS/a.html becomes
                // OEBPS/a.html.
                val entryPath = url.path?.trimStart('/')
                if (entryPath != null) {
                    return WidgetVersionEntity(archive, entryPath, resource)
                }
            }
        }
        return null
    }

    @Synchronized
    override fun close() {
        // @Synchronized together with this check means repeated or concurrent close calls close
        // the delegate only once.
        if (closed) return

        closed = true
        delegate.close()
    }

    companion object {
        // DRM 描述文件不对外暴露
        @JvmStatic
        fun isExcludedEntry(s1: Href): Boolean {
            // Because null is in the set, any Href with no path is excluded. Leading slashes are
            // trimmed before matching, so /META-INF/encryption.xml is hidden too.
            val excluded = setOf(null, "META-INF/wdrm.json", "META-INF/encryption.xml", "META-INF/encryption")
            return s1.path?.trimStart('/') in excluded
        }
    }
}
