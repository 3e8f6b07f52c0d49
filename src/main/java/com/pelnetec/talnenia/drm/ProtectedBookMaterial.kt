/*
 * Pairs a name with the protected-book action applied to it.
 */
package com.pelnetec.talnenia.drm

data class ProtectedBookMaterial(
    val name: String,
    val action: ProtectedBookAction,
)
