/*
 * Groups device, inode, size and two untyped pairs, all compared by equality.
 */
package com.pelnetec.talnenia.drm

internal data class Version(
    val device: Long,
    val inode: Long,
    val size: Long,
    val modified: Pair<*, *>,
    val changed: Pair<*, *>,
)
