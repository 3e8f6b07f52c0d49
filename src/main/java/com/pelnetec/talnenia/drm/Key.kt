/*
 * Value key made of account, epoch and file id, all used for equality.
 */
package com.pelnetec.talnenia.drm

internal data class Key(
    val account: String,
    val epoch: Long,
    val fileId: String,
)
