package com.pelnetec.talnenia.ui.reader.readium

import kotlin.jvm.internal.Ref

/**
 * Stores the computed value in the shared float cell, so the caller can read it after this suspend
 * call returns.
 */
class SuspendProgressionUpdate(private val variant: Int, private val resultRef: Ref.FloatRef, private val progression: Float) : suspend (d0.r1_2) -> Unit {

    override suspend fun invoke(scope: d0.r1_2) {
        resultRef.element = scope.a(progression)
    }
}
