/*
 * Exposes System.nanoTime as a () -> Long function object for code that takes a time source.
 */
package com.pelnetec.talnenia.drm

internal object NanoTimeSupplier : () -> Long {
    override fun invoke(): Long = System.nanoTime()
}
