/*
 * Groups a key alias with the wrapped key bytes and their wrap IV.
 */
package com.pelnetec.talnenia.drm

internal class WrappedKeyMaterial(
    val keyAlias: String,
    val wrappedKey: ByteArray,
    val wrapIv: ByteArray,
)
