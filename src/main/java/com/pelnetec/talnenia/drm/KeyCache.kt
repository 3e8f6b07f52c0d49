package com.pelnetec.talnenia.drm

import java.util.concurrent.ConcurrentHashMap

/**
 * The ids of the files whose content key this process currently holds opened. Only the ids are
 * kept here, never key bytes.
 */
class KeyCache {
    private val held: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun contains(fileId: String): Boolean = fileId in held

    companion object {
        /** The one cache of this process. */
        @JvmField
        val shared = KeyCache()
    }
}
