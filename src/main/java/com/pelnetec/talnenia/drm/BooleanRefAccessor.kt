/*
 * Wraps a shared Ref.BooleanRef as a no-argument function, so several callers can read or change
 * the same flag.
 */
package com.pelnetec.talnenia.drm

import kotlin.jvm.internal.Ref

/** 模式 0 读取标志，模式 1 置位，其余模式清除。 */
internal class BooleanRefAccessor(
    private val ref: Ref.BooleanRef,
    private val mode: Int,
) : () -> Any? {
    override fun invoke(): Any = when (mode) {
        0 -> ref.element
        1 -> {
            ref.element = true
            // The setting branches return Unit, so every mode yields a non-null Any.
            Unit
        }
        else -> {
            ref.element = false
            Unit
        }
    }
}
