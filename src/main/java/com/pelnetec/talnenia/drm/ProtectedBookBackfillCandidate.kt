/*
 * Holds a file path and size, with data-class equality and copy.
 */
package com.pelnetec.talnenia.drm

data class ProtectedBookBackfillCandidate(
    val path: String,
    val size: Long,
)
